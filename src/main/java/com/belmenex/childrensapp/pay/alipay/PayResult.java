package com.belmenex.childrensapp.pay.alipay;

import java.util.Map;

/**
 * @ClassName: PayResult
 * @Description: 支付宝 PayTask.payV2 返回的支付结果
 */

public class PayResult {

    /**
     * 结果码, "9000" 表示支付成功
     */
    private String resultStatus = null;

    /**
     * 需要验证的同步返回信息
     */
    private String result = null;

    public PayResult(Map<String, String> rawResult) {
        if (rawResult == null) {
            return;
        }
        resultStatus = rawResult.get("resultStatus");
        result = rawResult.get("result");
    }

    public String getResultStatus() {
        return resultStatus;
    }

    public String getResult() {
        return result;
    }
}
