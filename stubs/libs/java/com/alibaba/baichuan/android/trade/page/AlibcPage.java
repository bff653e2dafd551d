/*
 * Stand-in for the Alibaba Baichuan trade SDK (com.alibaba.baichuan), a shopping/payment service no
 * registry serves. Written from the app's calls: it opens no page and buys nothing.
 */
package com.alibaba.baichuan.android.trade.page;

/** A page by its URL. */
public class AlibcPage extends AlibcBasePage {

    private final String url;

    public AlibcPage(String url) {
        this.url = url;
    }

    @Override
    public String getTarget() {
        return "url " + url;
    }
}
