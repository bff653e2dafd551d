package com.belmenex.childrensapp.datas;

import java.io.Serializable;

/**
 * @ClassName: ReturnDatas
 * @Description: 通用的操作结果
 */

public class ReturnDatas implements Serializable {
    /**
     * Fixed version id: changing it makes previously serialized instances fail to load.
     */
    private static final long serialVersionUID = 1L;

    /**
     * 结果, 1 表示成功
     */
    private int result = 0;

    /**
     * 结果说明
     */
    private String description = null;

    public int getResult() {
        return result;
    }

    public String getDescription() {
        return description;
    }
}
