/*
 * Holds the home-screen response: a return code, the category and recommended-video lists, an
 * array of ad picture strings, and many URL strings for features reached from the home screen.
 * Every member is a private field with a plain getter and setter that store and return the
 * reference as given, so nothing is validated, copied or derived. Fields left unset keep their
 * initial values: "0" for the return code and null for everything else. Callers must therefore
 * check for null before using a list, the array or any URL.
 */
package com.belmenex.childrensapp.datas;

import java.io.Serializable;
import java.util.List;

/**
 * @ClassName: IndexReturnDatas
 * @Description: 首页返回
 */

public class IndexReturnDatas implements Serializable {
    /**
     * Fixed serial version for Java serialization; changing it makes instances serialized with the
     * current value fail to deserialize with an InvalidClassException.
     */
    private static final long serialVersionUID = 1L;

    /**
     * 返回码
     */
    private String returnCode = "0";

    /**
     * 分类
     */
    private List<CategoryDatas> category = null;

    /**
     * 推荐视频
     */
    private List<IndexRecommendTV> recommendTV = null;

    /**
     * 搜索
     */
    private String searchUrl = null;

    /**
     * 收藏夹
     */
    private String favoritesUrl = null;

    /**
     * 预约界面
     */
    private String orderProductUrl = null;

    /**
     * 预约记录
     */
    private String orderHistoryUrl = null;

    /**
     * 购买页面
     */
    private String purchaseProductUrl = null;

    /**
     * 充值历史记录
     */
    private String chargeHistoryUrl = null;

    /**
     * 消费历史记录
     */
    private String purchaseHistoryUrl = null;

    /**
     * 预约回传
     */
    private String orderListUrl = null;

    /**
     * 轮询预约状态
     */
    private String getPaymentStatusUrl = null;

    /**
     * 获取账户信息
     */
    private String queryCustomerInfoUrl = null;

    /**
     * 上传录音
     */
    private String uploadFileUrl = null;

    /**
     * 获取搜索热词列表
     */
    private String getHotWordsUrl = null;

    /**
     * Share-page URL string; like the other URL fields it starts null and changes only through its
     * setter.
     */
    private String sharePageUrl = null;

    /**
     * @Field:  adpicture:首页广告位图片
     */
    private String adpicture[] = null;

    /**
     * This field and the two after it are plain URL strings with no logic of their own; each stays
     * null until its setter runs.
     */
    private String getUserAchievementUrl = null;

    private String addMemberPointsUrl = null;

    private String searchPictureBookUrl = null;

    /**
     * Returns the return code as a String, "0" when never set; compare it with equals rather than
     * ==.
     */
    public String getReturnCode() {
        return returnCode;
    }

    public void setReturnCode(String returnCode) {
        this.returnCode = returnCode;
    }

    /**
     * Returns the stored list itself, or null if none was set; changes made through the returned
     * list are seen by every holder of this object.
     */
    public List<CategoryDatas> getCategory() {
        return category;
    }

    public void setCategory(List<CategoryDatas> category) {
        this.category = category;
    }

    public List<IndexRecommendTV> getRecommendTV() {
        return recommendTV;
    }

    public void setRecommendTV(List<IndexRecommendTV> recommendTV) {
        this.recommendTV = recommendTV;
    }

    public String getSearchUrl() {
        return searchUrl;
    }

    public void setSearchUrl(String searchUrl) {
        this.searchUrl = searchUrl;
    }

    public String getFavoritesUrl() {
        return favoritesUrl;
    }

    public void setFavoritesUrl(String favoritesUrl) {
        this.favoritesUrl = favoritesUrl;
    }

    public String getOrderProductUrl() {
        return orderProductUrl;
    }

    public void setOrderProductUrl(String orderProductUrl) {
        this.orderProductUrl = orderProductUrl;
    }

    public String getOrderHistoryUrl() {
        return orderHistoryUrl;
    }

    public void setOrderHistoryUrl(String orderHistoryUrl) {
        this.orderHistoryUrl = orderHistoryUrl;
    }

    public String getPurchaseProductUrl() {
        return purchaseProductUrl;
    }

    public void setPurchaseProductUrl(String purchaseProductUrl) {
        this.purchaseProductUrl = purchaseProductUrl;
    }

    public String getChargeHistoryUrl() {
        return chargeHistoryUrl;
    }

    public void setChargeHistoryUrl(String chargeHistoryUrl) {
        this.chargeHistoryUrl = chargeHistoryUrl;
    }

    public String getPurchaseHistoryUrl() {
        return purchaseHistoryUrl;
    }

    public void setPurchaseHistoryUrl(String purchaseHistoryUrl) {
        this.purchaseHistoryUrl = purchaseHistoryUrl;
    }

    public String getOrderListUrl() {
        return orderListUrl;
    }

    public void setOrderListUrl(String orderListUrl) {
        this.orderListUrl = orderListUrl;
    }

    /**
     * The doubled "Get" comes from the field name getPaymentStatusUrl, so under JavaBeans naming
     * this accessor pair exposes a property called getPaymentStatusUrl, matching the field.
     */
    public String getGetPaymentStatusUrl() {
        return getPaymentStatusUrl;
    }

    public void setGetPaymentStatusUrl(String getPaymentStatusUrl) {
        this.getPaymentStatusUrl = getPaymentStatusUrl;
    }

    public String getQueryCustomerInfoUrl() {
        return queryCustomerInfoUrl;
    }

    public void setQueryCustomerInfoUrl(String queryCustomerInfoUrl) {
        this.queryCustomerInfoUrl = queryCustomerInfoUrl;
    }

    public String getUploadFileUrl() {
        return uploadFileUrl;
    }

    public void setUploadFileUrl(String uploadFileUrl) {
        this.uploadFileUrl = uploadFileUrl;
    }

    /**
     * Same naming pattern as getGetPaymentStatusUrl: the field getHotWordsUrl yields the bean
     * property getHotWordsUrl.
     */
    public String getGetHotWordsUrl() {
        return getHotWordsUrl;
    }

    public void setGetHotWordsUrl(String getHotWordsUrl) {
        this.getHotWordsUrl = getHotWordsUrl;
    }

    public String getSharePageUrl() {
        return sharePageUrl;
    }

    public void setSharePageUrl(String sharePageUrl) {
        this.sharePageUrl = sharePageUrl;
    }

    /**
     * Returns the array reference itself, not a copy, so writing into its elements changes this
     * object's ad pictures; returns null when no array was set.
     */
    public String[] getAdpicture() {
        return adpicture;
    }

    /**
     * Stores the caller's array without copying, so later edits the caller makes to that array
     * show up here.
     */
    public void setAdpicture(String[] adpicture) {
        this.adpicture = adpicture;
    }

    public String getGetUserAchievementUrl() {
        return getUserAchievementUrl;
    }

    public void setGetUserAchievementUrl(String getUserAchievementUrl) {
        this.getUserAchievementUrl = getUserAchievementUrl;
    }

    public String getAddMemberPointsUrl() {
        return addMemberPointsUrl;
    }

    public void setAddMemberPointsUrl(String addMemberPointsUrl) {
        this.addMemberPointsUrl = addMemberPointsUrl;
    }

    public String getSearchPictureBookUrl() {
        return searchPictureBookUrl;
    }

    public void setSearchPictureBookUrl(String searchPictureBookUrl) {
        this.searchPictureBookUrl = searchPictureBookUrl;
    }
}
