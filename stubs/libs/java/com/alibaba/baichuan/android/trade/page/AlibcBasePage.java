/*
 * Stand-in for the Alibaba Baichuan trade SDK (com.alibaba.baichuan), a shopping/payment service no
 * registry serves. Written from the app's calls: it opens no page and buys nothing.
 */
package com.alibaba.baichuan.android.trade.page;

/** A page the app asks the trade SDK to open. */
public abstract class AlibcBasePage {

    /** What the page points at: an item id or a URL. */
    public abstract String getTarget();
}
