/*
 * Shows search results as a paged pull-to-refresh grid and sends taps to video or audio playback,
 * or to downloads. onCreate reads the query from the intent and the base search URL from IndexDB,
 * then loadSearchResults sends a paged request. Its reply comes back as message 19 in
 * handlerCallback, which appends items to the programs list that the adapter also holds. Pulling
 * the grid loads the next page while fewer than totalNum items are held; otherwise it posts
 * message 25, which only ends the refresh. Audio taps replace the application's play list through
 * buildPlayList and then findPlayIndex, and the adapter's download button goes through login and
 * permission checks before downloadSelected.
 */
package com.belmenex.childrensapp.activity;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belmenex.childrensapp.BaseStatusBarActivity;
import com.belmenex.childrensapp.ChildrenApplication;
import com.belmenex.childrensapp.R;
import com.belmenex.childrensapp.adapter.SearchGridAdapter;
import com.belmenex.childrensapp.common.PathConstants;
import com.belmenex.childrensapp.datas.Charge;
import com.belmenex.childrensapp.datas.ProgramDatas;
import com.belmenex.childrensapp.datas.ProgramList;
import com.belmenex.childrensapp.datas.VideoInfoData;
import com.belmenex.childrensapp.db.IndexDB;
import com.belmenex.childrensapp.db.DownloadDb;
import com.belmenex.childrensapp.request.RequestConfig;
import com.belmenex.childrensapp.request.ResponseParser;
import com.belmenex.childrensapp.request.VolleyRequest;
import com.belmenex.childrensapp.service.ServiceUtil;
import com.belmenex.childrensapp.tools.ChildToast;
import com.belmenex.childrensapp.tools.TextHolder;
import com.belmenex.childrensapp.util.CommonUtils;
import com.belmenex.childrensapp.util.DownloadUtils;
import com.belmenex.childrensapp.util.MessageHandler;
import com.belmenex.childrensapp.util.NetworkUtils;
import com.belmenex.childrensapp.util.PermissionUtil;
import com.belmenex.childrensapp.util.PreferenceUtil;
import com.belmenex.childrensapp.util.ScreenUtil;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.umeng.analytics.MobclickAgent;

import de.greenrobot.event.EventBus;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Random;

/**
 * 搜索结果展示界面
 */
public class SearchSecondActivity extends BaseStatusBarActivity implements ActivityCompat.OnRequestPermissionsResultCallback,
        View.OnClickListener, AdapterView.OnItemClickListener, SearchGridAdapter.SearchDownloadListener, PathConstants,
        PullToRefreshBase.OnRefreshListener {

    /**
     * Serves as the Volley request tag, so onDestroy can cancel this screen's requests, and as the
     * page name sent to MobclickAgent.
     */
    private static final String TAG = SearchSecondActivity.class.getSimpleName();

    /**
     * android context & activities
     */
    private ChildToast toast = null;

    /**
     * requests & caches
     */
    private VolleyRequest volleyRequest = null;
    private ChildrenApplication application = null;

    /**
     * data
     */
    private ProgramList selectedProgram = null;
    /**
     * Raw query text from the "searchContent" intent extra; it is shown in the edit box and
     * URL-encoded only when a request is built.
     */
    private String searchContent = null;
    /**
     * Base search address read from IndexDB under "searchUrl"; while it is null, loadSearchResults
     * sends nothing and the search hint stays visible.
     */
    private String searchUrl = null;
    /**
     * Every loaded page is appended here, and the adapter holds this same list; its size also
     * gives the start offset of the next page.
     */
    private List<ProgramList> programs = null;

    /**
     * controls
     */
    private Button backButton = null;
    private EditText searchEdit = null;
    private TextView remindText = null;
    private PullToRefreshGridView gridView = null;
    private SearchGridAdapter adapter = null;

    /**
     * num & pos
     */
    private int totalNum = 0;
    /**
     * Added to the list size to get the request start; nothing here changes it, so the first
     * request asks for start 0.
     */
    private int baseOffset = 0;

    /**
     * Time of the last accepted item tap, used to drop taps that come within 400 ms of it.
     */
    private long lastClickTime = 0;
    /**
     * Reassigned on each download to the table that matches that item's media type.
     */
    private DownloadDb downloadDB = null;
    private MessageHandler messageHandler = null;

    /**
     * Parent-name labels for audio items; toVideoInfo picks one of the two at random for each
     * conversion.
     */
    private int[] typeNames = {
    		R.string.story,
    		R.string.song};

    /**
     * 无结果显示提醒
     */
    private LinearLayout noResultLayout = null;

    /* (non-Javadoc)
     * @see android.app.Activity#onCreate(android.os.Bundle)
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_second);
        // Sets result code 1 with the launching intent at creation, so every later finish path
        // returns that result.
        setResult(1, getIntent());
        // Replies from volleyRequest arrive here under what 19, and onRefresh posts what 25 here.
        messageHandler = new MessageHandler(this.handlerCallback);
        searchContent = getIntent().getStringExtra("searchContent");
        toast = new ChildToast(this);
        application = ChildrenApplication.getInstance();
        volleyRequest = new VolleyRequest(getApplicationContext());
        programs = new ArrayList<ProgramList>();
        searchUrl = new IndexDB(this).getValue("searchUrl");

        noResultLayout = (LinearLayout) this.findViewById(R.id.layout_noresult);
        noResultLayout.setVisibility(View.GONE);

        backButton = (Button) this.findViewById(R.id.back_firstmenu);
        searchEdit = (EditText) findViewById(R.id.etSearch);
        remindText = (TextView) findViewById(R.id.search_remind);
        remindText.setVisibility(View.VISIBLE);
        searchEdit.setText(searchContent);
        searchEdit.requestFocus();

        gridView = (PullToRefreshGridView) findViewById(R.id.search_refresh_gridView);
        // The adapter shares the programs list, so later pages only need setData to appear.
        adapter = new SearchGridAdapter(getApplicationContext(), programs);
        gridView.setAdapter(adapter);
        // Makes this activity receive onDownloadClick from the grid items.
        adapter.listener = this;

        // 顶部留出状态栏高度
        int statusBarHeight = ScreenUtil.getStatusBarHeight(this);
        // The top padding equals the status bar height so the button sits below it; the left
        // padding is a fixed 30 pixels.
        backButton.setPadding(30, statusBarHeight, 0, 0);

        backButton.setOnClickListener(this);
        searchEdit.setOnClickListener(this);
        gridView.setOnItemClickListener(this);
        gridView.setOnRefreshListener(this);

        // The first page is requested at once; the later pages come from onRefresh.
        loadSearchResults();
    }

    /**
     * 搜索内容的结果
     */
    private void loadSearchResults() {
        // The start is the number of items already held plus baseOffset; for example, after two
        // full pages of 20 items, start is 40.
        int start = programs == null ? baseOffset : programs.size() + baseOffset;
        String searchStr = searchContent;
        // The text is URL-encoded as UTF-8. If encoding fails, the raw text is used.
        if (searchStr != null) {
            try {
                searchStr = URLEncoder.encode(searchStr, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        if (searchUrl != null) {
            // The base URL's own percent signs are doubled so String.format keeps them literal;
            // without this, a sequence such as "%2F" in the base URL would be read as a format
            // specifier. The encoded query is passed as an argument, so its percent signs are not
            // affected.
            String url = CommonUtils.appendUrlParam(searchUrl.replace("%", "%%"),
                    "pid=%1$s&search=%2$s&sorts=%3$d&start=%4$d&total=%5$d&usertoken=%6$s&type=AndroidMobile");
            String pid = new IndexDB(SearchSecondActivity.this).getValue("FunctionPid");
            // A missing "FunctionPid" becomes "0", which then goes through Integer.valueOf into
            // the pid slot.
            String temPid = pid == null ? "0" : pid;
            String temParam = CommonUtils.encodeUrlSpaces(searchStr);
            // usertoken 保留 %s 占位
            String requestUrl = String.format(url, Integer.valueOf(temPid).intValue(), temParam, 1,
            		start, 20, "%s");

        	// What 19 must match the case in handlerCallback, and the TAG lets onDestroy cancel
        	// this request.
        	volleyRequest.configure(messageHandler,
                    19, requestUrl, TAG);
        	volleyRequest.execute();
        }
    }

    private Handler.Callback handlerCallback = new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
            case 19:
                // Any reply, whether success or failure, hides the searching hint and stops the
                // pull animation.
                remindText.setVisibility(View.GONE);
                gridView.onRefreshComplete();
                RequestConfig config = (RequestConfig) msg.obj;
                boolean hasMoreData = false;
                // Only the failureMessage "request_success" is treated as a successful reply; any
                // other value skips parsing.
                if ("request_success".equals(config.failureMessage)) {
                    ProgramDatas programDatas = ResponseParser
                            .parseProgram(config.action);
                    // A null parse result passes this check but fails both inner checks, so it
                    // ends in the no-result branch.
                    if (programDatas == null || programDatas.getReturnCode().equals("0")) {
                        if (programDatas != null
                                && programDatas.getList() != null
                                && programDatas.getList().size() > 0) {
                            // Only a page with items counts as data. An empty page, a failed
                            // request or another return code shows the no-result layout when
                            // nothing is loaded yet.
                            hasMoreData = true;
                            // The server's total is stored on each page and is what onRefresh
                            // compares the list size against.
                            totalNum = programDatas.getTotalNum();
                            for (int i = 0; i < programDatas.getList().size(); i++) {
                                programs.add(programDatas.getList().get(i));
                            }
                            // When the loaded count reaches the total, the pull labels change to
                            // the no-more text; for example, a total of 45 loaded as pages of 20,
                            // 20 and 5 reaches 45 after the third page.
                            if (programs.size() == totalNum) {
                                gridView.getLoadingLayoutProxy().setPullLabel(getResources().getString(R.string.no_more_resource));
								gridView.getLoadingLayoutProxy().setRefreshingLabel(getResources().getString(R.string.no_more_resource));
								gridView.getLoadingLayoutProxy().setReleaseLabel(getResources().getString(R.string.no_more_resource));
                            }
                        } else if (programDatas != null && programDatas.getList() != null
								&& programDatas.getList().size() == 0){
							// An empty page with return code "0" also switches the labels to the
							// no-more text without adding items.
							gridView.getLoadingLayoutProxy().setPullLabel(getResources().getString(R.string.no_more_resource));
							gridView.getLoadingLayoutProxy().setRefreshingLabel(getResources().getString(R.string.no_more_resource));
							gridView.getLoadingLayoutProxy().setReleaseLabel(getResources().getString(R.string.no_more_resource));
						}
                    }
                }
                if (hasMoreData) {
					// The adapter is built in onCreate, so this branch normally passes the same
					// list again through setData.
					if (adapter == null) {
						adapter = new SearchGridAdapter(getApplicationContext(), programs);
						gridView.setAdapter(adapter);
						adapter.listener = SearchSecondActivity.this;
					} else {
						adapter.setData(programs);
					}
				} else if (programs.isEmpty()) {
					noResultLayout.setVisibility(View.VISIBLE);
				}
                break;

            // Posted by onRefresh when every result is loaded; it only closes the pull indicator.
            case 25:
                gridView.onRefreshComplete();
                break;
            default:
                break;
            }
            return true;
        }
    };

    /*
     * (non-Javadoc)
     *
     * @see android.view.View.OnClickListener#onClick(android.view.View)
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
        // The back button and a tap on the search box both close this screen and open
        // SearchActivity, so a new query starts on that screen.
        case R.id.back_firstmenu:
        case R.id.etSearch:
            finish();
            startActivity(new Intent(SearchSecondActivity.this,
                    SearchActivity.class));
            break;
        default:
            break;
        }
    }

    /*
     * (non-Javadoc)
     *
     * @see
     * android.widget.AdapterView.OnItemClickListener#onItemClick(android.widget
     * .AdapterView, android.view.View, int, long)
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
            long id) {
        // Taps go on only when NetworkUtils.checkMobileNetSwitch returns true.
        if (NetworkUtils.checkMobileNetSwitch(this)) {
            long currentTime = System.currentTimeMillis();

            // Drops repeat taps; with taps at 1000 and 1300 ms, the second is ignored and
            // lastClickTime stays at 1000.
            if (currentTime - lastClickTime > 400L) {
                lastClickTime = currentTime;
                // The grid position is used directly as the index into programs.
                playProgram(programs, programs.get(position));
            }
        }
    }

    // <----------------------------------------以下为电影、音频播放界面跳转处理----------------------------------------->
    /**
     * 播放视频或音频
     */
    private void playProgram(List<ProgramList> programList, ProgramList program) {
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        VideoInfoData item = toVideoInfo(program);
        // Media type 0 is played as video; a running audio service is first told through EventBus
        // to stop.
        if (program.getMediaType() == 0) {
            // 停止音频播放服务
            if (ServiceUtil.isServiceRunning(this, "com.belmenex.childrensapp.service.AudioPlayerService")) {
				EventBus.getDefault().post(new TextHolder("stopAudioPlayerService"));
            }
            intent.setClass(this, VideoPlayActivity.class);
            bundle.putSerializable("videoInfoKey", item);
            intent.putExtras(bundle);
            startActivity(intent);
        } else if (program.getMediaType() == 1) {
            // Type 1 audio items open PayCompilationActivity with the converted item under
            // "audioInfoKey".
            if (program.getType() == 1) {
                intent.setClass(this, PayCompilationActivity.class);
                bundle.putSerializable("audioInfoKey", item);
                intent.putExtras(bundle);
                startActivity(intent);
            } else if (program.getType() == 2) {
                // Returning here also skips the slide transition at the end of the method.
                if (programList == null || programList.size() <= 0)
                    return;
                ChildrenApplication app = ChildrenApplication.getInstance();
                // Reads the current play state from the application: playPosition indexes the play
                // list, and when that entry is type 1, groupPosition indexes its group list, keyed
                // by the entry's video id.
                int temPos = app.playPosition;
                int temGroupPos = app.groupPosition;
                int playPos = temPos;
                int playGroupPos = temGroupPos;
                VideoInfoData temInfo = null;
                List<VideoInfoData> videoDatas = app.getPlayList();
                if (videoDatas != null && videoDatas.size() > playPos) {
                    if (videoDatas.get(playPos).getmType() != 1) {
                        temInfo = videoDatas.get(playPos);
                    } else {
                        Map<Integer, List<VideoInfoData>> playInfosMap = app.getPlayGroups();
                        if (playInfosMap != null && playInfosMap.containsKey(videoDatas.get(playPos).getmVideoId())) {
                            List<VideoInfoData> infos = playInfosMap.get(videoDatas.get(playPos).getmVideoId());
                            if (infos != null && infos.size() > playGroupPos) {
                                temInfo = infos.get(playGroupPos);
                            }
                        }
                    }
                }
                // 判断当前正在播放或暂停的音频跟即将要播放的音频是否为同一个
                if (temInfo != null && program.getId() == temInfo.getmVideoId()) {
                    bundle.putBoolean("enterToPley", true);
                } else {
                    bundle.putBoolean("enterToPley", false);
                }
				EventBus.getDefault().post(new TextHolder("startAudioPlayerService"));
                // This must run before findPlayIndex and before the play list size is read below,
                // because it replaces the application play list those read.
                buildPlayList(programList, program);
                intent.setClass(this, AudioPlayActivity.class);
                int position = findPlayIndex(program);
                bundle.putInt("startRequestPositionKey", position);
                bundle.putInt("groupTotalNumKey", application.getPlayList().size());
                intent.putExtras(bundle);
                startActivity(intent);
            }
        }
        // The slide transition runs after every branch, even one that started no activity, such as
        // a media type other than 0 or 1.
        overridePendingTransition(R.anim.translate_in_right,
                R.anim.translate_out_left);
    }

    /**
     * 构建Audio播放列表
     */
    private void buildPlayList(List<ProgramList> programList, ProgramList clickProgram) {
        // Items are matched by program id against the converted video ids.
        int groupOid = clickProgram.getId();
        List<VideoInfoData> videoDatas = new ArrayList<VideoInfoData>();
        int videoPosition = 0;
        // j counts only audio entries, so videoPosition indexes videoDatas and not programList.
        // For example, with [video, audio A, audio B] and B tapped, i is 2 and j is 1, which gives
        // position 1. With duplicate ids, the last match wins, and with no match it stays 0.
        for (int i = 0, j = 0; i < programList.size(); i++) {
            if (programList.get(i).getMediaType() == 1) {
                VideoInfoData temp = toVideoInfo(programList.get(i));
                videoDatas.add(temp);
                if (temp.getmVideoId() == groupOid) {
                    videoPosition = j;
                }
                j++;
            }
        }
        // With no audio items in the list, the application play state is left as it was.
        if (videoDatas.size() > 0) {
            // Play and group positions are both set to the same index of the new list.
            application.playPosition = videoPosition;
            application.groupPosition = videoPosition;
            application.playList = videoDatas;
            // A play-group map with more than 100 entries is dropped whenever a new list is
            // installed.
            if (application.getPlayGroups() != null && application.getPlayGroups().size() > 100) {
                application.playGroups = null;
            }
        }
    }

    /**
     * 根据点击program找到播放的位置
     */
    private int findPlayIndex(ProgramList clickProgram) {
        // Returns the index of the first play-list entry whose id matches, or 0 when the list is
        // null, empty or has no match.
        int position = 0;
        List<VideoInfoData> videoDatas = application.getPlayList();
        if (videoDatas != null && videoDatas.size() > 0) {
            for (int i = 0; i < videoDatas.size(); i++) {
                if (clickProgram.getId() == videoDatas.get(i).getmVideoId()) {
                    position = i;
                    break;
                }
            }
        }
        return position;
    }

    /**
     * 将ProgramList转换成VideoInfoData
     */
    private VideoInfoData toVideoInfo(ProgramList book) {
        // A null program gives a null result.
        VideoInfoData audioData = null;
        if (book != null) {
        	audioData = new VideoInfoData();
    		audioData.setmParentId(-1);
			if (book.getMediaType() == 0) {
				audioData.setmParentName(getResources().getString(R.string.cartoon));
			} else {
				// A new Random is used on each call, so the same audio item can get a different
				// parent name each time it is converted.
				Random rand = new Random();
				int i = rand.nextInt(typeNames.length);
				audioData.setmParentName(getResources().getString(typeNames[i]));
			}
			audioData.setmVideoId(book.getId());
			audioData.setmVideoName(book.getName());
			audioData.setmType(book.getType());
			audioData.setmMediaType(book.getMediaType());
			audioData.setmImageUrl(book.getImageUrl());
			audioData.setmPlayReserve(book.getPlayReserve());
			audioData.setmPlayReserverUrl(book.getPlayReserverUrl());
			audioData.setmProgramListUrl(book.getProgramListUrl());
			audioData.setmDetailUrl(book.getDetailUrl());
			audioData.setmTerminalStateUrl(book.getTerminalStateUrl());
			// Only the first charge entry supplies the free flag, product id and price.
			if (book.getCharge() != null && book.getCharge().size() > 0) {
				audioData.setmFree(((Charge) book.getCharge().get(0)).getFree());
				audioData.setmProductid(((Charge) book.getCharge().get(0)).getProductid());
				audioData.setmProductprice(((Charge) book.getCharge().get(0)).getProductprice());
			}
			// Type 2 items get compilation id -1 and an empty name; the others use their own id
			// and name as the compilation.
			if (book.getType() == 2) {
				audioData.setmCompilationId(-1);
				audioData.setmCompilationName("");
			} else {
				audioData.setmCompilationId(book.getId());
				audioData.setmCompilationName(book.getName());
			}
			audioData.setmCompilationImage(book.getImageUrl());
        }
        return audioData;
    }
    // <------------------------------------------------------------------------------------------------------>

    // <----------------------------------------以下为下载事件处理----------------------------------------->
    /**
     * 下载选中的节目
     */
    private void downloadSelected() {
        // selectedProgram is set by onDownloadClick before this runs, either directly or through
        // the permission callback.
        if (selectedProgram != null) {
            VideoInfoData downData = toVideoInfo(selectedProgram);
            if (downData != null) {
                String filePath = null;
                if (downData.getmMediaType() == 0) {
                    // The download table is picked by the media type of each download.
                    downloadDB = new DownloadDb(this, "VideoDownloads");
                    // appPath comes from PathConstants, and the extension follows the media type,
                    // .mp4 for video and .mp3 for audio.
                    filePath = appPath + toFileName(downData.getmVideoName()) + ".mp4";
                } else if (downData.getmMediaType() == 1) {
                    downloadDB = new DownloadDb(this, "AudioDownloads");
                    filePath = appPath + toFileName(downData.getmVideoName()) + ".mp3";
                }
                downData.setmFilePath(filePath);
                // A video id already in the table only shows a toast and starts no second
                // download.
                if (downloadDB.isExistById(downData.getmVideoId())) {
                    toast.show(R.string.download_exist);
                } else {
                    // The download is started and then recorded in the table, so a repeat request
                    // hits the check above.
                    toast.show(R.string.download_success);
                    DownloadUtils.startDownload(this, downData);
                    downloadDB.insertDatas(downData);
                }
            }
            // The adapter marks the selected id as downloading in both cases and redraws the grid.
            adapter.isDownloading = true;
            adapter.selectedId = selectedProgram.getId();
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * 将节目名称转换为单层文件名
     */
    private static String toFileName(String name) {
        // A null name stays null; slashes become underscores so the name cannot form subfolders,
        // so "A/B" becomes "A_B".
        if (name == null) {
            return null;
        }
        return name.replace('/', '_').replace('\\', '_');
    }

    @Override
    public void onDownloadClick(ProgramList program) {
        // The program is stored first because downloadSelected may run later, from the permission
        // callback.
        this.selectedProgram = program;
        boolean canGo = false;
        if (NetworkUtils.checkMobileNetSwitch(this)) {
            if (NetworkUtils.isNetworkConnected(this)) {
                // loginWay defaults to 1 when unset, and 1 sends the user to login instead of
                // downloading.
                int way = PreferenceUtil.getInt(this,
                        "loginWay", 1);
                // loginWay为1时需先登录
                if (way != 1) {
                    canGo = true;
                } else {
                    CommonUtils.navigateToLogin(this, this);
                }
            } else {
                toast.show(getResources().getString(R.string.network_invalid));
            }
            if (canGo) {
        		// Type 1 items are opened as if tapped instead of being downloaded.
        		if (program.getType() == 1) {
        			playProgram(programs, selectedProgram);
        		} else {
        			// On Android M and later, the download waits for permission request 8; earlier
        			// versions start it directly.
        			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
        				PermissionUtil.requestPermission(SearchSecondActivity.this, 8, permissionCallback);
        			} else {
        				downloadSelected();
        			}
        		}
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
            @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Passes the system result to PermissionUtil, which reports back through
        // permissionCallback.
        PermissionUtil.onRequestPermissionsResult(SearchSecondActivity.this, requestCode,
                permissions, grantResults, permissionCallback);
    }

	private PermissionUtil.PermissionCallback permissionCallback = new PermissionUtil.PermissionCallback() {
        @Override
		public void onPermissionResult(int requestCode) {
			switch (requestCode) {
			// Code 8 matches the request made in onDownloadClick.
			case 8:
                downloadSelected();
				break;
			default:
				break;
			}
        }
    };
    // <------------------------------------------------------------------------------------------------------>

    /*
     * (non-Javadoc)
     *
     * @see com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener#onRefresh(com.handmark.pulltorefresh.library.PullToRefreshBase)
     */
    @Override
    public void onRefresh(PullToRefreshBase refreshView) {
        // With a total of 45 and 40 items held, the next page loads; at 45, message 25 is posted
        // after 500 ms to close the indicator. Before the first reply totalNum is 0, so a pull
        // only closes the indicator.
        if (programs != null && programs.size() < totalNum) {
            loadSearchResults();
        } else {
            messageHandler.sendDelayed(25, 500L);
        }
    }

    /*
     * (non-Javadoc)
     *
     * @see android.app.Activity#onDestroy()
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the handler and cancels requests tagged TAG, so replies that come after destroy
        // do not reach handlerCallback.
        messageHandler.release();
		volleyRequest.cancel(TAG);
    }

    /*
     * (non-Javadoc)
     *
     * @see android.app.Activity#onKeyDown(int, android.view.KeyEvent)
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result = true;
        switch (keyCode) {
        // Back only finishes this screen and, unlike the back button, does not open
        // SearchActivity.
        case KeyEvent.KEYCODE_BACK:
            finish();
            break;
        default:
            result = super.onKeyDown(keyCode, event);
            break;
        }
        return result;
    }

	@Override
	protected void onResume() {
		super.onResume();
		// Page start and resume here pair with page end and pause in onPause.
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
