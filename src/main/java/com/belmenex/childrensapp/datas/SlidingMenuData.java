package com.belmenex.childrensapp.datas;

import java.io.Serializable;

/**
 * @ClassName: SlidingMenuData
 * @Description: 侧滑菜单项
 */

public class SlidingMenuData implements Serializable {
    /**
     * Fixed version id: changing it makes previously serialized instances fail to load.
     */
    private static final long serialVersionUID = 1L;

    private String mName = null;

    private int mIconId = 0;

    public String getmName() {
        return mName;
    }

    public void setmName(String mName) {
        this.mName = mName;
    }

    public int getmIconId() {
        return mIconId;
    }

    public void setmIconId(int mIconId) {
        this.mIconId = mIconId;
    }
}
