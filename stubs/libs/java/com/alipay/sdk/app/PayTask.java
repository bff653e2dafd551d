/*
 * Stand-in for the Alipay SDK's PayTask (com.alipay.sdk.app), a payment service no registry serves.
 * Written from the app's call: there is no Alipay here, so every payment ends unpaid
 * (resultStatus "4000", the order was not paid).
 */
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class PayTask {

    public PayTask(Activity activity) {
    }

    public Map<String, String> payV2(String orderInfo, boolean isShowPayLoading) {
        Map<String, String> result = new HashMap<>();
        result.put("resultStatus", "4000");
        result.put("result", "");
        result.put("memo", "not paid");
        return result;
    }
}
