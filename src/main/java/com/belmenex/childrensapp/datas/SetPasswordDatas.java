package com.belmenex.childrensapp.datas;

import java.io.Serializable;

/**
 * @ClassName: SetPasswordDatas
 * @Description: 设置/重置密码的结果
 */

public class SetPasswordDatas implements Serializable {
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
