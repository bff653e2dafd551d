package com.belmenex.childrensapp.datas;

import java.io.Serializable;

/**
 * @ClassName: BookDetailData
 * @Description: 绘本详情
 */

public class BookDetailData implements Serializable {
    /**
     * Fixed version id: changing it makes previously serialized instances fail to load.
     */
    private static final long serialVersionUID = 1L;

    private String name = null;

    /**
     * 作者昵称
     */
    private String nickname = null;

    private String avatar = null;

    private String image = null;

    /**
     * 目录图
     */
    private String contentImage = null;

    private int playCount = 0;

    /**
     * 是否已发布, 0 否
     */
    private int published = 0;

    private int screenStatus = 0;

    private String mallUrl = null;

    /**
     * 添加录音的URL
     */
    private String addRecordUrl = null;

    private String playLogUrl = null;

    private String pictureBookRecordUrl = null;

    public String getName() {
        return name;
    }

    public String getNickname() {
        return nickname;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getImage() {
        return image;
    }

    public String getContentImage() {
        return contentImage;
    }

    public int getPlayCount() {
        return playCount;
    }

    public int getPublished() {
        return published;
    }

    public int getScreenStatus() {
        return screenStatus;
    }

    public String getMallUrl() {
        return mallUrl;
    }

    public String getAddRecordUrl() {
        return addRecordUrl;
    }

    public String getPlayLogUrl() {
        return playLogUrl;
    }

    public String getPictureBookRecordUrl() {
        return pictureBookRecordUrl;
    }
}
