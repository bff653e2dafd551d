package com.belmenex.childrensapp.datas;

import java.io.Serializable;

/**
 * @ClassName: AchievementDatas
 * @Description: 成就界面数据
 */

public class AchievementDatas implements Serializable {
    /**
     * Fixed version id: changing it makes previously serialized instances fail to load.
     */
    private static final long serialVersionUID = 1L;

    /**
     * 返回码, "0" 表示成功
     */
    private String returnCode = null;

    private String avatar = null;

    private String nickname = null;

    /**
     * 积分
     */
    private int integral = 0;

    /**
     * 收听数
     */
    private int listenedCount = 0;

    /**
     * 发布的作品数
     */
    private int publishedCount = 0;

    /**
     * 点读卡列表的URL
     */
    private String cardListUrl = null;

    /**
     * 兑换点读卡的URL
     */
    private String cardExchangeUrl = null;

    public String getReturnCode() {
        return returnCode;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getNickname() {
        return nickname;
    }

    public int getIntegral() {
        return integral;
    }

    public void setIntegral(int integral) {
        this.integral = integral;
    }

    public int getListenedCount() {
        return listenedCount;
    }

    public int getPublishedCount() {
        return publishedCount;
    }

    public String getCardListUrl() {
        return cardListUrl;
    }

    public String getCardExchangeUrl() {
        return cardExchangeUrl;
    }
}
