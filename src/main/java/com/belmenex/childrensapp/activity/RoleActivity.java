/*
 * Shows one category's programs as a paged, pull-to-refresh grid under a header that carries the
 * category's name and poster. The category arrives as an intent extra; init builds the views and
 * an empty adapter, then loadPrograms asks for the first page. Each reply comes back through
 * messageCallback, which appends the page to bookPages, keeps totalSize and swaps the pull labels
 * once everything is held. Each later pull goes through onRefresh back into loadPrograms, with
 * start set to how many items are already held. Tapping an item stops any running audio service
 * and opens BookPlayActivity with that item.
 */
package com.belmenex.childrensapp.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.belmenex.childrensapp.BaseStatusBarActivity;
import com.belmenex.childrensapp.ChildrenApplication;
import com.belmenex.childrensapp.R;
import com.belmenex.childrensapp.adapter.BookPageGridAdapter;
import com.belmenex.childrensapp.common.PathConstants;
import com.belmenex.childrensapp.datas.BookPageList;
import com.belmenex.childrensapp.datas.BookProgramListDatas;
import com.belmenex.childrensapp.datas.CategoryDatas;
import com.belmenex.childrensapp.datas.HomeMenuDatas;
import com.belmenex.childrensapp.imageloader.VolleyManager;
import com.belmenex.childrensapp.request.RequestConfig;
import com.belmenex.childrensapp.request.ResponseParser;
import com.belmenex.childrensapp.request.VolleyRequest;
import com.belmenex.childrensapp.service.ServiceUtil;
import com.belmenex.childrensapp.tools.ChildToast;
import com.belmenex.childrensapp.tools.TextHolder;
import com.belmenex.childrensapp.uistytle.ScrollLayout;
import com.belmenex.childrensapp.util.CommonUtils;
import com.belmenex.childrensapp.util.MessageHandler;
import com.belmenex.childrensapp.util.NetworkUtils;
import com.belmenex.childrensapp.util.ScreenUtil;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.umeng.analytics.MobclickAgent;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class RoleActivity extends BaseStatusBarActivity implements View.OnClickListener,
        AdapterView.OnItemClickListener, PathConstants, ScrollLayout.OnGiveUpTouchEventListener,
        ScrollLayout.OnUpTouchCompleteListener, PullToRefreshBase.OnRefreshListener {
    private static final String TAG = RoleActivity.class.getSimpleName();

    private ChildToast toast = null;
    private MessageHandler messageHandler = null;
    private ChildrenApplication app = null;
    private VolleyRequest volleyRequest = null;
    private PullToRefreshGridView contentGrid = null;

    private List<BookPageList> bookPages = null;
    private ScrollLayout stickyLayout = null;
    private Toolbar toolbar = null;
    private RelativeLayout topTitle = null;
    private ImageView backImage = null;
    private TextView roleName = null;

    LinearLayout stickyHeader = null;
    private TextView contentName = null;

    private CategoryDatas categoryData = null;
    private HomeMenuDatas homeMenu = null;
    private BookPageGridAdapter adapter = null;

    /**
     * Count the server reports for the whole category; it stays 0 until a non-empty page arrives.
     * An empty page resets it to the number already held. onRefresh compares bookPages against it
     * to decide whether another page exists.
     */
    private int totalSize = 0;

    /**
     * Receives the results of the requests started in loadPrograms; MessageHandler delivers them
     * here.
     */
    private Handler.Callback messageCallback = new Handler.Callback() {

        @Override
        public final boolean handleMessage(Message msg) {

            switch (msg.what) {

            // Matches the what value 7 passed to volleyRequest.configure in loadPrograms.
            case 7:

                contentGrid.onRefreshComplete(); // 刷新或加载成功后"停止刷新" ---- 复位下拉提示界面
                boolean isSuccess = false;
                RequestConfig request = (RequestConfig) msg.obj;

                // The body in request.action is parsed only when failureMessage is exactly
                // "request_success"; any other outcome leaves the list and labels as they were.
                if ("request_success".equals(request.failureMessage)) {

                    BookProgramListDatas datas = ResponseParser.parseBookProgramList(request.action);
                    // A null parse result passes this test, but both inner branches also need
                    // datas to be non-null, so nothing changes in that case.
                    if (datas == null || datas.getReturnCode().equals("0")) {
                        if (datas != null && datas.getPageList() != null && datas.getPageList().size() > 0) {
                            isSuccess = true;
                            totalSize = datas.getTotalSize();
                            for (int i = 0; i < datas.getPageList().size(); i++) {
                                bookPages.add(datas.getPageList().get(i));
                            }
                            // Example: totalSize 40, 36 items held, a page of 4 arrives; 40 == 40,
                            // so the pull, refreshing and release labels all switch to the
                            // no-more-resource text.
                            if (bookPages.size() == totalSize) {

                                // 重新设置下拉刷新文本
                                contentGrid.getLoadingLayoutProxy().setPullLabel(
                                        getResources().getString(R.string.no_more_resource));
                                contentGrid.getLoadingLayoutProxy().setRefreshingLabel(
                                        getResources().getString(R.string.no_more_resource));
                                contentGrid.getLoadingLayoutProxy().setReleaseLabel(
                                        getResources().getString(R.string.no_more_resource));
                            }
                        } else if (datas != null && datas.getPageList() != null && datas.getPageList().size() == 0) {
                            // An empty page means the server has nothing past the current offset,
                            // so totalSize drops to the held count and onRefresh stops asking for
                            // more.
                            totalSize = bookPages.size();

                            // 重新设置下拉刷新文本
                            contentGrid.getLoadingLayoutProxy().setPullLabel(
                                    getResources().getString(R.string.no_more_resource));
                            contentGrid.getLoadingLayoutProxy().setRefreshingLabel(
                                    getResources().getString(R.string.no_more_resource));
                            contentGrid.getLoadingLayoutProxy().setReleaseLabel(
                                    getResources().getString(R.string.no_more_resource));
                        }
                    }
                }

                // The adapter and the scroll are touched only when a non-empty page was appended.
                if (isSuccess) {
                    if (adapter == null) {
                        adapter = new BookPageGridAdapter(getApplicationContext(), bookPages);
                        contentGrid.setAdapter(adapter);
                    } else {
                        adapter.setData(bookPages);
                    }

                    ((GridView) contentGrid.getRefreshableView()).smoothScrollToPosition(((GridView) contentGrid
                            .getRefreshableView()).getLastVisiblePosition() + 1);
                }
                break;

            default:
                break;
            }
            return true;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_role);

        app = ChildrenApplication.getInstance();
        toast = new ChildToast(this);
        messageHandler = new MessageHandler(messageCallback);

        init();
    }

    private void init() {

        app = ChildrenApplication.getInstance();
        volleyRequest = new VolleyRequest(getApplicationContext());

        // categoryData supplies the header name, the poster URL and the program list URL; homeMenu
        // is only passed on to BookPlayActivity.
        categoryData = (CategoryDatas) getIntent().getSerializableExtra("initInfoKey");
        homeMenu = (HomeMenuDatas) getIntent().getSerializableExtra("homeIndex");
        bookPages = new ArrayList<BookPageList>();

        toast = new ChildToast(this);

        topTitle = (RelativeLayout) findViewById(R.id.top_title);
        stickyHeader = (LinearLayout) findViewById(R.id.sticky_header);
        roleName = (TextView) findViewById(R.id.role_name);
        roleName.setVisibility(View.GONE);
        backImage = (ImageView) findViewById(R.id.back_imageView);
        contentGrid = (PullToRefreshGridView) findViewById(R.id.pull_refresh_role_content);
        contentName = (TextView) findViewById(R.id.content_name_text);
        stickyLayout = (ScrollLayout) findViewById(R.id.sticky_layout);
        stickyLayout.setOnGiveUpTouchEventListener(this);
        stickyLayout.setOnUpTouchCompleteListener(this);
        toolbar = (Toolbar) findViewById(R.id.toolbar);

        // Pads the title bar by the status bar height so its content starts below the status bar.
        int statusBarHeight = ScreenUtil.getStatusBarHeight(this);
        topTitle.setPadding(0, statusBarHeight, 0, 0);
        toolbar.setTitle("");
        setSupportActionBar(toolbar);

        if (categoryData != null) {
            contentName.setText(categoryData.getName());

            VolleyManager.getInstance(getApplicationContext());
            VolleyManager.newImageLoader().get(categoryData.getPoster(), new ImageLoader.ImageListener() {

                @Override
                public final void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {

                    if (response != null) {
                        Bitmap bitmap = response.getBitmap();
                        if (bitmap != null) {
                            // The poster bitmap replaces the header background; on an error or a
                            // null bitmap the layout's own background stays.
                            stickyHeader.setBackground(new BitmapDrawable(bitmap));
                        }
                    }
                }

                @Override
                public final void onErrorResponse(VolleyError error) {

                    // no impl
                }
            });
        }

        // The grid gets an empty adapter before the first request, so the callback normally
        // updates it through setData.
        adapter = new BookPageGridAdapter(getApplicationContext(), bookPages);
        contentGrid.setAdapter(adapter);

        backImage.setOnClickListener(this);
        contentGrid.setOnItemClickListener(this);
        contentGrid.setOnRefreshListener(this);

        // Requests the first page, with start 0 because bookPages is still empty.
        loadPrograms();
    }

    private void loadPrograms() {

        // Without a program list URL no request is made and the grid stays empty.
        if (categoryData != null && categoryData.getProgramListUrl() != null
                && !TextUtils.isEmpty(categoryData.getProgramListUrl())) {

            // The start offset is the number of items already held. Example: after two pages of
            // 18, start is 36 and total stays 18.
            int start = (bookPages == null) ? 0 : bookPages.size();
            // usertoken stays a %s placeholder
            String programUrl = CommonUtils.appendUrlParam(categoryData.getProgramListUrl(),
                    String.format("usertoken=%1$s&start=%2$d&total=%3$d&type=AndroidMobile",
                            "%s", start, 18));

            // The tag TAG lets onStop and onDestroy cancel this request.
            volleyRequest.configure(messageHandler, 7, programUrl, TAG);
            volleyRequest.execute();
        }
    }

    /**
     * Time in milliseconds of the last accepted item click, used to drop rapid repeat taps.
     */
    private long lastClickTime = 0;

    @Override
    public void onItemClick(AdapterView<?> adapter, View view, int position, long arg3) {

        // Opens nothing unless NetworkUtils.checkMobileNetSwitch returns true.
        if (NetworkUtils.checkMobileNetSwitch(this)) {

            long currentTime = System.currentTimeMillis();

            // Debounces taps. Example: a tap at 1000 ms sets lastClickTime; a second tap at 1300
            // ms is ignored (300 ≤ 400), and one at 1500 ms is accepted.
            if (currentTime - lastClickTime > 400) {
                lastClickTime = currentTime;
                // The position must index into bookPages.
                if (this.bookPages != null && this.bookPages.size() > position) {
                    // 如果在播音, 要求停止播音
                    if (ServiceUtil.isServiceRunning(RoleActivity.this,
                            "com.belmenex.childrensapp.service.AudioPlayerService")) {
                        // Playback is asked to stop through an EventBus event, not by stopping the
                        // service directly.
                        EventBus.getDefault().post(new TextHolder("stopAudioPlayerService"));
                    }

                    Intent intent = new Intent();
                    intent.setClass(RoleActivity.this, BookPlayActivity.class);

                    // BookPlayActivity gets the home menu and the tapped program under the keys
                    // "homeIndex" and "bookProgramData".
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("homeIndex", homeMenu);
                    bundle.putSerializable("bookProgramData", this.bookPages.get(position));
                    intent.putExtras(bundle);
                    this.startActivity(intent);
                }
            }
        }
    }

    @Override
    public final void onRefresh(PullToRefreshBase refreshView) {

        // While nothing is held yet, a pull retries the first page.
        if (bookPages != null && (bookPages.isEmpty() || bookPages.size() < totalSize)) {

            loadPrograms();
        } else {

            contentGrid.onRefreshComplete();
        }

    }

    @Override
    public final boolean giveUpTouchEvent(android.view.MotionEvent event) {

        // Answers true only while the grid's first visible position is 0, that is, while it is
        // scrolled to its top; the ScrollLayout reads this through the listener registered in
        // init.
        return ((GridView) contentGrid.getRefreshableView()).getFirstVisiblePosition() == 0;
    }

    @Override
    public final void downTouchComplete() {}

    @Override
    public final void upTouchComplete() {}

    @Override
    protected void onStop() {

        super.onStop();
        // Cancels any page request tagged TAG, so no result for it arrives while the activity is
        // stopped.
        volleyRequest.cancel(TAG);
    }

    @Override
    protected void onRestart() {

        super.onRestart();
        // A first page cancelled in onStop is requested again.
        if (bookPages != null && bookPages.isEmpty()) {
            loadPrograms();
        }
    }

    @Override
    protected void onDestroy() {

        super.onDestroy();
        if (messageHandler != null) {
            // Releases the handler and clears the field before the outstanding request is
            // cancelled.
            messageHandler.release();
            messageHandler = null;
        }

        volleyRequest.cancel(TAG);
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {

        case R.id.back_imageView:

            finish();
            break;

        default:
            break;
        }
    }

    @Override
    protected void onResume() {

        super.onResume();
        // Page tracking is paired: onPageStart and onResume here, onPageEnd and onPause in
        // onPause, both keyed by TAG.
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
