package com.belmenex.childrensapp.datas;

import java.io.Serializable;

/**
 * @ClassName: VerificationCodeDatas
 * @Description: 发送验证码的结果
 */

public class VerificationCodeDatas implements Serializable {
    /**
     * Fixed version id: changing it makes previously serialized instances fail to load.
     */
    private static final long serialVersionUID = 1L;

    /**
     * 结果, 1 表示成功
     */
    private int result = 0;

    public int getResult() {
        return result;
    }
}
