package com.belmenex.childrensapp.datas.shopping;

import java.io.Serializable;

/**
 * @ClassName: TbkFavoritesItem
 * @Description: 选品库中的商品
 */

public class TbkFavoritesItem implements Serializable {
    /**
     * Fixed version id: changing it makes previously serialized instances fail to load.
     */
    private static final long serialVersionUID = 1L;

    private Long num_iid = 0L;

    private String title = null;

    private String pict_url = null;

    private String shop_title = null;

    /**
     * 原价
     */
    private String reserve_price = null;

    /**
     * 折扣价
     */
    private String zk_final_price = null;

    public Long getNum_iid() {
        return num_iid;
    }

    public String getTitle() {
        return title;
    }

    public String getPict_url() {
        return pict_url;
    }

    public String getShop_title() {
        return shop_title;
    }

    public String getReserve_price() {
        return reserve_price;
    }

    public String getZk_final_price() {
        return zk_final_price;
    }
}
