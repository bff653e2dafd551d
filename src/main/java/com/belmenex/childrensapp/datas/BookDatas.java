package com.belmenex.childrensapp.datas;

import java.io.Serializable;

/**
 * @ClassName: BookDatas
 * @Description: 录制的绘本
 */

public class BookDatas implements Serializable {
    /**
     * Fixed version id: changing it makes previously serialized instances fail to load.
     */
    private static final long serialVersionUID = 1L;

    /**
     * 录制记录ID
     */
    private int id = 0;

    /**
     * 绘本ID
     */
    private int infoId = 0;

    private String name = null;

    private String nickName = null;

    private String avatar = null;

    private String image = null;

    private String contentImage = null;

    private String description = null;

    private int playCount = 0;

    private int likeCount = 0;

    /**
     * 是否原作者录制, 1 是
     */
    private int originalAuthor = 0;

    private long recordDate = 0;

    private int screenStatus = 0;

    /**
     * 是否发布, 1 发布 0 未发布
     */
    private int isPublich = 0;

    /**
     * 当前用户是否已点赞, 1 已点赞
     */
    private int clicked = 0;

    private String recordPageUrl = null;

    private String detailUrl = null;

    /**
     * 点赞的URL
     */
    private String favorLikeUrl = null;

    private String pictureBookRecordUrl = null;

    private String mallUrl = null;

    private String addRecordUrl = null;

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

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getContentImage() {
        return contentImage;
    }

    public void setContentImage(String contentImage) {
        this.contentImage = contentImage;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public int getPlayCount() {
        return playCount;
    }

    public void setPlayCount(int playCount) {
        this.playCount = playCount;
    }

    public int getLikeCount() {
        return likeCount;
    }

    public void setLikeCount(int likeCount) {
        this.likeCount = likeCount;
    }

    public int getOriginalAuthor() {
        return originalAuthor;
    }

    public void setOriginalAuthor(int originalAuthor) {
        this.originalAuthor = originalAuthor;
    }

    public long getRecordDate() {
        return recordDate;
    }

    public void setRecordDate(long recordDate) {
        this.recordDate = recordDate;
    }

    public int getScreenStatus() {
        return screenStatus;
    }

    public void setScreenStatus(int screenStatus) {
        this.screenStatus = screenStatus;
    }

    public int getIsPublich() {
        return isPublich;
    }

    public void setIsPublich(int isPublich) {
        this.isPublich = isPublich;
    }

    public void setClicked(int clicked) {
        this.clicked = clicked;
    }

    public String getRecordPageUrl() {
        return recordPageUrl;
    }

    public void setRecordPageUrl(String recordPageUrl) {
        this.recordPageUrl = recordPageUrl;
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

    public String getPictureBookRecordUrl() {
        return pictureBookRecordUrl;
    }

    public void setPictureBookRecordUrl(String pictureBookRecordUrl) {
        this.pictureBookRecordUrl = pictureBookRecordUrl;
    }

    public void setMallUrl(String mallUrl) {
        this.mallUrl = mallUrl;
    }

    public void setAddRecordUrl(String addRecordUrl) {
        this.addRecordUrl = addRecordUrl;
    }

    public void setPlayLogUrl(String playLogUrl) {
        this.playLogUrl = playLogUrl;
    }
}
