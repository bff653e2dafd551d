/*
 * Lists the finished entries of the AudioDownloads download table and lets the user tick some of
 * them and copy them into the collection table of the album passed in the intent. Tick states live
 * in LocalAudioAdapter's static map keyed by list position, written both by onCheck for single
 * taps and by the select-all toggle, while selectedVideos holds the matching items. Save inserts
 * each selected item whose video id is not already present, updates the album's count in the Album
 * cache and closes the screen.
 */
package com.belmenex.childrensapp.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.belmenex.childrensapp.BaseStatusBarActivity;
import com.belmenex.childrensapp.R;
import com.belmenex.childrensapp.adapter.LocalAudioAdapter;
import com.belmenex.childrensapp.datas.AlbumInfoDatas;
import com.belmenex.childrensapp.datas.VideoInfoData;
import com.belmenex.childrensapp.db.AlbumInfoCache;
import com.belmenex.childrensapp.db.CollectionDb;
import com.belmenex.childrensapp.db.DownloadDb;
import com.belmenex.childrensapp.tools.ChildToast;
import com.belmenex.childrensapp.util.ScreenUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class AudioDownloadActivity extends BaseStatusBarActivity implements View.OnClickListener,LocalAudioAdapter.OnCheckListener{

	private static final String pageName = AudioDownloadActivity.class.getSimpleName();
	
	private ImageView backImage = null;
	private TextView selectAllText = null;
	private Button saveButton = null;
	private ChildToast toast = null;
	private ListView listView = null;
	private LocalAudioAdapter adapter = null;
	private LocalAudioAdapter.ViewHolder selectedHolder = null;
	/**
	 * Items currently ticked; the list is created on first use by select-all or by the first
	 * onCheck.
	 */
	private List<VideoInfoData> selectedVideos = null;
	private CollectionDb videoTable = null;
	private AlbumInfoDatas albumInfo = null;
	private DownloadDb downloadTable = null; 	//下载表
	private List<VideoInfoData> allVideos = null;	//视频集合
	private VideoInfoData currentVideo = null;
	private AlbumInfoCache albumTable = null;
	/**
	 * Holds only downloads with mIsFinish equal to 1; positions in this list match the adapter
	 * rows and the check-state keys.
	 */
	private List<VideoInfoData> finishedVideos = null;
	/**
	 * Tracks the select-all toggle; onCheck clears it whenever fewer than all items are ticked.
	 */
	private boolean allSelected = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_audio_download);
		
		toast = new ChildToast(this);
		
		albumInfo = (AlbumInfoDatas) getIntent().getSerializableExtra("initAlbumListData");
		// The intent must carry initAlbumListData, because its table name is read straight away.
		videoTable = new CollectionDb(this, albumInfo.getTableName());
		downloadTable = new DownloadDb(this, "AudioDownloads");
		allVideos = downloadTable.getAllData();
		finishedVideos = new ArrayList<VideoInfoData>();
		for(int i=0; i<allVideos.size(); i++){
			if(allVideos.get(i).getmIsFinish() == 1){
				finishedVideos.add(allVideos.get(i));
			}
		}
		if(albumTable == null){
			albumTable = new AlbumInfoCache(this, "Album");
		}
		backImage = (ImageView) findViewById(R.id.img_back);
		selectAllText = (TextView) findViewById(R.id.select_all);
		saveButton = (Button) findViewById(R.id.btn_save);
		listView = (ListView) findViewById(R.id.local_audio_list);
		adapter = new LocalAudioAdapter(getApplicationContext(), finishedVideos);
		listView.setAdapter(adapter);
		
		int topHeight = ScreenUtil.getStatusBarHeight(this);
		LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		param.setMargins(30, topHeight, 0, 0);
		backImage.setLayoutParams(param);
		
		backImage.setOnClickListener(this);
		selectAllText.setOnClickListener(this);
		saveButton.setOnClickListener(this);
		
		// The adapter reports each checkbox change through onCheck.
		adapter.listener = this;
		
		// Result code 4 is set before any user action, so the caller receives 4 whether the screen
		// closes by the back image, by save or by the system back key.
		setResult(4,new Intent());
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.img_back:
				finish();
				break;
			case R.id.select_all:
				//选择所有点击事件
				if(selectedVideos == null){
					selectedVideos = new ArrayList<VideoInfoData>();
				}
				// The list is emptied first so that each toggle rebuilds it from scratch: checking
				// all adds every finished item, and unchecking all leaves it empty.
				if(selectedVideos != null){
					selectedVideos.clear();
				}
				if(finishedVideos != null && finishedVideos.size() > 0){
					if (allSelected) {
						for(int i=0; i<finishedVideos.size(); i++){
							LocalAudioAdapter.getCheckStates().put(i, false);
							selectAllText.setText("全选");
							allSelected = false;
						}
					}else{
						for(int i=0; i<finishedVideos.size(); i++){
							LocalAudioAdapter.getCheckStates().put(i, true);
							selectedVideos.add(finishedVideos.get(i));
							selectAllText.setText("全不选");
							 allSelected = true;
						}
					}
					adapter.notifyDataSetChanged();
				}
				break;
			case R.id.btn_save:
				//保存点击事件
				if(selectedVideos != null && selectedVideos.size() > 0){
					// Each item is matched by video id, so an item already in the collection gets
					// the exists toast and is not inserted a second time; one toast is shown per
					// item.
					for(int i=0; i<selectedVideos.size(); i++){
						currentVideo = selectedVideos.get(i);
						if(videoTable.isExistById(currentVideo.getmVideoId())){
							toast.show(getResources().getString(R.string.program_exits));
						}else{
							videoTable.insertDatas(currentVideo);
							toast.show(getResources().getString(R.string.save_success));
						}
					}
					// Tick states are reset before closing, and the album's stored count is then
					// set to the collection table's total after the inserts.
					adapter.initCheckStates();
					adapter.notifyDataSetChanged();
					albumTable.updateAlbumNumber(videoTable.getTotalCount(),albumInfo.getTableName());
					finish();
				}else{
					toast.show(getResources().getString(R.string.no_select_audio));
				}
				break;
			default:
				break;
		}
	}

	/**
	 * The tapped row's holder supplies the new checkbox state, which is written into the shared
	 * map and then applied to selectedVideos.
	 */
	@Override
	public void onCheck(View v, int position,VideoInfoData videoInfo) {
		selectedHolder = (LocalAudioAdapter.ViewHolder) v.getTag();
		LocalAudioAdapter.getCheckStates().put(position, selectedHolder.checkBox.isChecked());
		if(selectedVideos == null){
			selectedVideos = new ArrayList<VideoInfoData>();
		}
		if (selectedHolder.checkBox.isChecked()) {
			selectedVideos.add(videoInfo);
		} else {
			if(selectedVideos.contains(videoInfo)){
				selectedVideos.remove(videoInfo);
			}
		}
		// Any count below the total means not everything is ticked, so the toggle label goes back
		// to select-all and the next toggle checks all items.
		if (selectedVideos.size() < finishedVideos.size()) {
			selectAllText.setText(getResources().getString(R.string.selector_all));
			allSelected = false;
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(pageName);
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(pageName);
		MobclickAgent.onPause(this);
	}
	
}
