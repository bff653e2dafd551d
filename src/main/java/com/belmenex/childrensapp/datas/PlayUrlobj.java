package com.belmenex.childrensapp.datas;

import java.io.Serializable;

/**
 * @ClassName: PlayUrlobj
 * @Description: 终端播放地址
 */

public class PlayUrlobj implements Serializable {
    /**
     * Fixed version id: changing it makes previously serialized instances fail to load.
     */
    private static final long serialVersionUID = 1L;

    private int id = 0;

    /**
     * 播放源
     */
    private String type = null;

    /**
     * 播放地址
     */
    private String playUrl = null;

    /**
     * 原始播放页地址
     */
    private String oldplayUrl = null;

    public void setId(int id) {
        this.id = id;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getPlayUrl() {
        return playUrl;
    }

    public void setPlayUrl(String playUrl) {
        this.playUrl = playUrl;
    }

    public String getOldplayUrl() {
        return oldplayUrl;
    }

    public void setOldplayUrl(String oldplayUrl) {
        this.oldplayUrl = oldplayUrl;
    }
}
