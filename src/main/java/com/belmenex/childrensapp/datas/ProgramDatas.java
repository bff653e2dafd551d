package com.belmenex.childrensapp.datas;

import java.io.Serializable;
import java.util.List;

/**
 * @ClassName: ProgramDatas
 * @Description: 节目列表请求的返回数据
 */

public class ProgramDatas implements Serializable {
    /**
     * Fixed version id: changing it makes previously serialized instances fail to load.
     */
    private static final long serialVersionUID = 1L;

    /**
     * 返回码, "0" 表示成功
     */
    private String returnCode = null;

    /**
     * 节目总数, 分页时用于判断是否已加载完
     */
    private int totalNum = 0;

    /**
     * 本页的节目列表
     */
    private List<ProgramList> list = null;

    public String getReturnCode() {
        return returnCode;
    }

    public int getTotalNum() {
        return totalNum;
    }

    public List<ProgramList> getList() {
        return list;
    }
}
