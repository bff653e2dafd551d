package com.belmenex.childrensapp.tools;

import com.belmenex.childrensapp.datas.VideoInfoData;

/*
 * 功能描述:视频 投放信息封装.
 * 功能描述:视频 投放 定时开关.
 */
public final class PlayInfo {
	public PlayInfo(boolean bEnabled){
		this.enabled = bEnabled;
		this.type=0;
		//开关
	}
	public PlayInfo(float speed, VideoInfoData videoInfo) {
		this.rate = speed;
		this.videoInfo = videoInfo;
		this.type = 1;
		//速率
	}
	public PlayInfo(int mode,VideoInfoData videoInfo) {
		// mode: 0 -> type 4、1 -> type 3、2/3 -> type 2（subType 分别为 1/0）.
		switch(mode){
			case 0: this.type=4; break;
			case 1: this.type=3; break;
			case 2: this.subType = 1; this.type=2; break;
			case 3: this.subType = 0; this.type=2; break;
			
		}
		this.videoInfo = videoInfo;
		
		
	}
	public boolean enabled = false;  // 开关支持.
	public float rate      = 0.0f;   // 定时播放.
	public VideoInfoData videoInfo     = null;   // APP播放信息.
	public int type        = 0;  //  0 定时开关、1 定时播放--速率、2 APP播放 -- 播放名或者播放标签、3 播放--传统（局部）、4 播放跟读
	public int subType     = 0;  //  0 播放介入图、1 播放介入图+绑定图文
}
