package com.belmenex.childrensapp.datas;

import java.io.Serializable;

/**
 * @ClassName: Charge
 * @Description: 节目的计费信息
 */

public class Charge implements Serializable {
    /**
     * Fixed version id: changing it makes previously serialized instances fail to load.
     */
    private static final long serialVersionUID = 1L;

    /**
     * 是否免费, 2 表示已购买
     */
    private int free = 0;

    /**
     * 产品ID
     */
    private int productid = 0;

    /**
     * 产品价格
     */
    private int productprice = 0;

    public int getFree() {
        return free;
    }

    public void setFree(int free) {
        this.free = free;
    }

    public int getProductid() {
        return productid;
    }

    public int getProductprice() {
        return productprice;
    }
}
