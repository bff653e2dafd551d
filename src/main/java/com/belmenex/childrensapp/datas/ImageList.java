package com.belmenex.childrensapp.datas;

import java.io.Serializable;

/**
 * @ClassName: ImageList
 * @Description: 节目的图片
 */

public class ImageList implements Serializable {
    /**
     * Fixed version id: changing it makes previously serialized instances fail to load.
     */
    private static final long serialVersionUID = 1L;

    /**
     * 图片类型, 4 为轮播图片
     */
    private int type = 0;

    /**
     * 图片地址
     */
    private String fileurl = null;

    public int getType() {
        return type;
    }

    public String getFileurl() {
        return fileurl;
    }
}
