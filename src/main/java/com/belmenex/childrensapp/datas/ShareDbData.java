/*
 * Groups a video id, its parent id and a platform type as plain ints, all starting at 0, each with
 * a getter and setter.
 */
package com.belmenex.childrensapp.datas;

/**
 * @ClassName: ShareDbData
 */

public class ShareDbData {
    private int VideoId = 0;
    private int ParentId = 0;
    private int PlatformType = 0;

    public int getVideoId() {
        return VideoId;
    }


    /**
     * The parameter is lower case and the field capitalized, so the assignment needs no this.
     * prefix.
     */
    public void setVideoId(int videoId) {
        VideoId = videoId;
    }


    public int getParentId() {
        return ParentId;
    }


    public void setParentId(int parentId) {
        ParentId = parentId;
    }


    public int getPlatformType() {
        return PlatformType;
    }


    public void setPlatformType(int platformType) {
        PlatformType = platformType;
    }


}
