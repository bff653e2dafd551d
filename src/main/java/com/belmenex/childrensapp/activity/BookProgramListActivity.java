/*
 * Shows the picture-book programs of one category in a pull-to-refresh grid, fetched in pages of
 * 18 from the category's program list URL. loadPrograms starts a VolleyRequest whose result comes
 * back to handlerCallback as message 7. That handler appends the page to pageList, which the
 * adapter shares, updates totalSize and switches the pull labels once everything is loaded.
 * onRefresh asks for the next page until pageList reaches totalSize. When AudioPlayerService is
 * running the screen binds to it and sends message 129 with replyMessenger, whose 113 replies set
 * the play button state; touches update the go-to-top counter, and an edit mode lets items be
 * checked into selectedPages.
 */
package com.belmenex.childrensapp.activity;

import android.content.ComponentName;
import android.content.Context;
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
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belmenex.childrensapp.BaseStatusBarActivity;
import com.belmenex.childrensapp.ChildrenApplication;
import com.belmenex.childrensapp.R;
import com.belmenex.childrensapp.adapter.BookPageGridAdapter;
import com.belmenex.childrensapp.common.PathConstants;
import com.belmenex.childrensapp.datas.BookPageList;
import com.belmenex.childrensapp.datas.BookProgramListDatas;
import com.belmenex.childrensapp.datas.CategoryDatas;
import com.belmenex.childrensapp.datas.HomeMenuDatas;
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

import java.util.ArrayList;
import java.util.List;

/**
 * 节目列表界面
 */
public class BookProgramListActivity extends BaseStatusBarActivity implements View.OnClickListener, 
AdapterView.OnItemClickListener, PathConstants, PullToRefreshBase.OnRefreshListener<GridView> {

	/**
	 * Tag given to VolleyRequest so pending requests can be cancelled, and the page name reported
	 * to the analytics agent.
	 */
	public static final String TAG = BookProgramListActivity.class.getSimpleName();
	
	/** Toast */
	private ChildToast toast = null;
	
	/** 信息处理句柄 */
	private MessageHandler messageHandler = null;

	/** 应用Context */
	private ChildrenApplication application = null;
	
	/**
	 * Reused for every page request; its results are posted to messageHandler.
	 */
	private VolleyRequest volleyRequest = null;
	
	/** 标题layout */
	private RelativeLayout titleLayout = null;
	
	/** 标题 */
	private TextView titleTextView = null;
	
	/** 返回按钮 */
	private ImageView backImageView = null;
	
	/** 加专辑imageview */
	private ImageView addAlbumImageView = null;
	
	/** 添加textview */
	private TextView addTextView = null;
	
	/** 播放按钮*/
	private VolumeView playImageView = null;
	
	/** 节目列表layout */
	private RelativeLayout programListLayout = null;
	
	/** 分类详情gridview 刷新 */
	private PullToRefreshGridView categoryRefreshGridView = null;
	
	/** 无结果布局 */
	private LinearLayout noResultLayout = null;
	
	/** 回到顶部按钮图标 */
	private GoTopImage goTopImage = null;
	
	/** 手机屏幕辅助类 */
	private ScreenUtil displayHelper = null;
	
	/** 分类详情数据 */
	private CategoryDatas categoryData = null;
	
	/** 绘本列表 */
	private List<BookPageList> pageList = null;
	
	/** 首页菜单 */
	private HomeMenuDatas homeIndex = null;
	
	/** 选择的绘本列表 */
	List<BookPageList> selectedPages = null;

	/** 绘本适配器 */
	private BookPageGridAdapter programAdapter = null;
	
	/** 节目总数 */
	private int totalSize = 0;
	
	/** 最后可见位置 */
	private int lastVisiblePosition = 0;
	
	/** 顶部数量字符串 */
	private String topCountText = null;
	
	/** 总数字符串 */
	private String totalCountText = null;
	
	/** 最近一次点击时间 */
	private long lastClickTime = 0;
	
	/** 编辑状态 */
	private boolean editMode = false;
	
	/**
	 * Messenger built from the bound service's binder; used to request the initial play state.
	 */
	private Messenger serviceMessenger = null;
	
	/**
	 * True only after bindService succeeded and before unbindService is called; every unbind
	 * checks it so the connection is not released twice.
	 */
	private boolean serviceBound = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_book_program_list);

        toast = new ChildToast(this);
        // Wraps handlerCallback; page results from volleyRequest arrive there as message 7.
        messageHandler = new MessageHandler(handlerCallback);
        application = ChildrenApplication.getInstance();
        volleyRequest = new VolleyRequest(getApplicationContext());
        // 分类详情数据
        categoryData = (CategoryDatas) getIntent().getSerializableExtra("bookCategoryData");
        // 首页菜单
        homeIndex = (HomeMenuDatas) getIntent().getSerializableExtra("homeIndex");
        
        // Created before the adapter below, which is given this same list, and before
        // loadPrograms, which uses its size as the start offset.
        pageList = new ArrayList<BookPageList>();
        
        displayHelper = new ScreenUtil();

		// view初始化
		titleLayout = (RelativeLayout)findViewById(R.id.title_layout);
		goTopImage = (GoTopImage) findViewById(R.id.goto_top);
		titleTextView = (TextView)findViewById(R.id.title_textView);
		backImageView = (ImageView) findViewById(R.id.back_imageView);
		playImageView = (VolumeView) findViewById(R.id.play_imageView);
		addTextView = (TextView)findViewById(R.id.add_textview);
		addAlbumImageView = (ImageView)findViewById(R.id.add_album);
		programListLayout = (RelativeLayout)findViewById(R.id.activity_program_list);
		categoryRefreshGridView = (PullToRefreshGridView)findViewById(R.id.category_refresh_gridView);
		noResultLayout = (LinearLayout)findViewById(R.id.layout_noresult);
		noResultLayout.setVisibility(View.GONE);
		
		programAdapter = new BookPageGridAdapter(getApplicationContext(), pageList);
		categoryRefreshGridView.setAdapter(programAdapter);
		
		int statusBarHeight = ScreenUtil.getStatusBarHeight(this);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		// Pushes the title bar below the status bar by the status bar height.
		params.setMargins(0, statusBarHeight, 0, 0);
		titleLayout.setLayoutParams(params);
		
		if (categoryData != null) {
			titleTextView.setText(categoryData.getName());
		}
		
		categoryRefreshGridView.setOnItemClickListener(this);
		categoryRefreshGridView.setOnRefreshListener(this);
		backImageView.setOnClickListener(this);
		goTopImage.setOnClickListener(this);
		playImageView.setOnClickListener(this);
		addAlbumImageView.setOnClickListener(this);
		addTextView.setOnClickListener(this);

		// The first request starts at offset 0 because pageList is still empty.
		loadPrograms();
		
		// 音频服务已运行时绑定，否则显示未播放状态
		if (ServiceUtil.isServiceRunning(this, "com.belmenex.childrensapp.service.AudioPlayerService")) {
			bindAudioService();
		} else {
			playImageView.setPlaying(false);
			playImageView.setVisibility(View.VISIBLE);
		}
	}

	/**
	* 加载更多节目列表
	*/
	private void loadPrograms() {
		if (categoryData != null && categoryData.getProgramListUrl() != null 
				&& !TextUtils.isEmpty(categoryData.getProgramListUrl())) {
			// The next page starts after the items already held: with 36 loaded, start is 36 and
			// 18 more are asked for.
			int start = pageList == null ? 0 : pageList.size();
			// Existing percent signs are doubled so String.format leaves them as written. %1$s is
			// filled with the literal text %s, so the formatted URL still holds a %s for the user
			// token, while %2$d and %3$d get the start offset and the page size.
			String usertokenUrl = CommonUtils.appendUrlParam(categoryData.getProgramListUrl().replace("%", "%%"),
					"usertoken=%1$s&start=%2$d&total=%3$d&type=AndroidMobile");
			String urlAppend = String.format(usertokenUrl, "%s", start, 18);
			// 7 is the message code handlerCallback waits for.
			volleyRequest.configure(messageHandler, 7, urlAppend, TAG);
			volleyRequest.execute();
		}
	}
	
	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		if (goTopImage != null) {
			// Down and move show the counter background and counts; up, below, restores the plain
			// icon and hides the counts.
			if (event.getAction() == MotionEvent.ACTION_DOWN || event.getAction() == MotionEvent.ACTION_MOVE) {
				goTopImage.setImgResourse(R.mipmap.pagenumber_bg);
				
				// 滚动距离达到3500才显示
				if (categoryRefreshGridView != null) {
					// Adding one turns the zero-based last visible position into a count of items
					// seen so far.
					lastVisiblePosition = 
							((GridView)categoryRefreshGridView.getRefreshableView()).getLastVisiblePosition() + 1;
					View firstChildView = ((GridView)categoryRefreshGridView.getRefreshableView()).getChildAt(0);
					int topOfFirstVisibleView = 0;
					if (firstChildView == null) {
						topOfFirstVisibleView = 0;
					} else {
						int firstVisiblePosition = 
								((GridView)categoryRefreshGridView.getRefreshableView()).getFirstVisiblePosition();
						// The scroll offset is estimated as how far the first child sits above the
						// top plus its position times its height. With position 20, height 180 and
						// top -40 this gives 40 + 3600 = 3640, enough to show the button.
						topOfFirstVisibleView = -firstChildView.getTop() 
								+ firstVisiblePosition * firstChildView.getHeight();
					}
					if (topOfFirstVisibleView >= 3500) {
						goTopImage.setVisibility(View.VISIBLE);
					} else {
						goTopImage.setVisibility(View.GONE);
					}
				}
				
				// Counts over 999 are shown in thousands with integer division, e.g. 1530 becomes
				// "1k".
				if (lastVisiblePosition <= 999) {
					topCountText = String.valueOf(lastVisiblePosition);
				} else {
					lastVisiblePosition /= 1000;
					topCountText = String.valueOf(lastVisiblePosition) + "k";
				}
				if (totalSize <= 999) {
					totalCountText = String.valueOf(totalSize);
				} else {
					totalCountText = String.valueOf(totalSize / 1000) + "k";
				}
				goTopImage.setText1(topCountText);
				goTopImage.setText2(totalCountText);
			} else if (event.getAction() == MotionEvent.ACTION_UP) {
				goTopImage.setImgResourse(R.mipmap.icon_top);
				goTopImage.hideTexts();
			}
		}
		return super.dispatchTouchEvent(event);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Nothing opens unless the mobile-network check passes.
		if (NetworkUtils.checkMobileNetSwitch(this)) {
			long players = System.currentTimeMillis();
			// 防止重复点击，编辑状态下不打开
			if (players - lastClickTime > 400 && !editMode) {
				lastClickTime = players;
				// 打开绘本播放
				if (pageList != null && pageList.size() > position) {
					if (ServiceUtil.isServiceRunning(this, "com.belmenex.childrensapp.service.AudioPlayerService")) {
						// An event asks the audio service to stop, and the binding is released
						// before the book player opens. serviceBound is cleared so onDestroy does
						// not unbind again.
						de.greenrobot.event.EventBus.getDefault().post(new TextHolder("stopAudioPlayerService"));
						// 解绑Audio Player Service
						if (serviceBound) {
							unbindService(serviceConnection);
							serviceBound = false;
						}
					}
					
					Bundle bundle = new Bundle();
					Intent intent = new Intent();
					intent.setClass(this, BookPlayActivity.class);
					bundle.putSerializable("homeIndex", homeIndex);
					bundle.putSerializable("bookProgramData", pageList.get(position));
					intent.putExtras(bundle);
					startActivity(intent);
				}
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_imageView:
			if (categoryRefreshGridView != null) {
				categoryRefreshGridView.onRefreshComplete();
			}
			volleyRequest.cancel(TAG);
			finish();
			break;
		case R.id.add_album:
			// Edit mode is entered only when at least one item is loaded; any earlier selection is
			// dropped.
			if (pageList != null && pageList.size() > 0) {
				editMode = true;
				selectedPages = null;
				addAlbumImageView.setVisibility(View.INVISIBLE);
				addTextView.setVisibility(View.VISIBLE);
				programAdapter.setSelectable(true);
				programAdapter.notifyDataSetChanged();
				programAdapter.itemCheckListener = new BookPageGridAdapter.OnItemCheckListener() {
					@Override
					public void onItemChecked(CheckBox cb, int position, BookPageList data) {
						// Records the checkbox state by grid position in the adapter's shared
						// checked-state map, then mirrors it in selectedPages: checking adds the
						// item, unchecking removes it if present.
						BookPageGridAdapter.getCheckedStates().put(position, cb.isChecked());

						if (selectedPages == null) {
							selectedPages = new ArrayList<BookPageList>();
						}
						if (cb.isChecked()) {
							// 加入
							selectedPages.add(data);
						} else {
							if (selectedPages.contains(data)) {
								selectedPages.remove(data);
							}
						}
					}
				};
				
				toast.showToast(getResources().getString(R.string.add_single_program));
			}
			break;
		case R.id.play_imageView:
			// 跳转到音频播放列表
			if (application.getPlayList() != null && application.getPlayList().size() > 0) {
				Intent intent = new Intent(BookProgramListActivity.this, AudioPlayActivity.class);
				// enterToPley tells AudioPlayActivity whether the service was already running
				// before this tap.
				if (!ServiceUtil.isServiceRunning(this, "com.belmenex.childrensapp.service.AudioPlayerService")) {
					intent.putExtra("enterToPley", false);
				} else {
					intent.putExtra("enterToPley", true);
				}
				// 通知启动音频服务
				de.greenrobot.event.EventBus.getDefault().post(new TextHolder("startAudioPlayerService"));
				// 绑定Audio Player Service
				bindAudioService();
				startActivity(intent);
			} else {
				toast.showToast(getResources().getString(R.string.empty_playlist));
			}
			break;
		case R.id.add_textview:
			// Leaves edit mode and hides the checkboxes before the network and login checks, so
			// they are hidden even when the method returns early.
			editMode = false;
			addTextView.setVisibility(View.INVISIBLE);
			addAlbumImageView.setVisibility(View.VISIBLE);
			addAlbumImageView.setImageResource(R.mipmap.icon_add_album);
			programAdapter.setSelectable(false);
			programAdapter.notifyDataSetChanged();
			if (!NetworkUtils.isNetworkConnected(this)) {
				toast.showToast(getResources().getString(R.string.network_invalid));
				return;
			}
			// A loginWay of 1, which is also the default when unset, hands off to
			// CommonUtils.navigateToLogin and returns.
			if (PreferenceUtil.getInt(this, "loginWay", 1) == 1) {
				CommonUtils.navigateToLogin(this, this);
				return;
			}
			break;
		case R.id.goto_top:
			((GridView)categoryRefreshGridView.getRefreshableView()).smoothScrollToPosition(0);
			goTopImage.setImgResourse(R.mipmap.icon_top2);
			displayHelper.animateGoTop(this, goTopImage);
			break;
		}
	}
	
	/**
	 * 绑定Audio Player Service
	 */
	private void bindAudioService() {
		Intent serviceIntent = new Intent(this, AudioPlayerService.class);
		serviceBound = bindService(serviceIntent, serviceConnection, Context.BIND_AUTO_CREATE);
	}
	
	/***
	 * 获取界面信息处理句柄类
	 */
	private Handler.Callback handlerCallback = new Handler.Callback() {
		
		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			// 分类列表
			case 7:
				// 释放下拉刷新
				categoryRefreshGridView.onRefreshComplete();
				boolean isSuccess = false;
				RequestConfig requestConfig = (RequestConfig) msg.obj;
				// failureMessage carries the status; requestConfig.action is passed to the parser
				// only when it reads "request_success".
				if ("request_success".equals(requestConfig.failureMessage)) {
					// 接口请求成功
					BookProgramListDatas programListDatas = ResponseParser.parseBookProgramList(requestConfig.action);
					// A return code other than "0" leaves isSuccess false, so nothing is appended.
					if (programListDatas != null && !programListDatas.getReturnCode().equals("0")) {
						// 服务器内部错误，错误码为0表示正确
					} else if (programListDatas != null 
							&& programListDatas.getPageList() != null && programListDatas.getPageList().size() > 0) {
						isSuccess = true;
						totalSize = programListDatas.getTotalSize();
						for (int index = 0; index < programListDatas.getPageList().size(); index++) {
							// The page is appended to pageList, which the adapter already holds.
							pageList.add(programListDatas.getPageList().get(index));
						}
						// Once the loaded count equals the server total, all three pull labels
						// read no_more_resource.
						if (pageList.size() == totalSize) {
							categoryRefreshGridView.getLoadingLayoutProxy().
								setPullLabel(getResources().getString(R.string.no_more_resource));
							categoryRefreshGridView.getLoadingLayoutProxy().
							setRefreshingLabel(getResources().getString(R.string.no_more_resource));
							categoryRefreshGridView.getLoadingLayoutProxy().
							setReleaseLabel(getResources().getString(R.string.no_more_resource));
						}
					} else if (programListDatas != null 
							&& programListDatas.getPageList() != null && programListDatas.getPageList().size() == 0) {
						// 页码超出
						totalSize = pageList.size();
						categoryRefreshGridView.getLoadingLayoutProxy().
							setPullLabel(getResources().getString(R.string.no_more_resource));
						categoryRefreshGridView.getLoadingLayoutProxy().
							setRefreshingLabel(getResources().getString(R.string.no_more_resource));
						categoryRefreshGridView.getLoadingLayoutProxy().
							setReleaseLabel(getResources().getString(R.string.no_more_resource));
					}
				}
				if (isSuccess) {
					// With fewer than 13 items the go-top button stays hidden.
					if (totalSize < 13) {
						goTopImage.setVisibility(View.GONE);
					}
					// 判断适配器是否为null
					if (programAdapter == null) {
						programAdapter = new BookPageGridAdapter(getApplicationContext(), pageList);
						categoryRefreshGridView.setAdapter(programAdapter);
					} else {
						// 刷新适配器
						programAdapter.setData(pageList);
					}
					if (pageList != null && pageList.size() > 0) {
						// 有内容
						noResultLayout.setVisibility(View.GONE);
					} else {
						// 无内容
						noResultLayout.setVisibility(View.VISIBLE);
					}
					// 滚动GridView到最新位置
					((GridView)categoryRefreshGridView.getRefreshableView()).smoothScrollToPosition(
							((GridView)categoryRefreshGridView.getRefreshableView()).getLastVisiblePosition() + 1);
				} else {
					// 没有数据，显示为空提示
					if (pageList == null || pageList.size() == 0) {
						noResultLayout.setVisibility(View.VISIBLE);
					}
				}
				break;
			default:
				break;
			}
			return true;
		}
	};

	@Override
	protected void onStop() {
		super.onStop();
		// Stopping cancels any pending page request; onRestart asks for the first page again if
		// none had arrived.
		volleyRequest.cancel(TAG);
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// A first page cancelled in onStop is requested again.
		if (pageList != null && pageList.isEmpty()) {
			loadPrograms();
		}
	}

    @Override
    protected void onResume() {
        super.onResume();
        // Reports the page start to the analytics agent; onPause ends it.
        MobclickAgent.onPageStart(TAG);
        MobclickAgent.onResume(this);
    }
    
    @Override
    protected void onPause() {
    	super.onPause();
    	MobclickAgent.onPageEnd(TAG);
    	MobclickAgent.onPause(this);
    }
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean res = false;
		switch (keyCode) {
		// Back just finishes the screen and consumes the key.
		case KeyEvent.KEYCODE_BACK:
			finish();
			res = true;
			break;
		default:
			res = super.onKeyDown(keyCode, event);
			break;
		}
		return res;
	}
	
	@Override
	public void onRefresh(PullToRefreshBase<GridView> refreshView) {
		// A new page is requested while nothing is loaded yet or fewer items than totalSize.
		// Otherwise onRefreshComplete() is called on the grid at once.
		if (pageList != null && (pageList.isEmpty() || pageList.size() < totalSize)) {
			// 加载更多
			loadPrograms();
		} else {
			// No request is sent in this branch, so the pull indicator is released here; no
			// response would arrive to release it.
			categoryRefreshGridView.onRefreshComplete();
		}
	}
	
    /**
     * @see android.app.Activity#onDestroy()
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (messageHandler != null) {
        	messageHandler.release();
			messageHandler = null;
		}
		
		// Pending requests carrying TAG are cancelled as well.
		volleyRequest.cancel(TAG);

		// 解绑Audio Player Service
		if (ServiceUtil.isServiceRunning(this, "com.belmenex.childrensapp.service.AudioPlayerService") &&
				serviceBound) {
			unbindService(serviceConnection);
			serviceBound = false;
		}
    }
    
	/**
	 * Receives the service's replies: it is sent as replyTo with message 129, so answers arrive on
	 * the handler created with this activity.
	 */
	Messenger replyMessenger = new Messenger(new Handler() {
		public void handleMessage(Message msg) {
			if (msg == null) {
				return;
			}

			switch (msg.what) {
			case 113:// 刷新播放视图
				// arg1 of 1 means playing, and any other value shows the stopped state; the button
				// is made visible either way.
				if (msg.arg1 == 1) {

					playImageView.setPlaying(true);
					playImageView.setVisibility(View.VISIBLE);

				} else {
					playImageView.setPlaying(false);
					playImageView.setVisibility(View.VISIBLE);
				}

				break;
			default:
				break;
			}
			super.handleMessage(msg);
		};
	});

	ServiceConnection serviceConnection = new ServiceConnection() {

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			// Wraps the binder so messages can be sent to the service.
			serviceMessenger = new Messenger(service);
			if (serviceMessenger != null) {
				Message message = Message.obtain();
				// replyTo lets the service answer through replyMessenger with message 113.
				message.replyTo = replyMessenger;
				message.what = 129;// 初始播放视图
				try {
					serviceMessenger.send(message);
				} catch (RemoteException e) {
					e.printStackTrace();
				}

			}
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {

		}
	};
    
}
