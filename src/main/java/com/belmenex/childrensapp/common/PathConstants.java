package com.belmenex.childrensapp.common;

import com.belmenex.childrensapp.util.CommonUtils;

/**
 * @ClassName: PathConstants
 */
public interface PathConstants {

    /**
     * 图书图片路径
     */
    String bookPicPath = CommonUtils.getExternalStoragePath() + "/ChildrensApp/.BookPic/";
    /**
     * 应用路径
     */
    String appPath = CommonUtils.getExternalStoragePath() + "/ChildrensApp/";
}
