package com.belmenex.childrensapp.datas;

import java.io.Serializable;
import java.util.List;

/**
 * @ClassName: SeriesList
 * @Description: 剧集(合集)中的一集
 */

public class SeriesList implements Serializable {
    /**
     * Fixed version id: changing it makes previously serialized instances fail to load.
     */
    private static final long serialVersionUID = 1L;

    private int id = 0;

    private String name = null;

    /**
     * 集数, 文本形式
     */
    private String number = null;

    /**
     * 时长, 文本形式的秒数
     */
    private String duration = null;

    private String image = null;

    /**
     * 媒体类型, 0 视频 1 音频
     */
    private int mediaType = 0;

    /**
     * 播放次数
     */
    private int playcount = 0;

    /**
     * 获取播放地址的URL
     */
    private String terminalStateUrl = null;

    private List<Mediacontents> mediacontents = null;

    /**
     * 付费合集中是否可试听, 0 可以
     */
    private int isListener = 0;

    /**
     * 上次播放到的时间
     */
    private int lookatthetime = 0;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getNumber() {
        return number;
    }

    public String getDuration() {
        return duration;
    }

    public String getImage() {
        return image;
    }

    public int getMediaType() {
        return mediaType;
    }

    public int getPlaycount() {
        return playcount;
    }

    public String getTerminalStateUrl() {
        return terminalStateUrl;
    }

    public List<Mediacontents> getMediacontents() {
        return mediacontents;
    }

    public int getIsListener() {
        return isListener;
    }

    public int getLookatthetime() {
        return lookatthetime;
    }
}
