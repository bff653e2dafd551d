package com.belmenex.childrensapp.datas;

import java.io.Serializable;

/**
 * @ClassName: Mediacontents
 * @Description: 节目的第三方播放源
 */

public class Mediacontents implements Serializable {
    /**
     * Fixed version id: changing it makes previously serialized instances fail to load.
     */
    private static final long serialVersionUID = 1L;

    private int id = 0;

    /**
     * 播放源, 如 "YK"
     */
    private String source = null;

    /**
     * 播放页地址
     */
    private String playurl = null;

    /**
     * 播放日志地址
     */
    private String playlogUrl = null;

    public int getId() {
        return id;
    }

    public String getSource() {
        return source;
    }

    public String getPlayurl() {
        return playurl;
    }

    public String getPlaylogUrl() {
        return playlogUrl;
    }
}
