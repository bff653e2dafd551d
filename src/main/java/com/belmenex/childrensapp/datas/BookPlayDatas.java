package com.belmenex.childrensapp.datas;

import java.io.Serializable;

/**
 * @ClassName: BookPlayDatas
 * @Description: 绘本一页的播放数据: 图片和音频
 */

public class BookPlayDatas implements Serializable {
    /**
     * Fixed version id: changing it makes previously serialized instances fail to load.
     */
    private static final long serialVersionUID = 1L;

    private int id = 0;

    private int pageNumber = 0;

    private String name = null;

    private String description = null;

    private String createDate = null;

    private int pictureId = 0;

    private int pictureTpye = 0;

    private String pictureLanguage = null;

    /**
     * 图片地址
     */
    private String pictureLinkAddress = null;

    /**
     * 图片文件名(不含扩展名)
     */
    private String picName = null;

    /**
     * 图片保存目录
     */
    private String picSavePath = null;

    /**
     * 图片文件路径, 未下载时为 null
     */
    private String picAbsolutePath = null;

    private int audioId = 0;

    private int audioTpye = 0;

    private String audioLanguage = null;

    /**
     * 音频地址
     */
    private String audioLinkAddress = null;

    public void setId(int id) {
        this.id = id;
    }

    public void setPageNumber(int pageNumber) {
        this.pageNumber = pageNumber;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setCreateDate(String createDate) {
        this.createDate = createDate;
    }

    public void setPictureId(int pictureId) {
        this.pictureId = pictureId;
    }

    public void setPictureTpye(int pictureTpye) {
        this.pictureTpye = pictureTpye;
    }

    public void setPictureLanguage(String pictureLanguage) {
        this.pictureLanguage = pictureLanguage;
    }

    public String getPictureLinkAddress() {
        return pictureLinkAddress;
    }

    public void setPictureLinkAddress(String pictureLinkAddress) {
        this.pictureLinkAddress = pictureLinkAddress;
    }

    public String getPicName() {
        return picName;
    }

    public void setPicName(String picName) {
        this.picName = picName;
    }

    public String getPicSavePath() {
        return picSavePath;
    }

    public void setPicSavePath(String picSavePath) {
        this.picSavePath = picSavePath;
    }

    public String getPicAbsolutePath() {
        return picAbsolutePath;
    }

    public void setPicAbsolutePath(String picAbsolutePath) {
        this.picAbsolutePath = picAbsolutePath;
    }

    public void setAudioId(int audioId) {
        this.audioId = audioId;
    }

    public void setAudioTpye(int audioTpye) {
        this.audioTpye = audioTpye;
    }

    public void setAudioLanguage(String audioLanguage) {
        this.audioLanguage = audioLanguage;
    }

    public String getAudioLinkAddress() {
        return audioLinkAddress;
    }

    public void setAudioLinkAddress(String audioLinkAddress) {
        this.audioLinkAddress = audioLinkAddress;
    }
}
