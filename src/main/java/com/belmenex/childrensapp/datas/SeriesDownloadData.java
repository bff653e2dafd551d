/*
 * Holds one episode entry for downloading: parent and video ids and names, episode number, type
 * codes, pricing fields, URLs, play count, duration and two boolean flags. Every field has a plain
 * getter and setter with no checks or derived values. It implements Serializable, so every field,
 * the two flags included, is written when the object is serialized.
 */
package com.belmenex.childrensapp.datas;

import java.io.Serializable;

/**
 * @ClassName: SeriesDownloadData
 */

public class SeriesDownloadData implements Serializable {
    /**
     * Fixed serial version; changing it stops instances serialized with the current value from
     * being read.
     */
    private static final long serialVersionUID = 1L;

    /**
     * 父ID
     */
    private int mParentId = 0;

    /**
     * 父片名
     */
    private String mParentName = null;

    /**
     * 视频ID
     */
    private int mVideoId = 0;

    /**
     * 媒体名称
     */
    private String mVideoName = null;

    /**
     * 集数
     */
    private String mNumber = "0";

    /**
     * 播放类型
     */
    private int mType = 0;

    /**
     * 媒体类型
     */
    private int mMediaType = 0;

    /**
     * 媒体封面底图
     */
    private String mImageUrl = null;

    /**
     * 媒体详情地址
     */
    private String mDetailUrl = null;

    /**
     * 剧集列表
     */
    private String mProgramListUrl = null;

    /**
     * 是否免费
     */
    private int mFree = 0;

    /**
     * 产品ID
     */
    private int mProductid = 0;

    /**
     * 产品价格
     */
    private int mProductprice = 0;

    /**
     * 当前视频的状态
     */
    private String mTerminalStateUrl = null;

    /**
     * 播放次数
     */
    private int mPlayCount = 0;

    /**
     * 播放地址
     */
    private String mPlayUrl = null;

    /**
     * 媒体时长
     */
    private String mDuration = "0";

    /**
     * Both flags start false and change only through setmIsExistDb and setmIsDownLoad; the class
     * never derives them from other fields.
     */
    private boolean mIsExistDb = false;
    private boolean mIsDownLoad = false;

    /**
     * mParentId and mVideoId are separate ints, both 0 until set, so a 0 here cannot be told apart
     * from an id that really is 0.
     */
    public int getmParentId() {
        return mParentId;
    }

    public void setmParentId(int mParentId) {
        this.mParentId = mParentId;
    }

    public String getmParentName() {
        return mParentName;
    }

    public void setmParentName(String mParentName) {
        this.mParentName = mParentName;
    }

    public int getmVideoId() {
        return mVideoId;
    }

    public void setmVideoId(int mVideoId) {
        this.mVideoId = mVideoId;
    }

    public String getmVideoName() {
        return mVideoName;
    }

    public void setmVideoName(String mVideoName) {
        this.mVideoName = mVideoName;
    }

    /**
     * Episode number is a String defaulting to "0"; sorting episodes numerically needs parsing,
     * since "12" sorts before "2" as text.
     */
    public String getmNumber() {
        return mNumber;
    }

    public void setmNumber(String mNumber) {
        this.mNumber = mNumber;
    }

    public int getmType() {
        return mType;
    }

    public void setmType(int mType) {
        this.mType = mType;
    }

    public int getmMediaType() {
        return mMediaType;
    }

    public void setmMediaType(int mMediaType) {
        this.mMediaType = mMediaType;
    }

    public String getmImageUrl() {
        return mImageUrl;
    }

    public void setmImageUrl(String mImageUrl) {
        this.mImageUrl = mImageUrl;
    }

    /**
     * Detail, program-list and terminal-state URLs are stored as given and start null; this class
     * never builds or checks them.
     */
    public String getmDetailUrl() {
        return mDetailUrl;
    }

    public void setmDetailUrl(String mDetailUrl) {
        this.mDetailUrl = mDetailUrl;
    }

    public String getmProgramListUrl() {
        return mProgramListUrl;
    }

    public void setmProgramListUrl(String mProgramListUrl) {
        this.mProgramListUrl = mProgramListUrl;
    }

    /**
     * mFree, mProductid and mProductprice are plain ints defaulting to 0; no link between them is
     * enforced, so a free entry can still carry a price.
     */
    public int getmFree() {
        return mFree;
    }

    public void setmFree(int mFree) {
        this.mFree = mFree;
    }

    public int getmProductid() {
        return mProductid;
    }

    public void setmProductid(int mProductid) {
        this.mProductid = mProductid;
    }

    public int getmProductprice() {
        return mProductprice;
    }

    public void setmProductprice(int mProductprice) {
        this.mProductprice = mProductprice;
    }

    public String getmTerminalStateUrl() {
        return mTerminalStateUrl;
    }

    public void setmTerminalStateUrl(String mTerminalStateUrl) {
        this.mTerminalStateUrl = mTerminalStateUrl;
    }

    public int getmPlayCount() {
        return mPlayCount;
    }

    public void setmPlayCount(int mPlayCount) {
        this.mPlayCount = mPlayCount;
    }

    public String getmPlayUrl() {
        return mPlayUrl;
    }

    public void setmPlayUrl(String mPlayUrl) {
        this.mPlayUrl = mPlayUrl;
    }

    /**
     * Duration is text defaulting to "0", the same form as the duration field of ProgramList.
     */
    public String getmDuration() {
        return mDuration;
    }

    public void setmDuration(String mDuration) {
        this.mDuration = mDuration;
    }

    public boolean ismIsExistDb() {
        return mIsExistDb;
    }

    public void setmIsExistDb(boolean mIsExistDb) {
        this.mIsExistDb = mIsExistDb;
    }

    public boolean ismIsDownLoad() {
        return mIsDownLoad;
    }

    public void setmIsDownLoad(boolean mIsDownLoad) {
        this.mIsDownLoad = mIsDownLoad;
    }


}
