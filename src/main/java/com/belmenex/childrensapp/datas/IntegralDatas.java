package com.belmenex.childrensapp.datas;

import java.io.Serializable;

/**
 * @ClassName: IntegralDatas
 * @Description: 增加积分的返回数据
 */

public class IntegralDatas implements Serializable {
    /**
     * Fixed version id: changing it makes previously serialized instances fail to load.
     */
    private static final long serialVersionUID = 1L;

    /**
     * 返回码, "0" 表示成功
     */
    private String returnCode = null;

    /**
     * 1 表示本次获得了积分
     */
    private int result = 0;

    private ResultObj resultObj = null;

    public String getReturnCode() {
        return returnCode;
    }

    public int getResult() {
        return result;
    }

    public ResultObj getResultObj() {
        return resultObj;
    }

    /**
     * 本次增加的积分和总积分
     */
    public static class ResultObj implements Serializable {
        private static final long serialVersionUID = 1L;

        private int addScore = 0;

        private int integral = 0;

        public int getAddScore() {
            return addScore;
        }

        public int getIntegral() {
            return integral;
        }
    }
}
