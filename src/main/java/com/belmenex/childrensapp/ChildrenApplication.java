/*
 * Holds process-wide playback and session state as public fields that activities, fragments and
 * services read and write directly through the static instance. The instance is set in onCreate,
 * so getInstance returns null before the application has been created. onCreate also resets the
 * stored audio play flag and initialises the Fresco and ShareSDK libraries. The collection getters
 * substitute empty collections for null fields so callers can iterate without null checks.
 */
package com.belmenex.childrensapp;

import android.app.Application;

import cn.sharesdk.framework.ShareSDK;

import com.belmenex.childrensapp.datas.VideoInfoData;
import com.belmenex.childrensapp.util.PreferenceUtil;
import com.facebook.drawee.backends.pipeline.Fresco;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ChildrenApplication extends Application {
  /**
   * Assigned in onCreate and never cleared.
   */
  private static ChildrenApplication instance = null;
  public String userToken = null;
  public String currentArtist = null;
  public String playProgress = "0";
  public String currentVideoId = null;
  public String totalDuration = "0";
  private int retryCount = 0;
  public String currentUrl = null;
  public String[] titleList = null;
  public String[] artistList = null;
  public List<VideoInfoData> playList = null;
  public Map<Integer, List<VideoInfoData>> playGroups = null;
  public int playPosition = 0;
  public int groupPosition = 0;
  public boolean isPlaying = false;
  public String epgHeartUrl = null;
  public String epgHeartTime = null;
  public String tokenUpdateUrl = null;
  public String tokenExpireTime = null;
  public VideoInfoData playGroupVideoInfoData = null;

  @Override
  public void onCreate() {
    super.onCreate();
    instance = this;
    // Each new process starts with the stored audio playback flag off, whatever was saved before.
    PreferenceUtil.putBoolean(this, "audio_play_state", false);
    Fresco.initialize(this);
    ShareSDK.initSDK(this);
  }

  public static ChildrenApplication getInstance() {
    return instance;
  }

  public final synchronized String getUserToken() {
    return this.userToken;
  }

  /**
   * The empty list returned here is new and not stored, so adding to it does not fill playList;
   * callers must assign the field instead.
   */
  public final List<VideoInfoData> getPlayList() {
    if (this.playList == null) {
      return new ArrayList<>();
    }
    return this.playList;
  }

  /**
   * Like getPlayList, a null field yields a fresh unstored map, so this getter never returns null.
   */
  public final Map<Integer, List<VideoInfoData>> getPlayGroups() {
    if (this.playGroups == null) {
      return new HashMap<>();
    }
    return this.playGroups;
  }
}
