package com.belmenex.childrensapp.datas;

import java.io.Serializable;

/**
 * @ClassName: CustomerInfoData
 * @Description: 客户信息
 */

public class CustomerInfoData implements Serializable {
    /**
     * Fixed version id: changing it makes previously serialized instances fail to load.
     */
    private static final long serialVersionUID = 1L;

    private String userid = null;

    private String nickname = null;

    /**
     * 性别, 0 男 1 女
     */
    private int sex = 0;

    private String birthday = null;

    /**
     * 头像地址
     */
    private String avatar = null;

    /**
     * 修改客户信息的URL
     */
    private String updateCustomerAccountInfoUrl = null;

    /**
     * 意见反馈的URL
     */
    private String addAppFeedbackUrl = null;

    /**
     * 用户录音作品列表的URL
     */
    private String userRecordsListUrl = null;

    public String getUserid() {
        return userid;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public int getSex() {
        return sex;
    }

    public void setSex(int sex) {
        this.sex = sex;
    }

    public String getBirthday() {
        return birthday;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getUpdateCustomerAccountInfoUrl() {
        return updateCustomerAccountInfoUrl;
    }

    public String getAddAppFeedbackUrl() {
        return addAppFeedbackUrl;
    }

    public String getUserRecordsListUrl() {
        return userRecordsListUrl;
    }
}
