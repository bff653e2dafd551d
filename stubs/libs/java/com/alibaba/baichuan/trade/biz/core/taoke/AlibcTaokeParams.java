/*
 * Stand-in for the Alibaba Baichuan trade SDK (com.alibaba.baichuan), a shopping/payment service no
 * registry serves. Written from the app's calls: it opens no page and buys nothing.
 */
package com.alibaba.baichuan.trade.biz.core.taoke;

import java.util.Map;

/** Affiliate (taoke) parameters handed with a page. */
public class AlibcTaokeParams {

    public String adzoneid = null;
    public String pid = null;
    public String subPid = null;
    public Map<String, String> extraParams = null;
}
