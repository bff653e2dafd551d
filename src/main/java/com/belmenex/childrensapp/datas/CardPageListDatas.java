package com.belmenex.childrensapp.datas;

import java.io.Serializable;
import java.util.List;

/**
 * @ClassName: CardPageListDatas
 * @Description: 点读卡列表
 */

public class CardPageListDatas implements Serializable {
    /**
     * Fixed version id: changing it makes previously serialized instances fail to load.
     */
    private static final long serialVersionUID = 1L;

    private String returnCode = null;

    private int totalSize = 0;

    private List<CardPageList> pageList = null;

    public String getReturnCode() {
        return returnCode;
    }

    public int getTotalSize() {
        return totalSize;
    }

    public List<CardPageList> getPageList() {
        return pageList;
    }
}
