package com.belmenex.childrensapp.datas.shopping;

import java.io.Serializable;
import java.util.List;

/**
 * @ClassName: ShoppingDetailDatas
 * @Description: 商品详情
 */

public class ShoppingDetailDatas implements Serializable {
    /**
     * Fixed version id: changing it makes previously serialized instances fail to load.
     */
    private static final long serialVersionUID = 1L;

    /**
     * 展示方式, 3 打开淘宝页面
     */
    private int displayFormat = 0;

    private List<String> fileurls = null;

    public int getDisplayFormat() {
        return displayFormat;
    }

    public List<String> getFileurls() {
        return fileurls;
    }
}
