package com.belmenex.childrensapp.datas;

import java.io.Serializable;
import java.util.List;

/**
 * @ClassName: BookPlayListDatas
 * @Description: 绘本的分页内容
 */

public class BookPlayListDatas implements Serializable {
    /**
     * Fixed version id: changing it makes previously serialized instances fail to load.
     */
    private static final long serialVersionUID = 1L;

    private String returnCode = null;

    private List<BookPlayList> pageList = null;

    public String getReturnCode() {
        return returnCode;
    }

    public List<BookPlayList> getPageList() {
        return pageList;
    }
}
