/*
 * Holds the full state of one video as used across playback, purchase and download: ids and names
 * for the video, its parent and its compilation, type codes, pricing, URLs, history and total
 * times, play count, download size, progress, finish flag, file path and a pause flag. Nearly
 * every field has a getter and setter that pass values through; lookatthetime and isListener have
 * setters only. Numbers default to 0, the duration to "0", mIsPause to true and other references
 * to null. It implements Serializable, so it can be written with Java object serialization.
 */
package com.belmenex.childrensapp.datas;

import java.io.Serializable;

/**
 * @ClassName: VideoInfoData
 * @Description: 视频信息
 */

public class VideoInfoData implements Serializable {
    /**
     * Fixed serial version; keeping it stable lets instances serialized earlier still be read.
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
     * 是否支持预约
     */
    private String mPlayReserve = null;

    /**
     * 预约的URL
     */
    private String mPlayReserverUrl = null;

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
     * 观看历史时间
     */
    private int mHistoryTime = 0;

    /**
     * 影片总时长
     */
    private int mTotalTime = 0;

    /**
     * 是否从断点开始播放
     */
    private int mIsFromHistory = 0;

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
     * 该视频 播放页面-》交互界面的 地址
     */
    private String mSeriesPageUrl = null;

    /**
     * 节目大小
     */
    private int mProgramSize = 0;

    /**
     * 当前进度
     */
    private int mCurrentProgress = 0;

    /**
     * 是否下载完成
     */
    private int mIsFinish = 0;

    /**
     * 当前视频存储路径
     */
    private String mFilePath = null;

    /**
     * 是否暂停
     */
    private boolean mIsPause = true;

    /**
     * 视频总集数
     */
    private int mTotalNum = 0;

    /**
     * 合集ID
     */
    private int mCompilationId = 0;

    /**
     * 合集名称
     */
    private String mCompilationName = null;


    /**
     * Compilation image string, null until setmCompilationImage runs; it is grouped with
     * mCompilationId and mCompilationName but not checked against them.
     */
    private String mCompilationImage = null;

    /**
     * 上次播放到的时间
     */
    private int lookatthetime = 0;

    /**
     * 付费合集中是否可试听, 0 可以
     */
    private int isListener = 0;

    public int getmCompilationId() {
        return mCompilationId;
    }

    public void setmCompilationId(int mCompilationId) {
        this.mCompilationId = mCompilationId;
    }

    public int getmParentId() {
        return mParentId;
    }

    public String getmCompilationName() {
        return mCompilationName;
    }

    public void setmCompilationName(String mCompilationName) {
        this.mCompilationName = mCompilationName;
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

    public String getmPlayReserve() {
        return mPlayReserve;
    }

    public void setmPlayReserve(String mPlayReserve) {
        this.mPlayReserve = mPlayReserve;
    }

    public String getmPlayReserverUrl() {
        return mPlayReserverUrl;
    }

    public void setmPlayReserverUrl(String mPlayReserverUrl) {
        this.mPlayReserverUrl = mPlayReserverUrl;
    }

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

    /**
     * Returns long though the field and setter use int, so the value is widened on read; a stored
     * 5400 comes back as 5400L, and code assigning it to an int must cast.
     */
    public long getmHistoryTime() {
        return mHistoryTime;
    }

    public void setmHistoryTime(int mHistoryTime) {
        this.mHistoryTime = mHistoryTime;
    }

    /**
     * Total time is an int defaulting to 0; nothing checks it against mHistoryTime, so a history
     * time beyond the total is kept as given.
     */
    public int getmTotalTime() {
        return mTotalTime;
    }

    public void setmTotalTime(int mTotalTime) {
        this.mTotalTime = mTotalTime;
    }

    /**
     * mIsFromHistory is an int, 0 by default, rather than a boolean, so any int value is accepted.
     */
    public int getmIsFromHistory() {
        return mIsFromHistory;
    }

    public void setmIsFromHistory(int mIsFromHistory) {
        this.mIsFromHistory = mIsFromHistory;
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
     * Duration is text, separate from the int mTotalTime; the class keeps the two independently
     * and never syncs one from the other.
     */
    public String getmDuration() {
        return mDuration;
    }

    public void setmDuration(String mDuration) {
        this.mDuration = mDuration;
    }

    public String getmSeriesPageUrl() {
        return mSeriesPageUrl;
    }

    public void setmSeriesPageUrl(String mSeriesPageUrl) {
        this.mSeriesPageUrl = mSeriesPageUrl;
    }

    /**
     * Program size and current progress are both ints defaulting to 0 and no percentage is derived
     * here; for progress 50 of size 200 a caller computes 50*100/200 = 25 itself and must guard
     * against a size of 0.
     */
    public int getmProgramSize() {
        return mProgramSize;
    }

    public void setmProgramSize(int mProgramSize) {
        this.mProgramSize = mProgramSize;
    }

    public int getmCurrentProgress() {
        return mCurrentProgress;
    }

    public void setmCurrentProgress(int mCurrentProgress) {
        this.mCurrentProgress = mCurrentProgress;
    }

    /**
     * mIsFinish is an int, 0 by default, and does not change when mCurrentProgress reaches
     * mProgramSize; callers set each one themselves.
     */
    public int getmIsFinish() {
        return mIsFinish;
    }

    public void setmIsFinish(int mIsFinish) {
        this.mIsFinish = mIsFinish;
    }

    public String getmFilePath() {
        return mFilePath;
    }

    public void setmFilePath(String mFilePath) {
        this.mFilePath = mFilePath;
    }

    /**
     * mIsPause starts true, so a new instance reads as paused until setmIsPause(false) is called.
     */
    public boolean ismIsPause() {
        return mIsPause;
    }

    public void setmIsPause(boolean mIsPause) {
        this.mIsPause = mIsPause;
    }

    /**
     * mTotalNum holds the series' episode count as an int, independent of any list; it is 0 until
     * set.
     */
    public int getmTotalNum() {
        return mTotalNum;
    }

    public void setmTotalNum(int mTotalNum) {
        this.mTotalNum = mTotalNum;
    }

    public String getmCompilationImage() {
        return mCompilationImage;
    }

    public void setmCompilationImage(String mCompilationImage) {
        this.mCompilationImage = mCompilationImage;
    }

    /**
     * This class has no getter for lookatthetime, so its value cannot be read back through these
     * methods.
     */
    public void setLookatthetime(int lookatthetime) {
        this.lookatthetime = lookatthetime;
    }

    /**
     * isListener likewise has only a setter; per the field comment, 0 means a paid compilation
     * item can be previewed, and 0 is also the default.
     */
    public void setIsListener(int isListener) {
        this.isListener = isListener;
    }
}
