package com.belmenex.childrensapp.datas;

import java.io.Serializable;

/**
 * @ClassName: CustomerDatas
 * @Description: 客户操作的返回数据
 */

public class CustomerDatas implements Serializable {
    /**
     * Fixed version id: changing it makes previously serialized instances fail to load.
     */
    private static final long serialVersionUID = 1L;

    /**
     * 结果, 1 表示成功
     */
    private int result = 0;

    private String description = null;

    /**
     * 返回的内容, 如上传后的图片地址或分享页地址
     */
    private String resultObj = null;

    public int getResult() {
        return result;
    }

    public String getDescription() {
        return description;
    }

    public String getResultObj() {
        return resultObj;
    }
}
