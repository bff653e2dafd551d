package com.belmenex.childrensapp.tools;

import com.belmenex.childrensapp.datas.VideoInfoData;

/**
 * Usage:
 * init UpdateProgramEventBus event where post event.
 */

public class UpdateProgramEventBus {
    private VideoInfoData mVideoInfoData = null;

    /**
     * init
     *
     * @param videoInfoData
     */
    public UpdateProgramEventBus(VideoInfoData videoInfoData) {
        this.mVideoInfoData = videoInfoData;
    }

    /**
     * get Data
     *
     * @return VideoInfoData
     */
    public VideoInfoData getData() {
        return this.mVideoInfoData;
    }
}
