package com.belmenex.childrensapp.datas;

import java.io.Serializable;

/**
 * @ClassName: JudgeIsRegisterData
 * @Description: 判断手机号是否已注册
 */

public class JudgeIsRegisterData implements Serializable {
    /**
     * Fixed version id: changing it makes previously serialized instances fail to load.
     */
    private static final long serialVersionUID = 1L;

    /**
     * 1 已注册, 0 未注册
     */
    private int result = 0;

    private String description = null;

    public int getResult() {
        return result;
    }

    public String getDescription() {
        return description;
    }
}
