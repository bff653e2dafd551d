package com.belmenex.childrensapp.datas;

import java.io.Serializable;

/**
 * @ClassName: BookPageList
 * @Description: 绘本
 */

public class BookPageList implements Serializable {
    /**
     * Fixed version id: changing it makes previously serialized instances fail to load.
     */
    private static final long serialVersionUID = 1L;

    private int id = 0;

    private String name = null;

    private String image = null;

    private int type = 0;

    private String description = null;

    private String cpspid = null;

    private String userid = null;

    private int playCount = 0;

    /**
     * 是否心愿树故事, 0 否 1 是
     */
    private int screenStatus = 0;

    private long sequencetime = 0;

    /**
     * 绘本详情的URL
     */
    private String detailUrl = null;

    /**
     * 商城地址
     */
    private String mallUrl = null;

    /**
     * 绘本分页内容的URL
     */
    private String pictureBookRecordUrl = null;

    /**
     * 播放日志的URL
     */
    private String playLogUrl = null;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setCpspid(String cpspid) {
        this.cpspid = cpspid;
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

    public int getScreenStatus() {
        return screenStatus;
    }

    public void setScreenStatus(int screenStatus) {
        this.screenStatus = screenStatus;
    }

    public long getSequencetime() {
        return sequencetime;
    }

    public void setSequencetime(long sequencetime) {
        this.sequencetime = sequencetime;
    }

    public String getDetailUrl() {
        return detailUrl;
    }

    public String getMallUrl() {
        return mallUrl;
    }

    public String getPictureBookRecordUrl() {
        return pictureBookRecordUrl;
    }

    public void setPictureBookRecordUrl(String pictureBookRecordUrl) {
        this.pictureBookRecordUrl = pictureBookRecordUrl;
    }

    public String getPlayLogUrl() {
        return playLogUrl;
    }

    public void setPlayLogUrl(String playLogUrl) {
        this.playLogUrl = playLogUrl;
    }
}
