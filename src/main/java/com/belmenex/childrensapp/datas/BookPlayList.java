package com.belmenex.childrensapp.datas;

import java.io.Serializable;
import java.util.List;

/**
 * @ClassName: BookPlayList
 * @Description: 绘本的一页
 */

public class BookPlayList implements Serializable {
    /**
     * Fixed version id: changing it makes previously serialized instances fail to load.
     */
    private static final long serialVersionUID = 1L;

    private int id = 0;

    /**
     * 页码
     */
    private int pageNumber = 0;

    private String name = null;

    private String description = null;

    private String createDate = null;

    /**
     * 该页的素材: 图片和音频
     */
    private List<Materials> materials = null;

    public int getId() {
        return id;
    }

    public int getPageNumber() {
        return pageNumber;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public String getCreateDate() {
        return createDate;
    }

    public List<Materials> getMaterials() {
        return materials;
    }
}
