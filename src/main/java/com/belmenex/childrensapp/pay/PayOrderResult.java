package com.belmenex.childrensapp.pay;

import java.io.Serializable;

/**
 * @ClassName: PayOrderResult
 * @Description: 下单/支付请求的返回数据
 */

public class PayOrderResult implements Serializable {
    /**
     * Fixed version id: changing it makes previously serialized instances fail to load.
     */
    private static final long serialVersionUID = 1L;

    /**
     * 结果, 1 表示成功
     */
    private int result = 0;

    /**
     * 订单号, 或交给支付 SDK 的订单信息
     */
    private String recordId = null;

    public int getResult() {
        return result;
    }

    public String getRecordId() {
        return recordId;
    }
}
