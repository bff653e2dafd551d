/*
 * Tracks paging progress for one category: the category data, the total number of items and how
 * many have been requested, all plain settable values starting at null and 0.
 */
package com.belmenex.childrensapp.datas;

/**
 * @ClassName: RequestInfoDatas
 */

public class RequestInfoDatas {

    // 分类数据
    private CategoryDatas mCatetoryDatas = null;

    // 数据总数
    private int mTotalNum = 0;

    // 当前视频已请求
    private int mRequestNum = 0;

    public CategoryDatas getmCatetoryDatas() {
        return mCatetoryDatas;
    }

    public void setmCatetoryDatas(CategoryDatas mCatetoryDatas) {
        this.mCatetoryDatas = mCatetoryDatas;
    }

    public int getmTotalNum() {
        return mTotalNum;
    }

    public void setmTotalNum(int mTotalNum) {
        this.mTotalNum = mTotalNum;
    }

    /**
     * Independent of mTotalNum; nothing here keeps the requested count at or below the total.
     */
    public int getmRequestNum() {
        return mRequestNum;
    }

    public void setmRequestNum(int mRequestNum) {
        this.mRequestNum = mRequestNum;
    }


}
