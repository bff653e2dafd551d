/*
 * Event that carries one string type given at construction; the constants are the strings defined
 * for it, covering audio service start and stop, pause and playing states, and content categories.
 */
package com.belmenex.childrensapp.tools;

public class UpdateHistoryBus {
	public static final String START_AUDIO_PLAYER_SERVICE = "startAudioPlayerService";
	public static final String STOP_AUDIO_PLAYER_SERVICE  = "stopAudioPlayerService";
	public static final String PAUSE_TYPE = "pause";
	public static final String PLAYING_TYPE = "playing";
	public static final String SONG_TYPE  = "Song";
	public static final String STORY_TYPE  = "Story";
	public static final String CARTOON_TYPE = "Cartoon";
	public static final String CYCLOPEDIA_TYPE = "Cyclopedia";
	private String mType = null;
	public      UpdateHistoryBus(String type){
		mType = type;
	}
	public      String getType(){
		return            mType;
	}
}
