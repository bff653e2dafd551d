/*
 * Lists the audio downloads recorded in the "AudioDownloads" table as a grid and lets the user
 * play, pause, resume or, in edit mode, delete them. onCreateView loads the records and drops
 * stale ones, then the adapter reports edit and pause taps back through the OnItemActionListener
 * callbacks. Each action keeps downloadList, the database row and the adapter in step, and
 * updateEmptyView shows the placeholder whenever the list is empty. A tap outside edit mode copies
 * a window of at most 50 entries into ChildrenApplication as the play list and opens
 * AudioPlayActivity.
 */
package com.belmenex.childrensapp.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;

import com.belmenex.childrensapp.ChildrenApplication;
import com.belmenex.childrensapp.R;
import com.belmenex.childrensapp.activity.AudioPlayActivity;
import com.belmenex.childrensapp.adapter.DownloadGridAdapter;
import com.belmenex.childrensapp.common.PathConstants;
import com.belmenex.childrensapp.datas.VideoInfoData;
import com.belmenex.childrensapp.db.DownloadDb;
import com.belmenex.childrensapp.service.ServiceUtil;
import com.belmenex.childrensapp.tools.ChildToast;
import com.belmenex.childrensapp.tools.PlayInfo;
import com.belmenex.childrensapp.tools.TextHolder;
import com.belmenex.childrensapp.util.DownloadUtils;
import com.belmenex.childrensapp.util.FileUtils;
import com.belmenex.childrensapp.util.NetworkUtils;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * PathConstants is implemented so that appPath can be used unqualified when building local file
 * paths.
 */
public class DownloadVideoFragment 
	extends Fragment 
	implements AdapterView.OnItemClickListener, DownloadGridAdapter.OnItemActionListener, PathConstants
{
	public static final String TAG = DownloadVideoFragment.class.getSimpleName();

	// UI
	public GridView gridView = null;
	private View rootView = null;
	public DownloadGridAdapter adapter = null;
	private ChildrenApplication app = null;
	private ChildToast toast = null;

	// 数据源
	public DownloadDb database = null;
	public List<VideoInfoData> downloadList = null;

	// 编辑模式
	public boolean editMode = false;

	// 点击是否可播放
	private boolean playEnabled = true;

	private LinearLayout emptyView = null;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) 
	{
		rootView = inflater.inflate(R.layout.fragment_download_video, container, false);

		app = ChildrenApplication.getInstance();
		toast = new ChildToast(getActivity()); 

		//建表
		database = new DownloadDb(getActivity(), "AudioDownloads");
		gridView = (GridView) rootView.findViewById(R.id.grid_common);
		List<VideoInfoData> tmpDownloadList = database.getAllData();
		downloadList = new ArrayList<VideoInfoData>();
		// A record with no local file is deleted when its program size is above zero and kept when
		// the size is zero, so only the first kind leaves the grid.
		if(tmpDownloadList.size() > 0){
			for(int i=0; i< tmpDownloadList.size(); i++){
				if(FileUtils.isFileExists(tmpDownloadList.get(i).getmFilePath())){
					downloadList.add(tmpDownloadList.get(i));
				}else{
					//如果已下载完成的本地文件不存在，则从数据库中删除
					if(tmpDownloadList.get(i).getmProgramSize() > 0){
						database.deleteDataById(tmpDownloadList.get(i).getmVideoId());
					}else{
						downloadList.add(tmpDownloadList.get(i));
					}
				}
			}
		}
		adapter = new DownloadGridAdapter(
				gridView,
				getActivity(), 
				downloadList, 
				false);
		gridView.setAdapter(adapter);
		gridView.setOnItemClickListener(this);
		// Routes the adapter's edit and pause callbacks to onEditClicked and onPauseToggled.
		adapter.itemListener = this;

		emptyView = (LinearLayout)rootView.findViewById(R.id.layout_noresult);
		// Must come after emptyView is looked up, because updateEmptyView dereferences it without
		// a null check.
		updateEmptyView();

		return rootView;
	}

	//设置编辑模式
	public final void setEditMode(boolean editMode)
	{
		// ensureAdapter runs first so the adapter exists before its editMode is set; while
		// editing, taps no longer start playback.
		this.editMode = editMode;
		ensureAdapter();
		this.playEnabled = !editMode;
		adapter.editMode = editMode;
		adapter.notifyDataSetChanged();
	}

	//设置空试图
	public final void updateEmptyView() 
	{
		// A null list is treated like an empty one and shows the placeholder.
		if(downloadList != null && downloadList.size() > 0){
			emptyView.setVisibility(View.GONE);			
		}else{
			emptyView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Builds an adapter only when none exists, using the current editMode, so repeated calls are
	 * harmless.
	 */
	public final void ensureAdapter() 
	{
		if(this.adapter == null){
			adapter = new DownloadGridAdapter(
					this.gridView,
					getActivity(), 
					this.downloadList, 
					editMode);
			gridView.setAdapter(adapter);
			updateEmptyView();
		}
	}

	//重写onEditClicked方法
	@Override
	public final void onEditClicked(VideoInfoData item, int position) 
	{
		// The position bound guards against stale taps after a removal; the row is deleted by the
		// id at that position, while the file name and download cancel use the passed item.
		if((item != null) && (downloadList.size()> position)){
			database.deleteDataById(downloadList.get(position).getmVideoId());
			downloadList.remove(position);
			//删除本地文件
			FileUtils.deleteFile(appPath + item.getmVideoName() + ".mp3");
			//取消下载任务
			DownloadUtils.cancelDownload(getActivity(), item);
			if(adapter != null){
				adapter.setData(downloadList);
			}
			//是否需要空视图
			updateEmptyView();
		} 
	}

	//重写onPauseToggled方法
	@Override
	public final void onPauseToggled(boolean isPause,VideoInfoData item) 
	{
		// Pausing persists the state and then pauses the task. Resuming happens only when the
		// mobile network check passes, and the stored state and progress are updated only if the
		// file already exists, but the download is resumed either way.
		if(item != null){
			if(isPause){
				//区分是下载的暂停还是删除的暂停
				updatePauseState(item, isPause);
				DownloadUtils.pauseDownload(getActivity(), item);
			}else{
				//判断网络是否允许
				if(NetworkUtils.checkMobileNetSwitch(getActivity())){
					if(FileUtils.isFileExists(item.getmFilePath())){
						//区分是下载的暂停还是删除的暂停
						updatePauseState(item, isPause);
						adapter.refreshProgress(item);
					}
					//恢复下载任务
					DownloadUtils.resumeDownload(getActivity(), item);
				}
			}

		}
	}

	/**
	 * Reloads downloadList from the database, marks the matching id as paused or running in both
	 * memory and the table (1 or 0), then rebinds the adapter. When no adapter exists it is
	 * rebuilt from the reload without applying the new state. An empty table returns before
	 * setData.
	 */
	public final void updatePauseState(VideoInfoData item, boolean isPause) {
		if(this.adapter == null) {
			downloadList = database.getAllData();
			adapter = new DownloadGridAdapter(
					this.gridView,
					getActivity(), 
					downloadList, 
					editMode);
			gridView.setAdapter(adapter);
		}else{
			if(item != null){
				downloadList = database.getAllData();
				if(downloadList != null && downloadList.size() > 0){
					for(int i=0; i<downloadList.size(); i++){
						if(downloadList.get(i).getmVideoId() == item.getmVideoId()){
							downloadList.get(i).setmIsPause(isPause);
							if(isPause){
								database.updateIsPauseById(1, item.getmVideoId());
							}else{
								database.updateIsPauseById(0, item.getmVideoId());
							}
							break;
						}
					}
				}else{
					return;
				}
				adapter.setData(downloadList);
			}else{
				return;
			}
		}
	}

	//重写onItemClick方法
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) 
	{
		// position indexes downloadList, which the adapter was given, so grid positions and list
		// indexes match.
		VideoInfoData playData = downloadList.get(position);
		if(FileUtils.isFileExists(downloadList.get(position).getmFilePath())){
			if (playEnabled) {
				// 处理音频与视频清单全局变量的值
				final Intent intent = new Intent();
				Bundle bundle = new Bundle();
				//如果播放服务开启
				if(ServiceUtil.isServiceRunning(getActivity(),
						"com.belmenex.childrensapp.service.AudioPlayerService")){
					//从特定位置播放
					VideoInfoData item = null;
					ChildrenApplication app = ChildrenApplication.getInstance();
					int playPosition = app.playPosition;
					int groupPosition = app.groupPosition;
					List<VideoInfoData> playList = app.getPlayList();
					Map<Integer, List<VideoInfoData>> playGroups =app.getPlayGroups(); 
					if(playList != null && playList.size()>playPosition){
						if(playList.get(playPosition).getmType() != 1){
							item = playList.get(playPosition);
						}else{
							if(playGroups != null 
									&& playGroups.containsKey(playList.get(playPosition).getmVideoId())){
								List<VideoInfoData> groupList = playGroups.get(playList.get(playPosition).getmVideoId());
								if(groupList != null && groupList.size()>groupPosition){
									item = groupList.get(groupPosition);
								}
							}
						}
					}
					if(item != null && playData.getmVideoId() == item.getmVideoId()){
						bundle.putBoolean("enterToPley", true);
					}else{
						bundle.putBoolean("enterToPley", false);
					}
				}else{
					//开启服务
					bundle.putBoolean("enterToPley", false);
				}
				// The service start is posted before cachePlayList replaces the shared list.
				EventBus.getDefault().post(new TextHolder("startAudioPlayerService"));
				// 播放释放正在播放
				cachePlayList(downloadList, position);
				intent.setClass(getActivity(), AudioPlayActivity.class);
				//设置播放传递参数
				List<VideoInfoData> playGroup = downloadList;
				int groupNum = 0;
				int tempPosition = 0;
				// Same window as cachePlayList: a tap at position 10 gives start 7 and end min(57,
				// size), so a 30-item list gives 30. groupNum is that exclusive end index.
				if(position>3){
					tempPosition = position-3;//向前缓存
				}else{
					tempPosition = 0;
				}
				if(playGroup != null && playGroup.size()>0){
					if(playGroup.size()>(tempPosition+50)){
						groupNum = (tempPosition+50);//向后缓存加云端5组数据
					}else{
						groupNum = playGroup.size();
					}
				}else{
					groupNum =0;
				}
				bundle.putInt("startRequestPositionKey", groupNum);
				// Read after cachePlayList, so this is the size of the new window and not of
				// downloadList.
				bundle.putInt("groupTotalNumKey", app.getPlayList().size());
				intent.putExtras(bundle);
				startActivity(intent);
			} 
		}else{
			toast.show(R.string.download_file_exist );
		}
	}

	//设置当前播放列表
	private static void cachePlayList(List<VideoInfoData> videoList, int position) 
	{
		//从当前位置向前最多取3条，总共最多取50条数据作为播放列表
		int playPosition = 0;
		int groupPosition = 0;
		int realPosition = position;
		int startRsquest = 0;
		if(position>3){
			realPosition = 3;//向前缓存
			startRsquest = position-3;
			playPosition = realPosition;
			groupPosition = realPosition;
		}else{
			playPosition = position;
			groupPosition = position;
			startRsquest = 0;
		}

		int endRequest = 0;
		if(videoList != null && videoList.size()>0){
			if(videoList.size()>(50+startRsquest)){
				endRequest=(startRsquest+50);//向后缓存加云端5组数据
			}else{
				endRequest = videoList.size();
			}
		}else{
			endRequest =0;
		}
		List<VideoInfoData> temPlayList = new ArrayList<VideoInfoData>();
		// Null entries are skipped, so each null before the tapped entry shifts it one slot lower
		// than playPosition assumes.
		for(int i=startRsquest; i<endRequest; i++){
			VideoInfoData video = videoList.get(i);
			if(video == null)
				continue;
			temPlayList.add(video);
		}
		if(temPlayList.size()>0){
			ChildrenApplication app = ChildrenApplication.getInstance();
			app.playPosition = playPosition;
			app.groupPosition = groupPosition;
			app.playList = temPlayList;
			//分组数据超过100组则清空
			if(app.getPlayGroups() != null &&
					app.getPlayGroups().size() > 100){
				app.playGroups = null;
			}
		}
	}

	//重写onHiddenChanged方法
	@Override
	public void onHiddenChanged(boolean hidden)
	{
		super.onHiddenChanged(hidden);
		// When the fragment is shown again, posts its edit mode so subscribers can sync their edit
		// controls.
		if(!hidden){
			EventBus.getDefault().post(new PlayInfo(this.editMode));
		}
	}

}
