/*
 * Shows the episodes of one series that were recorded in a history table and opens a player for
 * the tapped one. onCreate reads the series from the "programTypeKey" extra and picks the video or
 * audio history table by the series' media type. It loads that series' entries and maps the series
 * to a display type for the grid adapter. onItemClick first checks the mobile-network switch. For
 * a video it stops a running audio service and opens the video player; for a single audio it works
 * out whether the tapped item is already playing, caches a play window of up to 50 entries in the
 * application and opens the audio player.
 */
package com.belmenex.childrensapp.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;

import com.belmenex.childrensapp.BaseStatusBarActivity;
import com.belmenex.childrensapp.ChildrenApplication;
import com.belmenex.childrensapp.R;
import com.belmenex.childrensapp.adapter.CollectionGridAdapter;
import com.belmenex.childrensapp.common.PathConstants;
import com.belmenex.childrensapp.datas.VideoInfoData;
import com.belmenex.childrensapp.db.VideoInfoCache;
import com.belmenex.childrensapp.tools.TextHolder;
import com.belmenex.childrensapp.util.NetworkUtils;
import com.belmenex.childrensapp.service.ServiceUtil;
import com.umeng.analytics.MobclickAgent;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 合辑历史记录列表
 */
public class CompilationHistoryActivity extends BaseStatusBarActivity implements View.OnClickListener,AdapterView.OnItemClickListener,PathConstants{


	private static final String TAG = CompilationHistoryActivity.class.getSimpleName();

	private ImageView backButton = null;
	private ImageView editButton = null;
	private GridView historyGrid = null;
	
	private CollectionGridAdapter adapter = null;

	private List<VideoInfoData> historyList = null;
	
	/**
	 * Series passed in by the caller; when it is null no table is opened and the grid stays empty.
	 */
	private VideoInfoData selectedVideo = null;
	
	/**
	 * History table chosen by media type: 0 selects the video table, any other value the audio
	 * one.
	 */
	private VideoInfoCache historyDb = null;
	
	private ChildrenApplication app = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_compilation_history);
		
		app = ChildrenApplication.getInstance();
		
		selectedVideo = (VideoInfoData) getIntent().getSerializableExtra("programTypeKey");
		
		if(selectedVideo != null){
			if(selectedVideo.getmMediaType() == 0){
				historyDb = new VideoInfoCache(this, "VideoSeriesHistory");
			}else{
				historyDb = new VideoInfoCache(this, "AudioSeriesHistory");
			}
		}
		
		if(selectedVideo != null){
			historyList= historyDb.getVideoInfosByCompilationId(selectedVideo.getmVideoId());
		}else{
			historyList = new ArrayList<VideoInfoData>();
		}
		
		backButton = (ImageView)findViewById(R.id.img_back);
		editButton = (ImageView)findViewById(R.id.edit_imageView);
		
		editButton.setImageResource(R.mipmap.nav_icon_delete);
		historyGrid = (GridView)findViewById(R.id.gridview_history);
		
		// Display type handed to CollectionGridAdapter; 2 is the fallback both when no series is
		// given and when no rule below matches.
		int mediaType = 2;
		
		if(selectedVideo != null){
			String programType = selectedVideo.getmParentName();
			mediaType = selectedVideo.getmMediaType();
			// Audio series (media type 1) are mapped by parent name: song gives 3, story 2,
			// cyclopedia 1, and a video series (0) named cartoon gives 4. For example an audio
			// series under story keeps 2, while a video series under song falls through to 2.
			if (getResources().getString(R.string.song).equals(programType) && mediaType == 1) {
				mediaType = 3;
			} else if (getResources().getString(R.string.story).equals(programType) && mediaType == 1) {
				mediaType = 2;
			} else if (getResources().getString(R.string.cyclopedia).equals(programType)  && mediaType == 1) {
				mediaType = 1;
			} else if (getResources().getString(R.string.cartoon).equals(programType) && mediaType == 0) {
				mediaType = 4;
			}else{
				mediaType = 2;
			}
		}
		
		adapter = new CollectionGridAdapter(this, historyList, mediaType);
		historyGrid.setAdapter(adapter);

		backButton.setOnClickListener(this);
		historyGrid.setOnItemClickListener(this);
	}

	/**
	 * Only the back button is registered with this listener, so any click here closes the screen.
	 */
	@Override
	public void onClick(View view) {
		finish();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Nothing happens without a series, or when the mobile-network check fails.
		if(selectedVideo != null && historyList != null){
			
			if(NetworkUtils.checkMobileNetSwitch(this)){
				List<VideoInfoData> programList = historyList;
				VideoInfoData historyInfo = (VideoInfoData) parent.getItemAtPosition(position);
				
				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				
				// Media type 0 opens the video player; if the audio service is running it is first
				// asked over EventBus to stop.
				if(historyInfo.getmMediaType() == 0){
					//视频
					if (ServiceUtil.isServiceRunning(this, "com.belmenex.childrensapp.service.AudioPlayerService")) {
						EventBus.getDefault().post(new TextHolder("stopAudioPlayerService"));
					}
					intent.setClass(this, VideoPlayActivity.class);
					bundle.putSerializable("videoInfoKey", historyInfo);
					intent.putExtras(bundle);
					startActivity(intent);
				}else if(historyInfo.getmMediaType() == 1 && historyInfo.getmType() == 2){
					//音频
					if(ServiceUtil.isServiceRunning(this, "com.belmenex.childrensapp.service.AudioPlayerService")){
						ChildrenApplication app = ChildrenApplication.getInstance();
						// The application's play position names either a single entry or, when
						// that entry has type 1, a group whose child at groupPosition is the
						// current item; that item's id is then compared with the tapped one.
						int playPosition = app.playPosition;
						int groupPosition = app.groupPosition;
						List<VideoInfoData> playData = app.getPlayList();
						
						VideoInfoData playInfo = null;
						
						if(playData != null && playData.size() > playPosition){
							if(playData.get(playPosition).getmType() != 1){
								playInfo = playData.get(playPosition);
							}else{
								Map<Integer, List<VideoInfoData>> playGroups = app.getPlayGroups();
								if(playGroups != null && playGroups.containsKey(playData.get(playPosition).getmVideoId())){
									List<VideoInfoData> childrenList = playGroups.get(playData.get(playPosition).getmVideoId());
									if(childrenList != null && childrenList.size() > groupPosition){
										playInfo = childrenList.get(groupPosition);
									}
								}
							}
						}
						
						// "enterToPley" tells AudioPlayActivity whether the tapped item is the
						// current one; it is false whenever the audio service is not running.
						if(playInfo != null && historyInfo.getmVideoId() == playInfo.getmVideoId()){
							bundle.putBoolean("enterToPley", true);
						}else{
							bundle.putBoolean("enterToPley", false);
						}
						
					}else{
						bundle.putBoolean("enterToPley", false);
					}
					
					//开启播放器服务
					EventBus.getDefault().post(new TextHolder("startAudioPlayerService"));
					
					//缓存点击音频的界面数据
					cacheHistoryWindow(programList, position);
					
					intent.setClass(this, AudioPlayActivity.class);
					
					// The window starts up to three entries before the tap and spans at most 50.
					// Position 10 in a list of 100 gives start 7 and end 57; position 2 in a list
					// of 20 gives start 0 and end 20.
					int start = 0;
					int end = 0;
					if(position > 3){
						start = position - 3;
					}else{
						start = 0;
					}
					
					if(programList != null && programList.size() > 0){
						if((programList.size()) > 50+ start){
							end = 50+ start;
						}else{
							end = programList.size();
						}
					}else{
						end = 0;
					}
					
					bundle.putInt("startRequestPositionKey", end);
					// Read after cacheHistoryWindow, which has replaced app.playList whenever it
					// copied any entries.
					bundle.putInt("groupTotalNumKey", app.getPlayList().size());
					bundle.putSerializable("historySeriesDetailInfoKey", historyInfo);
					intent.putExtras(bundle);
					startActivity(intent);
				}
				overridePendingTransition(R.anim.translate_in_right,
						R.anim.translate_out_left);
			}
			
		}
	}

	
	/**
	 * Copies up to 50 non-null entries, starting three before position, into app.playList. It sets
	 * playPosition and groupPosition to min(position, 3), which is where the tapped entry lands
	 * when no nulls precede it; position 10 copies from index 7 and sets both to 3. An empty list,
	 * or one holding only nulls, leaves the application state as it was.
	 */
	private static void cacheHistoryWindow(List<VideoInfoData> items, int position){
		int groupIndex = 0; 
		int indexPosition = 0;
		
		if(position > 3){
			groupIndex = 3;
		}else{
			groupIndex = position;
		}
		
		if(position > 3){
			indexPosition = position - 3;
		}else{
			indexPosition = 0;
		}
		
		if(items != null && items.size() > 0){
			int len = 0;
			if(items.size() > 50+ indexPosition){
				len = 50+ indexPosition;
			}else{
				len = items.size();
			}
			
			List<VideoInfoData> data = new ArrayList<VideoInfoData>();
			for(int i = indexPosition; i < len; i++){
				VideoInfoData item = items.get(i);
				if(item != null){
					data.add(item);
				}
			}
			
			if(data.size() > 0){
				ChildrenApplication app = ChildrenApplication.getInstance();
				app.playPosition = groupIndex;
				app.groupPosition = groupIndex;
				app.playList = data;
				// The cached group map is discarded once it holds more than 100 entries.
				if(app.getPlayGroups() != null && app.getPlayGroups().size() > 100){
					app.playGroups = null;
				}
				
			}
		}
	}
	
	@Override
    protected void onResume() {
        super.onResume();
        // Umeng analytics tracks this page under the class name between onResume and onPause.
        MobclickAgent.onPageStart(TAG);
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(TAG);
        MobclickAgent.onPause(this);
    }

}
