package com.belmenex.childrensapp.datas;

import java.io.Serializable;

/**
 * @ClassName: OrderList
 * @Description: 已购买的订单
 */

public class OrderList implements Serializable {
    /**
     * Fixed version id: changing it makes previously serialized instances fail to load.
     */
    private static final long serialVersionUID = 1L;

    private int id = 0;

    private String name = null;

    private String imageUrl = null;

    private String detailUrl = null;

    /**
     * 价格
     */
    private int price = 0;

    /**
     * 购买时间
     */
    private String buytime = null;

    private String orderNumber = null;

    private String categoryName = null;

    private int categoryid = 0;

    private int contentid = 0;

    /**
     * 1 合集, 2 子节目
     */
    private int contenttype = 0;

    /**
     * 0 视频, 1 音频
     */
    private int mediaType = 0;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getDetailUrl() {
        return detailUrl;
    }

    public int getPrice() {
        return price;
    }

    public String getBuytime() {
        return buytime;
    }

    public String getOrderNumber() {
        return orderNumber;
    }

    public String getCategoryName() {
        return categoryName;
    }

    public int getCategoryid() {
        return categoryid;
    }

    public int getContentid() {
        return contentid;
    }

    public int getContenttype() {
        return contenttype;
    }

    public int getMediaType() {
        return mediaType;
    }
}
