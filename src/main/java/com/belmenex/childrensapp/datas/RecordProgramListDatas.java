package com.belmenex.childrensapp.datas;

import java.io.Serializable;
import java.util.List;

/**
 * @ClassName: RecordProgramListDatas
 * @Description: 录音作品列表
 */

public class RecordProgramListDatas implements Serializable {
    /**
     * Fixed version id: changing it makes previously serialized instances fail to load.
     */
    private static final long serialVersionUID = 1L;

    private String returnCode = null;

    private int totalSize = 0;

    private List<RecordPageList> pageList = null;

    public String getReturnCode() {
        return returnCode;
    }

    public int getTotalSize() {
        return totalSize;
    }

    public List<RecordPageList> getPageList() {
        return pageList;
    }
}
