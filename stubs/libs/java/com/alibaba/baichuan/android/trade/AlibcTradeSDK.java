/*
 * Stand-in for the Alibaba Baichuan trade SDK (com.alibaba.baichuan), a shopping/payment service no
 * registry serves. Written from the app's calls: it opens no page and buys nothing.
 */
package com.alibaba.baichuan.android.trade;

public class AlibcTradeSDK {

    /** Nothing was set up, so there is nothing to release. */
    public static void destory() {
    }
}
