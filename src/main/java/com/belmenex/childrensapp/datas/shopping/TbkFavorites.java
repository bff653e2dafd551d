package com.belmenex.childrensapp.datas.shopping;

import java.io.Serializable;

/**
 * @ClassName: TbkFavorites
 * @Description: 淘宝联盟选品库
 */

public class TbkFavorites implements Serializable {
    /**
     * Fixed version id: changing it makes previously serialized instances fail to load.
     */
    private static final long serialVersionUID = 1L;

    private Long favorites_id = 0L;

    private String favorites_title = null;

    private int type = 0;

    public Long getFavorites_id() {
        return favorites_id;
    }

    public String getFavorites_title() {
        return favorites_title;
    }

    public int getType() {
        return type;
    }
}
