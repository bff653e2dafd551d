package com.belmenex.childrensapp.datas.shopping;

import java.io.Serializable;

/**
 * @ClassName: ShoppingResultObj
 * @Description: 淘宝联盟请求的返回数据
 */

public class ShoppingResultObj implements Serializable {
    /**
     * Fixed version id: changing it makes previously serialized instances fail to load.
     */
    private static final long serialVersionUID = 1L;

    /**
     * JSON 文本形式的结果
     */
    private String resultObj = null;

    public String getResultObj() {
        return resultObj;
    }
}
