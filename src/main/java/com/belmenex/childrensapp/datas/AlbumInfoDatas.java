package com.belmenex.childrensapp.datas;

import java.io.Serializable;

/**
 * @ClassName: AlbumInfoDatas
 * @Description: 自建专辑
 */

public class AlbumInfoDatas implements Serializable {
    /**
     * Fixed version id: changing it makes previously serialized instances fail to load.
     */
    private static final long serialVersionUID = 1L;

    private String albumName = null;

    private String albumImage = null;

    /**
     * 专辑中的节目数
     */
    private int albumNumber = 0;

    /**
     * 保存专辑节目的表名
     */
    private String tableName = null;

    public String getAlbumName() {
        return albumName;
    }

    public void setAlbumName(String albumName) {
        this.albumName = albumName;
    }

    public String getAlbumImage() {
        return albumImage;
    }

    public void setAlbumImage(String albumImage) {
        this.albumImage = albumImage;
    }

    public int getAlbumNumber() {
        return albumNumber;
    }

    public void setAlbumNumber(int albumNumber) {
        this.albumNumber = albumNumber;
    }

    public String getTableName() {
        return tableName;
    }

    public void setTableName(String tableName) {
        this.tableName = tableName;
    }
}
