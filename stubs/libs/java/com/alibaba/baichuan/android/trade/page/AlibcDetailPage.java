/*
 * Stand-in for the Alibaba Baichuan trade SDK (com.alibaba.baichuan), a shopping/payment service no
 * registry serves. Written from the app's calls: it opens no page and buys nothing.
 */
package com.alibaba.baichuan.android.trade.page;

/** The detail page of one item, by its item id. */
public class AlibcDetailPage extends AlibcBasePage {

    private final String itemId;

    public AlibcDetailPage(String itemId) {
        this.itemId = itemId;
    }

    @Override
    public String getTarget() {
        return "item " + itemId;
    }
}
