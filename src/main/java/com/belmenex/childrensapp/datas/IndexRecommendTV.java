package com.belmenex.childrensapp.datas;

import java.io.Serializable;

/**
 * @ClassName: IndexRecommendTV
 * @Description: 首页推荐(仅作类型, 其内容未被使用)
 */

public class IndexRecommendTV implements Serializable {
    /**
     * Fixed version id: changing it makes previously serialized instances fail to load.
     */
    private static final long serialVersionUID = 1L;
}
