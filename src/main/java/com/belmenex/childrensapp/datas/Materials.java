package com.belmenex.childrensapp.datas;

import java.io.Serializable;

/**
 * @ClassName: Materials
 * @Description: 绘本页的素材
 */

public class Materials implements Serializable {
    /**
     * Fixed version id: changing it makes previously serialized instances fail to load.
     */
    private static final long serialVersionUID = 1L;

    private int id = 0;

    /**
     * 0 图片, 1 音频
     */
    private int type = 0;

    private String language = null;

    /**
     * 素材地址
     */
    private String linkAddress = null;

    public int getId() {
        return id;
    }

    public int getType() {
        return type;
    }

    public String getLanguage() {
        return language;
    }

    public String getLinkAddress() {
        return linkAddress;
    }
}
