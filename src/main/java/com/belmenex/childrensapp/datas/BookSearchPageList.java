package com.belmenex.childrensapp.datas;

import java.io.Serializable;

/**
 * @ClassName: BookSearchPageList
 * @Description: 绘本搜索结果的一项
 */

public class BookSearchPageList implements Serializable {
    /**
     * Fixed version id: changing it makes previously serialized instances fail to load.
     */
    private static final long serialVersionUID = 1L;

    private int id = 0;

    private String name = null;

    private String image = null;

    private String description = null;

    /**
     * 1 绘本, 0 标签分类
     */
    private int type = 0;

    private String cpspid = null;

    private String userid = null;

    /**
     * 绘本内容或分类列表的URL
     */
    private String interfaceUrl = null;

    private int playCount = 0;

    private String playLogUrl = null;

    private int screenStatus = 0;

    private long sequencetime = 0;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getImage() {
        return image;
    }

    public String getDescription() {
        return description;
    }

    public int getType() {
        return type;
    }

    public String getCpspid() {
        return cpspid;
    }

    public String getUserid() {
        return userid;
    }

    public String getInterfaceUrl() {
        return interfaceUrl;
    }

    public int getPlayCount() {
        return playCount;
    }

    public String getPlayLogUrl() {
        return playLogUrl;
    }

    public int getScreenStatus() {
        return screenStatus;
    }

    public long getSequencetime() {
        return sequencetime;
    }
}
