/*
 * Carries one string type from the place that posts it to its receivers, where the type can be
 * compared against the PAY_SUCCESS, RETRY_PAY or LISTENER constants declared here.
 */
package com.belmenex.childrensapp.tools;

public class WeChatPayEventBus {
    public static final String PAY_SUCCESS = "paySuccess";
    public static final String RETRY_PAY = "retryPay";
    public static final String LISTENER = "listener";
    private String mType = null;

    /**
     * init  WeChatPayEventBus
     *
     * @param type
     */
    public WeChatPayEventBus(String type) {
        this.mType = type;
    }

    /**
     * get type
     *
     * @return mType
     */
    public String getType() {
        return this.mType;
    }
}
