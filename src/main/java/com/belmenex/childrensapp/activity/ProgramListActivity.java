/*
 * Shows a pull-to-refresh grid of the programs in one category taken from the launching intent,
 * fetching 18 items per request through VolleyRequest. Each reply comes back on the
 * MessageHandler, is merged into programList by parseProgramResult, and is pushed to the adapter
 * by updateAdapter. Tapping an item routes by media type: a video stops audio and opens
 * VideoPlayActivity, an album opens PayCompilationActivity, and a single track caches a window of
 * items into ChildrenApplication's play list before opening AudioPlayActivity. An edit mode lets
 * the user tick programs and send them to AddAlbumActivity once a network and a login are present.
 * The activity binds to AudioPlayerService and, through a reply Messenger, keeps the VolumeView
 * play state current.
 */
package com.belmenex.childrensapp.activity;

import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belmenex.childrensapp.BaseStatusBarActivity;
import com.belmenex.childrensapp.ChildrenApplication;
import com.belmenex.childrensapp.R;
import com.belmenex.childrensapp.adapter.ProgramGridAdapter;
import com.belmenex.childrensapp.common.PathConstants;
import com.belmenex.childrensapp.datas.CategoryDatas;
import com.belmenex.childrensapp.datas.Charge;
import com.belmenex.childrensapp.datas.HomeMenuDatas;
import com.belmenex.childrensapp.datas.ProgramDatas;
import com.belmenex.childrensapp.datas.ProgramList;
import com.belmenex.childrensapp.datas.VideoInfoData;
import com.belmenex.childrensapp.fragment.CartoonFragment;
import com.belmenex.childrensapp.fragment.CyclopediaFragment;
import com.belmenex.childrensapp.fragment.SongFragment;
import com.belmenex.childrensapp.fragment.StoryFragment;
import com.belmenex.childrensapp.request.RequestConfig;
import com.belmenex.childrensapp.request.ResponseParser;
import com.belmenex.childrensapp.request.VolleyRequest;
import com.belmenex.childrensapp.service.AudioPlayerService;
import com.belmenex.childrensapp.service.ServiceUtil;
import com.belmenex.childrensapp.tools.ChildToast;
import com.belmenex.childrensapp.tools.TextHolder;
import com.belmenex.childrensapp.uistytle.GoTopImage;
import com.belmenex.childrensapp.uistytle.VolumeView;
import com.belmenex.childrensapp.util.CommonUtils;
import com.belmenex.childrensapp.util.MessageHandler;
import com.belmenex.childrensapp.util.NetworkUtils;
import com.belmenex.childrensapp.util.PreferenceUtil;
import com.belmenex.childrensapp.util.ScreenUtil;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.umeng.analytics.MobclickAgent;

import de.greenrobot.event.EventBus;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Implements its own click, item-click and refresh listeners, so onCreate registers this activity
 * itself on the grid and the buttons.
 */
public class ProgramListActivity extends BaseStatusBarActivity implements
		View.OnClickListener, AdapterView.OnItemClickListener, PathConstants,
		PullToRefreshBase.OnRefreshListener<GridView> {

	/**
	 * TAG
	 */
	private static final String TAG = ProgramListActivity.class.getSimpleName();

	/**
	 * Server total as first reported, not reduced by startNum; it is handed to AudioPlayActivity
	 * under "groupTotalNumKey".
	 */
	private int groupTotalNum = 0;
	private ChildrenApplication application = null;
	private HomeMenuDatas homeMenu = null;
	private RelativeLayout titleLayout = null;
	private TextView titleTextView = null;
	private ImageView backImageView = null;
	private ImageView addAlbumImage = null;
	private TextView addTextView = null;
	private VolumeView volumeView = null;
	private RelativeLayout programListLayout = null;
	private PullToRefreshGridView refreshGridView = null;
	private ProgramGridAdapter adapter = null;
	private List<ProgramList> programList = null;
	private String parentTypeKey = null;
	private CategoryDatas categoryDatas = null;
	private VolleyRequest volleyRequest = null;
	private ChildToast toast = null;
	/**
	 * Set once from the first non-empty page minus startNum, so it counts items from the start
	 * offset onward; an empty page resets it to the loaded size.
	 */
	private int totalNum = 0; // 列表总数量
	/**
	 * Comes from the "programStartNum" extra and is added to every request start and to the
	 * position handed to the audio player.
	 */
	private int startNum = 0; // 开始请求的位置
	private GoTopImage gotoTopImage = null; // 返回顶部
	private ScreenUtil goToTopHelper = null;
	/**
	 * One-based index one past the last visible cell; above 999 it is divided by 1000 to build the
	 * "k" label.
	 */
	private int lastVisiblePosition = 0;
	private String positionText = null;
	private String totalText = null;
	/**
	 * Used by onItemClick to ignore taps that come within 400 ms of the previous accepted one.
	 */
	private long lastClickTime = 0;
	/**
	 * 1 for cyclopedia, 2 for story, 3 for song, 4 for cartoon, matched by home menu name in
	 * onCreate; it stays 0 when nothing matches and is passed to the adapter.
	 */
	private int categoryType = 0;

	/**
	 * Stays null until the first checkbox change after edit mode is entered; entering edit mode
	 * resets it to null.
	 */
	List<ProgramList> selectedPrograms = null;
	/**
	 * While true, item taps are ignored and the adapter shows checkboxes.
	 */
	private boolean editMode = false;

	private MessageHandler handler = null;
	private Messenger serviceMessenger = null;
	/**
	 * Holds the result of the last bindService call, so unbindService runs only when a binding was
	 * made.
	 */
	private boolean serviceBound = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_program_list);
		
		// Created before any request is configured, so that replies with what 7 reach
		// handlerCallback.
		handler = new MessageHandler(handlerCallback);

		application = ChildrenApplication.getInstance();

		toast = new ChildToast(this);

		volleyRequest = new VolleyRequest(getApplicationContext());

		parentTypeKey = getIntent().getStringExtra("parentTypeKey");
		categoryDatas = (CategoryDatas) getIntent().getSerializableExtra(
				"PragramListKey");
		
		startNum = getIntent().getIntExtra("programStartNum", 0);
		homeMenu = (HomeMenuDatas) getIntent().getSerializableExtra(
				"homeIndex");
		
		programList = new ArrayList<ProgramList>();

		// Names are compared against localized string resources, so the mapping follows the
		// strings of the current locale.
		if (homeMenu != null) {
			if (getResources().getString(R.string.story).equals(
					homeMenu.getmName())) {
				categoryType = 2;
			} else if (getResources().getString(R.string.song).equals(
					homeMenu.getmName())) {
				categoryType = 3;
			} else if (getResources().getString(R.string.cartoon).equals(
					homeMenu.getmName())) {
				categoryType = 4;
			} else if (getResources().getString(R.string.cyclopedia).equals(
					homeMenu.getmName())) {
				categoryType = 1;
			}
		}

		goToTopHelper = new ScreenUtil();

		titleLayout = (RelativeLayout) findViewById(R.id.title_layout);
		gotoTopImage = (GoTopImage) this.findViewById(R.id.goto_top);
		titleTextView = (TextView) findViewById(R.id.title_textView);
		backImageView = (ImageView) findViewById(R.id.back_imageView);
		volumeView = (VolumeView) findViewById(R.id.play_imageView);
		
		addTextView = (TextView)this.findViewById(R.id.add_textview);
		addAlbumImage = (ImageView)findViewById(R.id.add_album);
		// 动画分类下不显示添加专辑
		if(homeMenu.getmName().equals(getResources().getString(R.string.cartoon))){
			addAlbumImage.setVisibility(View.INVISIBLE);
		}
		programListLayout = (RelativeLayout) findViewById(R.id.activity_program_list);
		refreshGridView = (PullToRefreshGridView) findViewById(R.id.category_refresh_gridView);

		adapter = new ProgramGridAdapter(this.getApplicationContext(),
				programList, categoryType);

		refreshGridView.setAdapter(adapter);

		// Replaces the title bar's layout params with wrap-content params whose top margin equals
		// the status bar height, which places the bar below the status bar.
		int status_height = ScreenUtil.getStatusBarHeight(this);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		params.setMargins(0, status_height, 0, 0);
		titleLayout.setLayoutParams(params);

		if (categoryDatas != null) {
			titleTextView.setText(categoryDatas.getName());
		}

		// The background follows the fragment tag that opened this screen, and song reuses the
		// story image; an unmatched key leaves 0, and setBackgroundResource(0) removes the
		// background.
		if (parentTypeKey != null && !TextUtils.isEmpty(parentTypeKey)) {
			int layoutbgId = 0;
			if (parentTypeKey.equals(StoryFragment.TAG)) {
				layoutbgId = R.mipmap.bg_story;
			} else if (parentTypeKey.equals(CartoonFragment.TAG)) {
				layoutbgId = R.mipmap.bg_cartoon;
			} else if (parentTypeKey.equals(SongFragment.TAG)) {
				layoutbgId = R.mipmap.bg_story;
			} else if (parentTypeKey.equals(CyclopediaFragment.TAG)) {
				layoutbgId = R.mipmap.bg_baike;
			}

			programListLayout.setBackgroundResource(layoutbgId);
		}
		refreshGridView.setOnItemClickListener(this);
		refreshGridView.setOnRefreshListener(this);
		backImageView.setOnClickListener(this);
		gotoTopImage.setOnClickListener(this);
		volumeView.setOnClickListener(this);

		addAlbumImage.setOnClickListener(this);
		addTextView.setOnClickListener(this);
		// 请求分类下的节目列表
		this.requestProgramList();
		/**
		 * 音频播放服务是否在运行
		 */
		if (ServiceUtil.isServiceRunning(this,
				"com.belmenex.childrensapp.service.AudioPlayerService")) {
			bindAudioService();
		} else {
			volumeView.setPlaying(false);
			volumeView.setVisibility(View.VISIBLE);
		}
	}

	private Handler.Callback handlerCallback = new Handler.Callback() {

		@Override
		public final boolean handleMessage(Message msg) {
			// Only what 7 is acted on; every message is still reported as handled by returning
			// true.
			switch (msg.what) {
			case 7: {
				// The pull indicator is stopped before parsing, so it ends even when the reply
				// adds nothing.
				refreshGridView.onRefreshComplete();
				RequestConfig config = (RequestConfig) msg.obj;
				boolean needUpdate = parseProgramResult(
						ProgramListActivity.this, config);
				// Scrolling to one past the last visible cell brings the newly appended page into
				// view.
				if (needUpdate) {
					updateAdapter(ProgramListActivity.this);
					((GridView) refreshGridView.getRefreshableView())
							.smoothScrollToPosition(((GridView) refreshGridView
									.getRefreshableView())
									.getLastVisiblePosition() + 1);
				}
				break;
			}
			}
			return true;
		}
	};

	private static void updateAdapter(ProgramListActivity mActivity) {

		// With fewer than 13 items in total the go-to-top control is hidden.
		if (mActivity.totalNum < 13) {
			mActivity.gotoTopImage.setVisibility(View.GONE);
		}
		// The adapter normally exists from onCreate, so this usually just hands the same list back
		// through setData.
		if (mActivity.adapter == null) {
			mActivity.adapter = new ProgramGridAdapter(mActivity
					.getApplicationContext(), mActivity.programList,
					mActivity.categoryType);
			mActivity.refreshGridView.setAdapter(mActivity.adapter);
		} else {
			mActivity.adapter.setData(mActivity.programList);
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {

		// While a finger is down or moving, the control shows a page-number background with
		// "position/total" text; on release it returns to the top icon and the text is hidden.
		if (gotoTopImage != null) {
			if (ev.getAction() == MotionEvent.ACTION_DOWN
					|| ev.getAction() == MotionEvent.ACTION_MOVE) {
				gotoTopImage.setImgResourse(R.mipmap.pagenumber_bg);
				if (refreshGridView != null) {
					lastVisiblePosition = ((GridView) refreshGridView
							.getRefreshableView()).getLastVisiblePosition() + 1;
					View curView = ((GridView) refreshGridView
							.getRefreshableView()).getChildAt(0); // 列表顶部与这个布局窗口顶部的距离
					// Scroll offset is estimated as first visible position times the first child's
					// height plus the part of that child scrolled off; e.g. position 20, height
					// 180, top -40 gives 3640, which is at least 3500, so the control shows.
					int y = 0;
					if (curView == null) {
						y = 0;
					} else {
						// 第一个显示的item
						int firstPosition = ((GridView) refreshGridView
								.getRefreshableView())
								.getFirstVisiblePosition();
						y = -curView.getTop(); // 显示拉上去的部分
						y = firstPosition * curView.getHeight() + y;
					}

					if (y >= 3500) {
						gotoTopImage.setVisibility(View.VISIBLE);
					} else {
						gotoTopImage.setVisibility(View.GONE);
					}
				}

				// Example: 1500 becomes 1 and is shown as "1k"; the field is overwritten, and the
				// next touch event recomputes it.
				if (lastVisiblePosition <= 999) {
					positionText = String.valueOf(lastVisiblePosition);
				} else {
					lastVisiblePosition /= 1000;
					positionText = String.valueOf(lastVisiblePosition)
							+ "k";
				}

				if (totalNum <= 999) {
					totalText = String.valueOf(totalNum);
				} else {
					totalText = String.valueOf(totalNum / 1000) + "k";
				}

				gotoTopImage.setText1(positionText);
				gotoTopImage.setText2(totalText);
			} else if (ev.getAction() == MotionEvent.ACTION_UP) {
				gotoTopImage.setImgResourse(R.mipmap.icon_top);
				gotoTopImage.hideTexts();
			}
		}
		// Always forwards the event, so the grid keeps scrolling normally.
		return super.dispatchTouchEvent(ev);
	}

	/**
	 * 启动,绑定音频播放服务
	 */
	private void bindAudioService() {
		// BIND_AUTO_CREATE creates the service if needed; several paths call this, and each call
		// overwrites serviceBound.
		Intent intentService = new Intent(this, AudioPlayerService.class);
		serviceBound = bindService(intentService, serviceConnection,
				BIND_AUTO_CREATE);
	}

	/**
	 * 请求节目列表
	 */
	private void requestProgramList() {

		// Nothing is requested when the category has no list URL.
		if (categoryDatas != null
				&& categoryDatas.getProgramListUrl() != null
				&& !TextUtils.isEmpty(categoryDatas.getProgramListUrl())) {
			// The next page starts after the items already loaded; e.g. startNum 10 with 36 loaded
			// requests from 46.
			int start = 0;
			if (programList == null) {
				start = startNum;
			} else {
				start = programList.size() + startNum;
			}
			final int ENDNUM = 18;
			// Any % in the base URL is doubled so that String.format keeps it literal; the first
			// format argument writes "%s" back into the usertoken slot, so the resulting URL still
			// carries that placeholder.
			String params = CommonUtils.appendUrlParam(
					categoryDatas.getProgramListUrl().replace("%", "%%"),
					"usertoken=%1$s&start=%2$d&total=%3$d&type=AndroidMobile");
			String url = String.format(params, "%s", start, ENDNUM);

			// Tagged with TAG so the back button, onStop and onDestroy can cancel it; the reply
			// arrives as what 7 on handler.
			volleyRequest
					.configure(handler, 7, url, TAG);
			volleyRequest.execute();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Proceeds only when NetworkUtils.checkMobileNetSwitch returns true for this context.
		if (NetworkUtils.checkMobileNetSwitch(this)) {
			final long curTime = System.currentTimeMillis();
			// Accepts a tap only if more than 400 ms have passed since the last accepted one and
			// edit mode is off.
			if ((curTime - lastClickTime) > 400L
					&& !editMode) {
				this.lastClickTime = curTime;
				List<ProgramList> curProgramList = programList;
				ProgramList program = programList.get(position);
				if (curProgramList != null
						&& (curProgramList != null && curProgramList.size() >= position)) {
					Intent intent = new Intent();
					Bundle bundle = new Bundle();
					// Before a video starts, the audio service is told through EventBus to stop,
					// and this activity drops its binding to it.
					if (program.getMediaType() == 0) {// 视频

						if (ServiceUtil
								.isServiceRunning(this,
										"com.belmenex.childrensapp.service.AudioPlayerService")) {
							EventBus.getDefault().post(
									new TextHolder(
											"stopAudioPlayerService"));
							if (serviceBound) {
								unbindService(serviceConnection);
								serviceBound = false;
							}
						}
						VideoInfoData video = toVideoInfo(program);
						intent.setClass(this, VideoPlayActivity.class);
						/** 视频播放页面 */
						bundle.putSerializable("videoInfoKey", video);
						intent.putExtras(bundle);
						this.startActivity(intent);
					} else if (program.getMediaType() == 1) { // 音频

						// An album is converted and opened in PayCompilationActivity, with the
						// category name passed as "initTypeKey".
						if (program.getType() == 1) { // 专辑

							/** 绑定音频播放服务 */
							bindAudioService();
							ProgramList curProgram = curProgramList.get(position);
							VideoInfoData audio = toVideoInfo(curProgram);

							intent.setClass(this, PayCompilationActivity.class);
							/** 播放页面 */
							bundle.putSerializable("audioInfoKey",
									audio);
							intent.putExtra("initTypeKey",
									categoryDatas.getName());
							intent.putExtras(bundle);
							this.startActivity(intent);
						} else if (program.getType() == 2) {// 单曲
							// "enterToPley" becomes true only when the service is running and the
							// item now playing has the tapped program's id. That item is
							// playList[playPosition], or, when that entry is an album (type 1),
							// the entry at groupPosition in playGroups under the album's id.
							if (ServiceUtil
									.isServiceRunning(this,
											"com.belmenex.childrensapp.service.AudioPlayerService")) {
								ChildrenApplication app = ChildrenApplication
										.getInstance();
								int playPos = app.playPosition;
								int groupPos = app.groupPosition;
								List<VideoInfoData> audios = app.getPlayList();
								VideoInfoData curVideo = null;
								if (audios != null && audios.size() > playPos) { // 如果此播放列表不为空并且包含此播放位置

									if (audios.get(playPos).getmType() == 1) {// 专辑
										Map<Integer, List<VideoInfoData>> groupMap = app
												.getPlayGroups();
										if (groupMap != null
												&& groupMap
														.containsKey(audios
																.get(playPos)
																.getmVideoId())) {
											List<VideoInfoData> groups = groupMap.get(audios.get(
													playPos).getmVideoId());
											if (groups != null
													&& groups.size() > groupPos) {
												curVideo = groups.get(groupPos);
											}
										}

									} else {// 单曲
										curVideo = audios.get(playPos);
									}
								}
								if (curVideo != null) {

									if (program.getId() == curVideo
											.getmVideoId()) {
										bundle.putBoolean(
												"enterToPley",
												true);
									} else {
										bundle.putBoolean(
												"enterToPley",
												false);
									}
								} else {
									bundle.putBoolean(
											"enterToPley", false);
								}
							} else {
								bundle.putBoolean("enterToPley",
										false);
							}

							/** 绑定音频播放服务 */
							bindAudioService();
							// The start event is posted before cacheVideoList replaces the
							// application's play list and positions with a window around the tap.
							EventBus.getDefault().post(
									new TextHolder(
											"startAudioPlayerService"));
							this.cacheVideoList(curProgramList, position);
							intent.setClass(this, AudioPlayActivity.class);
							/** 播放页面 */
							bundle.putSerializable(
									"programListInfoKey",
									categoryDatas);
							// Repeats cacheVideoList's window to find where the player should
							// continue fetching; e.g. tap 12 with 40 loaded and startNum 0 gives
							// startPos 7, endPos 37 and requestPos 37.
							int startPos = 0;
							if (position > 5) {
								startPos = position - 5;
							}
							int endPos = 0;
							int requestPos = 0;
							if (curProgramList != null
									&& curProgramList.size() > 0) {
								if (curProgramList.size() > startPos + 30) {
									endPos = startPos + 30;
								} else {
									endPos = curProgramList.size();
								}
								requestPos = endPos + startNum;
							} else {
								requestPos = startNum;
							}

							bundle.putInt("startRequestPositionKey",
									requestPos); // 请求重新播放列表的位置
							bundle.putInt("groupTotalNumKey", groupTotalNum);
							intent.putExtras(bundle);
							this.startActivity(intent);
						}
					}
					// The slide transition is applied whenever the list check passes, after
					// whichever branch ran.
					overridePendingTransition(R.anim.translate_in_right,
							R.anim.translate_out_left);

				}
			}
		}
	}

	@Override
	public final void onRefresh(PullToRefreshBase refreshView) {
		// Another page is requested while the loaded count does not exceed totalNum; before the
		// first reply both are 0, so the first pull also requests.
		if ((programList) != null && programList.size() <= totalNum) {
			this.requestProgramList();
		} else {

			refreshGridView.onRefreshComplete();
		}
	}

	/***
	 * 缓存播放列表
	 * 
	 * @param oriList
	 * @param clickPos
	 *            点击的位置
	 */
	private void cacheVideoList(List<ProgramList> oriList, int clickPos) {
		// The window starts up to 5 items before the tap and holds at most 30, and curPos is the
		// tapped item's index inside it. For example, a tap at 12 gives startPos 7 and curPos 5,
		// while a tap at 3 gives startPos 0 and curPos 3.
		final int CACHE_NUM = 30;
		final int BEFORE_ITEM = 5;// 点击位置前面的列表数量
		int curPos = clickPos;// 从头开始读取点击位置清单

		if (clickPos > BEFORE_ITEM) {// >5

			curPos = BEFORE_ITEM; // 从头开始读取5
		}
		// 起始位置
		int startPos = 0;
		if (clickPos > BEFORE_ITEM) {
			startPos = clickPos - BEFORE_ITEM;
		}
		// 最终结束位置
		int endPos = 0;
		if (oriList != null && oriList.size() > 0) {
			if (oriList.size() > startPos + CACHE_NUM) {
				endPos = startPos + CACHE_NUM;
			} else {
				endPos = oriList.size();
			}
			// 缓存播放数据
			List<VideoInfoData> videoList = new ArrayList<VideoInfoData>();
			for (int i = startPos; i < endPos; i++) {
				VideoInfoData video = toVideoInfo(oriList.get(i));
				if (video != null) {
					videoList.add(video);
				}
			}

			// Application state is replaced only when the window produced at least one item, and
			// both playPosition and groupPosition are set to curPos.
			if (videoList.size() > 0) {
				/** 保存播放位置 */
				ChildrenApplication mApplication = ChildrenApplication
						.getInstance();
				mApplication.playPosition = curPos;
				mApplication.groupPosition = curPos;
				/** 保存播放列表 */
				mApplication.playList = videoList;
				// Cached album groups are dropped once they hold more than 100 entries.
				int defaultSize = 100;
				if (mApplication.getPlayGroups() != null
						&& mApplication.getPlayGroups().size() > defaultSize) {
					mApplication.playGroups = null;
				}
			}
		}
	}

	/**
	 * 将节目ProgramList转成视频播放页和音频播放页能够使用的 VideoInfoData
	 * 
	 * @param program
	 * @return
	 */
	private VideoInfoData toVideoInfo(ProgramList program) {
		// Returns null for a null program; the parent comes from homeMenu, and price fields come
		// only from the first Charge entry.
		VideoInfoData video = null;
		if (program != null) {
			video = new VideoInfoData();// 视频信息对象

			video.setmParentId(homeMenu.getmId());
			video.setmParentName(homeMenu.getmName());

			video.setmVideoId(program.getId());
			video.setmVideoName(program.getName());
			video.setmType(program.getType());
			video.setmMediaType(program.getMediaType());
			video.setmImageUrl(program.getImageUrl());
			video.setmPlayReserve(program.getPlayReserve());
			video.setmPlayReserverUrl(program.getPlayReserverUrl());
			video.setmProgramListUrl(program.getProgramListUrl());
			video.setmDetailUrl(program.getDetailUrl());
			video.setmDuration(program.getDuration());
			video.setmTerminalStateUrl(program.getTerminalStateUrl());

			video.setmPlayCount(program.getPlaycount());
			if (program.getCharge() != null && program.getCharge().size() > 0) {
				video.setmFree(((Charge) program.getCharge().get(0)).getFree());
				video.setmProductid(((Charge) program.getCharge().get(0)).getProductid());

				video.setmProductprice(((Charge) program.getCharge().get(0))
						.getProductprice());
			}

			// A single track gets compilation id -1 and an empty name, while an album uses its own
			// id and name.
			if (program.getType() == 2) {// 单曲
				video.setmCompilationId(-1);
				video.setmCompilationName("");
			} else {// 如果是专辑

				video.setmCompilationId(program.getId());
				video.setmCompilationName(program.getName());
			}
			video.setmCompilationImage(program.getImageUrl());
		}

		return video;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Ends any pull indicator and cancels pending requests before the activity closes.
		case R.id.back_imageView: // 返回
			// 跳转到分类页
			if (refreshGridView != null) {
				refreshGridView.onRefreshComplete();
			}
			volleyRequest.cancel(TAG);
			this.finish();
			break;
		case R.id.add_album:// 添加节目进入专辑

			// Edit mode is entered only when items are loaded; it swaps the add icon for the
			// confirm text and installs a checkbox listener.
			if (programList != null && programList.size() > 0) {
				this.editMode = true;
				selectedPrograms = null;
				addAlbumImage.setVisibility(View.INVISIBLE);
				addTextView.setVisibility(View.VISIBLE);
				adapter.setEditMode(true);
				adapter.notifyDataSetChanged();
				adapter.listener = new ProgramGridAdapter.OnCheckBoxClickListener() {

					@Override
					public void onCheckClick(CheckBox checkBox, int position,
							ProgramList program) {

						// Checked state goes into the adapter's shared map by grid position, while
						// the program itself is added on check or removed on uncheck.
						ProgramGridAdapter.getCheckedStates().put(position,
								checkBox.isChecked());

						if (selectedPrograms == null) {
							selectedPrograms = new ArrayList<ProgramList>();
						}
						if (checkBox.isChecked()) {// 如果选中
							selectedPrograms.add(program);
						} else {
							if (selectedPrograms.contains(program)) { // 如果包含
								selectedPrograms.remove(program);
							}
						}

					}
				};

				toast.show(getResources().getString(R.string.add_single_program));
			}
			break;
		// Opens the player only when the application already holds a non-empty play list;
		// "enterToPley" tells it whether the service is running.
		case R.id.play_imageView: // 播放
		{
			// 如果播放列表不为空,则跳转到播放页,否则提示用户到添加节目里面去
			if (application.getPlayList() != null
					&& application.getPlayList().size() > 0) {
				Intent audioIntent = new Intent(this, AudioPlayActivity.class);
				if (!ServiceUtil
						.isServiceRunning(this,
								"com.belmenex.childrensapp.service.AudioPlayerService")) {
					audioIntent.putExtra("enterToPley", false);
				} else {
					audioIntent.putExtra("enterToPley", true);
				}

				EventBus.getDefault().post(new TextHolder("startAudioPlayerService"));
				/** 绑定音频播放服务 */
				bindAudioService();
				this.startActivity(audioIntent);
			} else {
				toast.show(getResources().getString(R.string.empty_playlist));
			}
		}
			break;
		case R.id.add_textview:// 添加专辑
		{
			// The UI leaves edit mode before addSelectedAlbums runs, so it resets even when the
			// network or login check stops the hand-off; the selection is kept until edit mode is
			// entered again.
			this.editMode = false;

			// 将之前的选择的专辑转入新建专辑
			addTextView.setVisibility(View.INVISIBLE);
			addAlbumImage.setVisibility(View.VISIBLE);
			addAlbumImage.setImageResource(R.mipmap.icon_add_album);
			adapter.setEditMode(false);
			adapter.notifyDataSetChanged();
			addSelectedAlbums();
		}
			break;

		case R.id.goto_top:
			((GridView) refreshGridView.getRefreshableView())
					.smoothScrollToPosition(0);
			gotoTopImage.setImgResourse(R.mipmap.icon_top2);
			goToTopHelper.animateGoTop(this, gotoTopImage);

			break;

		default:
			break;
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Cancelling here means a page reply cannot arrive while the activity is stopped; loading
		// resumes only on the next pull.
		volleyRequest.cancel(TAG);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// 释放消息处理器
		if (handler != null) {
			handler.release();
			handler = null;
		}
		volleyRequest.cancel(TAG);
		/** 如果播放服务存在 */
		if (ServiceUtil.isServiceRunning(this,
				"com.belmenex.childrensapp.service.AudioPlayerService")
				&& serviceBound) {
			unbindService(serviceConnection);
			serviceBound = false;
		}
	}

	/**
	 * 处理返回键
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// 标识系统已经消费该事件
		boolean flag = true;
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:

			// Back closes the activity directly and reports the key as consumed; request
			// cancelling is left to onStop and onDestroy.
			finish();

			break;

		default:
			flag = super.onKeyDown(keyCode, event);
			break;
		}
		return flag;
	}

	/**
	 * 添加选择好的专辑,跳转到新建专辑页面
	 */
	private void addSelectedAlbums() {

		// Needs a network connection and a "loginWay" preference other than 1, where the default
		// of 1 leads to the login screen.
		boolean isOkToAddAlbum = false;
		if (NetworkUtils.isNetworkConnected(this)) {

			if (PreferenceUtil.getInt(this, "loginWay", 1) == 1) {

				// 如果用户没有登陆,则跳转到登陆页面
				CommonUtils.navigateToLogin(this, this);

			} else {
				isOkToAddAlbum = true;
			}
		} else {
			toast.show(getResources().getString(R.string.network_invalid));
		}
		if (isOkToAddAlbum) {
			if (selectedPrograms != null && selectedPrograms.size() > 0) {
				// Each selected program is converted and passed as one list under "audioInfoKey",
				// with "fromCompilation" set to true.
				List<VideoInfoData> selectedPrograms2 = new ArrayList<VideoInfoData>();

				for (int i = 0; i < selectedPrograms.size(); i++) {
					VideoInfoData selectedProgram = toVideoInfo(selectedPrograms
							.get(i));
					selectedPrograms2.add(selectedProgram);
				}

				Intent intent = new Intent(this, AddAlbumActivity.class);
				Bundle bundle = new Bundle();
				intent.putExtra("fromCompilation", true);
				bundle.putSerializable("audioInfoKey",
						(Serializable) selectedPrograms2);
				intent.putExtras(bundle);
				startActivity(intent);
			} else {
				toast.show(getResources().getString(R.string.no_select_audio));
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Page start here and page end in onPause mark each visible period for MobclickAgent under
		// TAG.
		MobclickAgent.onPageStart(TAG);
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(TAG);
		MobclickAgent.onPause(this);
	}

	/**
	 * Receives the service's replies: for what 113, an arg1 of 1 shows the icon as playing, and
	 * any other value shows it as stopped; both keep it visible.
	 */
	Messenger replyMessenger = new Messenger(new Handler() {
		@Override
		public final void handleMessage(Message msg) {
			if (msg != null) {
				switch (msg.what) {
				case 113: {
					if (msg.arg1 == 1) {
						volumeView.setPlaying(true);
						volumeView.setVisibility(View.VISIBLE);
					} else {
						volumeView.setPlaying(false);
						volumeView.setVisibility(View.VISIBLE);
					}
					break;
				}
				}
				super.handleMessage(msg);
			}
		}
	});

	/**
	 * Disconnection is ignored, so serviceBound stays as it was.
	 */
	ServiceConnection serviceConnection = new ServiceConnection() {

		@Override
		public void onServiceDisconnected(ComponentName name) {
		}

		@Override
		public final void onServiceConnected(ComponentName name, IBinder service) {
			// Wraps the binder and sends what 129 with replyTo set, so the service can answer
			// through replyMessenger.
			serviceMessenger = new Messenger(service);
			if (serviceMessenger != null) {
				Message msg = Message.obtain();
				msg.replyTo = replyMessenger;
				msg.what = 129;
				try {
					serviceMessenger.send(msg);
				} catch (RemoteException e) {
					e.printStackTrace();
				}
			}

		}
	};

	/**
	 * Acts only when failureMessage is "request_success" and returns true only for a non-empty
	 * page. Example: a server total of 100 with startNum 10 sets totalNum to 90 and groupTotalNum
	 * to 100, and after five 18-item pages the loaded count reaches 90, so the labels change.
	 */
	private static boolean parseProgramResult(ProgramListActivity mActivity,
			RequestConfig config) {
		int responseCode = 0;
		ProgramDatas programDatas = null;
		boolean refreshAdapter = false;
		if ("request_success".equals(config.failureMessage)) {

			programDatas = ResponseParser
					.parseProgram(config.action);
			// A return code other than "0" leaves the list and labels untouched.
			if (programDatas != null
					&& !programDatas.getReturnCode().equals(
							String.valueOf(responseCode))) {// 返回错误信息

			} else if (programDatas != null && programDatas.getList() != null
					&& programDatas.getList().size() > 0) {
				if (mActivity.totalNum == 0) {
					mActivity.totalNum = programDatas.getTotalNum();
					mActivity.groupTotalNum = programDatas.getTotalNum();
					mActivity.totalNum = mActivity.totalNum
							- mActivity.startNum;
				}
				// 添加到列表中
				for (int i = 0; i < programDatas.getList().size(); i++) {
					mActivity.programList.add(programDatas.getList().get(i));
				}

				// When the loaded count reaches totalNum, all three pull labels switch to the
				// no-more-resources text.
				if (mActivity.programList.size() == mActivity.totalNum) {
					mActivity.refreshGridView.getLoadingLayoutProxy()
							.setPullLabel(
									mActivity
											.getResources()
											.getString(
													R.string.no_more_resource));
					mActivity.refreshGridView
							.getLoadingLayoutProxy()
							.setRefreshingLabel(
									mActivity
											.getResources()
											.getString(
													R.string.no_more_resource));
					mActivity.refreshGridView.getLoadingLayoutProxy()
							.setReleaseLabel(
									mActivity
											.getResources()
											.getString(
													R.string.no_more_resource));
				}
				refreshAdapter = true;
			} else if (programDatas != null && programDatas.getList() != null
					&& programDatas.getList().size() == 0) {// 如果返回列表长度为0,说明无数据
				// An empty page marks the end, so totalNum shrinks to the loaded count and the
				// labels show that there is nothing more.
				mActivity.totalNum = mActivity.programList.size();
				mActivity.refreshGridView.getLoadingLayoutProxy().setPullLabel(
						mActivity.getResources().getString(
								R.string.no_more_resource));
				mActivity.refreshGridView.getLoadingLayoutProxy()
						.setRefreshingLabel(
								mActivity.getResources().getString(
										R.string.no_more_resource));
				mActivity.refreshGridView.getLoadingLayoutProxy()
						.setReleaseLabel(
								mActivity.getResources().getString(
										R.string.no_more_resource));
			}
		}
		return refreshAdapter;
	}
}
