/*
 * Stand-in for the Alibaba Baichuan trade SDK (com.alibaba.baichuan), a shopping/payment service no
 * registry serves. Written from the app's calls: it opens no page and buys nothing.
 */
package com.alibaba.baichuan.android.trade;

import android.content.Context;
import android.util.Log;

import com.alibaba.baichuan.android.trade.callback.AlibcTradeCallback;
import com.alibaba.baichuan.android.trade.model.AlibcShowParams;
import com.alibaba.baichuan.android.trade.page.AlibcBasePage;
import com.alibaba.baichuan.trade.biz.core.taoke.AlibcTaokeParams;

import java.util.Map;

public class AlibcTrade {

    /** Error code reported for every page: no trade service is present. */
    public static final int NO_TRADE_SERVICE = -1;

    /**
     * Logs what the app asked to open and answers through the callback's failure branch; nothing
     * is opened and nothing is bought.
     */
    public static int show(Context context, AlibcBasePage page, AlibcShowParams showParams,
            AlibcTaokeParams taokeParams, Map<String, String> exParams, AlibcTradeCallback callback) {
        String msg = "no trade service: " + page.getTarget()
                + (taokeParams == null ? "" : " pid=" + taokeParams.pid + " adzoneid=" + taokeParams.adzoneid);
        Log.w("AlibcTrade", msg);
        if (callback != null) {
            callback.onFailure(NO_TRADE_SERVICE, msg);
        }
        return NO_TRADE_SERVICE;
    }
}
