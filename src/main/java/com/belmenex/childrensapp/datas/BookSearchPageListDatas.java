package com.belmenex.childrensapp.datas;

import java.io.Serializable;
import java.util.List;

/**
 * @ClassName: BookSearchPageListDatas
 * @Description: 绘本搜索结果
 */

public class BookSearchPageListDatas implements Serializable {
    /**
     * Fixed version id: changing it makes previously serialized instances fail to load.
     */
    private static final long serialVersionUID = 1L;

    private String returnCode = null;

    private int totalSize = 0;

    private List<BookSearchPageList> pageList = null;

    public String getReturnCode() {
        return returnCode;
    }

    public int getTotalSize() {
        return totalSize;
    }

    public List<BookSearchPageList> getPageList() {
        return pageList;
    }
}
