/*
 * Carries one recorded item shown on the recording page: ids, uploader details, counts, a creation
 * time, flags for likes and publishing, and several URL strings. All values come in through
 * setters except the delete and play-log URLs, which have getters only. Nothing is computed;
 * getters return the stored values as set.
 */
package com.belmenex.childrensapp.datas;

import java.io.Serializable;

/**
 * @Description: 该类对应录制界面 录制的节目
 */

public class RecordPageList implements Serializable
{
    /**
     * Fixed serial version; keep it unchanged so stored or transmitted instances stay readable.
     */
    private static final long serialVersionUID = 1L;

    /**
     * 该录制页面的ID
     */
    private int id = 0;

    /**
     * 录制页面ID
     */
    private int infoId = 0;

    /**
     * 上传用户ID
     */
    private String userid = null;

    /**
     * 播放次数
     */
    private int playCount = 0;

    /**
     * 录制页面的播放地址信息
     */
    private String recordPageUrl = null;

    /**
     * 录制页面的创建时间
     */
    private long recordDate = 0;

    /**
     * 原创团队
     */
    private int originalAuthor = -1;

    /**
     * 用户头像
     */
    private String avatar = null;

    /**
     * 录制页面的内容
     */
    private String contentImage = null;

    private String nickname = null;

    /**
     * 绘本名称
     */
    private String infoName = null;

    /**
     * 封面图
     */
    private String image = null;

    /**
     * 点赞次数
     */
    private int likeCount = 0;

    /**
     * 当前用户是否已经点过赞, 0 没有 1 已经
     */
    private int clicked = 0;

    /**
     * 是否发布到心愿树, 1 发布 0 取消发布
     */
    private int isPublish = 1;

    /**
     * This and the next three URL fields start null; only detailUrl and favorLikeUrl have setters.
     */
    private String detailUrl = null;

    private String favorLikeUrl = null;

    private String delRecordPageUrl = null;

    private String playLogUrl = null;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getInfoId() {
        return infoId;
    }

    public void setInfoId(int infoId) {
        this.infoId = infoId;
    }

    public String getUserid() {
        return userid;
    }

    public void setUserid(String userid) {
        this.userid = userid;
    }

    public int getPlayCount() {
        return playCount;
    }

    public void setPlayCount(int playCount) {
        this.playCount = playCount;
    }

    public String getRecordPageUrl() {
        return recordPageUrl;
    }

    public void setRecordPageUrl(String recordPageUrl) {
        this.recordPageUrl = recordPageUrl;
    }

    public long getRecordDate() {
        return recordDate;
    }

    public void setRecordDate(long recordDate) {
        this.recordDate = recordDate;
    }

    /**
     * originalAuthor starts at -1 rather than 0 like the other ints, so a test for an unset value
     * should compare with -1.
     */
    public int getOriginalAuthor() {
        return originalAuthor;
    }

    public void setOriginalAuthor(int originalAuthor) {
        this.originalAuthor = originalAuthor;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getContentImage() {
        return contentImage;
    }

    public void setContentImage(String contentImage) {
        this.contentImage = contentImage;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getInfoName() {
        return infoName;
    }

    public void setInfoName(String infoName) {
        this.infoName = infoName;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public int getLikeCount() {
        return likeCount;
    }

    public void setLikeCount(int likeCount) {
        this.likeCount = likeCount;
    }

    /**
     * clicked uses 0 for not liked and 1 for liked, per the field's comment; the setter accepts
     * any int, so other values pass through unchanged.
     */
    public int getClicked() {
        return clicked;
    }

    public void setClicked(int clicked) {
        this.clicked = clicked;
    }

    /**
     * isPublish defaults to 1, so a new instance counts as published until it is set to 0.
     */
    public int getIsPublish() {
        return isPublish;
    }

    public void setIsPublish(int isPublish) {
        this.isPublish = isPublish;
    }

    public String getDetailUrl() {
        return detailUrl;
    }

    public void setDetailUrl(String detailUrl) {
        this.detailUrl = detailUrl;
    }

    public String getFavorLikeUrl() {
        return favorLikeUrl;
    }

    public void setFavorLikeUrl(String favorLikeUrl) {
        this.favorLikeUrl = favorLikeUrl;
    }

    /**
     * This class has no setter for this field, so through its methods it keeps its null default.
     */
    public String getDelRecordPageUrl() {
        return delRecordPageUrl;
    }

    /**
     * Getter only, like the delete URL; no method here assigns the field, so a plainly constructed
     * instance returns null.
     */
    public String getPlayLogUrl() {
        return playLogUrl;
    }
}
