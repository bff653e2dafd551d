package com.belmenex.childrensapp.datas;

import java.io.Serializable;

/**
 * @ClassName: RegisterDatas
 * @Description: 注册的返回数据
 */

public class RegisterDatas implements Serializable {
    /**
     * Fixed version id: changing it makes previously serialized instances fail to load.
     */
    private static final long serialVersionUID = 1L;

    /**
     * 结果, 1 表示成功
     */
    private int result = 0;

    private String description = null;

    private ResultObj resultObj = null;

    public int getResult() {
        return result;
    }

    public String getDescription() {
        return description;
    }

    public ResultObj getResultObj() {
        return resultObj;
    }

    /**
     * 注册成功后设置密码的地址
     */
    public static class ResultObj implements Serializable {
        private static final long serialVersionUID = 1L;

        private String setPasswordForMKCURL = null;

        public String getSetPasswordForMKCURL() {
            return setPasswordForMKCURL;
        }
    }
}
