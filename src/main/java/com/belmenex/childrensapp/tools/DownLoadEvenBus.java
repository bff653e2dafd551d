/*
 * Event object describing one change in a video download: a progress percentage, a state change
 * with its finish flag, or an edit-mode switch. The constructor used fixes getType(), and only the
 * fields that constructor sets are meaningful.
 */
package com.belmenex.childrensapp.tools;

import com.belmenex.childrensapp.datas.VideoInfoData;

public class DownLoadEvenBus {
	/**
	 * State codes passed to the int constructor. They share the values 0–3 with the TYPE_ codes,
	 * so the two sets must not be mixed.
	 */
	public static final int     INIT                  =                   0;
	public static final int     PAUSE                 =                   1;
	public static final int     DOWNLOAD_FINISH       =                   2;
	public static final int     PREPARE_DOWNLOAD      =                   3;
	public static final int     TYPE_EDIT             =                   0;
	public static final int     TYPE_REFRESH_PROGRESS =                   1;
	public static final int     TYPE_IS_FINISH        =                   2;
	public static final int     TYPE_PAUSE            =                   3;
	public static final int     TYPE_INIT             =                   4;
	private    float            percent               =                   0f;
	private    VideoInfoData    datas                 =                   null;
	private    int              type                  =                   0;
	private    int              finish                =                   0;
	private    boolean          isEdit                =                   false;
	public    DownLoadEvenBus(float percent , VideoInfoData _datas){
		this.percent = percent;
		datas        = _datas;
		type         = TYPE_REFRESH_PROGRESS;
	}
	public    DownLoadEvenBus(int finish , VideoInfoData _datas ){
		// Maps a state to a type. PAUSE and PREPARE_DOWNLOAD leave finish at 0, and
		// DOWNLOAD_FINISH sets it to 1 under TYPE_IS_FINISH. An unknown code leaves type at 0,
		// which equals TYPE_EDIT.
		switch (finish) {
		case INIT:
			type = TYPE_INIT;
			break;
		case PAUSE : 
			type = TYPE_PAUSE;
			this.finish = 0;
			break;
		case DOWNLOAD_FINISH : 
			type = TYPE_IS_FINISH;
			this.finish = 1;
			break;
		case PREPARE_DOWNLOAD : 
			type = TYPE_IS_FINISH;
			this.finish = 0;
			break;
		}
		datas = _datas;
	}
	public    DownLoadEvenBus(boolean isedit){
		isEdit   = isedit;
		type     = TYPE_EDIT;
	}
	public       int          getType(){
		return type;
	}
	public       VideoInfoData   getDatas(){
		return datas;
	}
	public      float         getPercent(){
		return percent;
	}
	public      int           getFinish (){
		return finish;
	}
	public      boolean       isEdit(){
		return isEdit;
	}
}
