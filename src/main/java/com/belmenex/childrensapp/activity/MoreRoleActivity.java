/*
 * Shows a paged grid of the role categories under one parent category passed in by intent, and
 * opens the role screen for a tapped item. onCreate reads the intent extras, binds views and
 * listeners, then requests the first page; each later pull on the grid asks for the next page,
 * starting at the current list size. Replies come back through mHandler as message 32, are
 * appended to mRoleCategoryDataList and pushed into the adapter. Once a page comes back short or
 * empty, isLoadFinish turns further pulls into no-ops. The title fades in or out as ScrollLayout
 * reports a drag finishing up or down.
 */
package com.belmenex.childrensapp.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belmenex.childrensapp.BaseStatusBarActivity;
import com.belmenex.childrensapp.R;
import com.belmenex.childrensapp.adapter.MoreRoleAdapter;
import com.belmenex.childrensapp.common.Constans;
import com.belmenex.childrensapp.datas.CategoryDatas;
import com.belmenex.childrensapp.datas.HomeMenuDatas;
import com.belmenex.childrensapp.request.JsonConverter;
import com.belmenex.childrensapp.request.RequestParamater;
import com.belmenex.childrensapp.request.VolleyRequest;
import com.belmenex.childrensapp.tools.ChildToast;
import com.belmenex.childrensapp.uistytle.ScrollLayout;
import com.belmenex.childrensapp.util.CommonUtil;
import com.belmenex.childrensapp.util.MobclickUtil;
import com.belmenex.childrensapp.util.NetworkUtil;
import com.belmenex.childrensapp.util.ScreenUtils;
import com.belmenex.childrensapp.util.WeakHandler;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class MoreRoleActivity extends BaseStatusBarActivity implements View.OnClickListener, AdapterView.OnItemClickListener, Constans, ScrollLayout.OnGiveUpTouchEventListener, ScrollLayout.OnUpTouchCompleteListener, PullToRefreshBase.OnRefreshListener {
    /**
     * Serves both as the analytics page name and as the request tag that onDestroy cancels.
     */
    private String TAG = MoreRoleActivity.class.getSimpleName();
    public static final String INTENT_HOME_INDEX_KEY = "homeIndex";
    public static final String INTENT_CATEGORY_DATA = "categoryData";
    private CategoryDatas mCategoryDatas = null;
    private ScrollLayout scrollLayout = null;
    private PullToRefreshGridView mRefreshGridView = null;
    private VolleyRequest mVolleyRequest = null;
    private ChildToast mChildToast = null;
    private List<CategoryDatas> mRoleCategoryDataList = null;
    private WeakHandler mHandler = null;
    private HomeMenuDatas mHomeMenuDatas = null;
    private MoreRoleAdapter moreRoleAdapter = null;
    private ImageView mBackImageView = null;
    /**
     * Set true when the server returns fewer than PAGE_NUMBER items or none at all; a failed
     * request leaves it unchanged, so the next pull tries again.
     */
    private boolean isLoadFinish = false;
    /**
     * Sent as the total per request, and also the threshold that tells a full page from the last
     * one.
     */
    private static final int PAGE_NUMBER = 20;
    private RelativeLayout mTopLayout = null;
    private TextView mRoleTitleTextView = null;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_more_role);
        // The request runs last because it needs mCategoryDatas from initData and the empty list
        // created in initView, which makes the first page start at offset 0.
        initData();
        initView();
        initEvent();
        getRoleCategoryFromService();
    }

    private void initView() {
        mRefreshGridView = (PullToRefreshGridView) findViewById(R.id.more_role_refresh_gridView);
        scrollLayout = (ScrollLayout) findViewById(R.id.sticky_layout);
        mBackImageView = (ImageView) findViewById(R.id.back_imageView);
        mRoleTitleTextView = (TextView) findViewById(R.id.role_title_text);
        mRoleCategoryDataList = new ArrayList<CategoryDatas>();

        mTopLayout = (RelativeLayout) findViewById(R.id.top_title);
        // Pads the title bar down by the bar height ScreenUtils reports, so its content sits below
        // that bar.
        int barHeight = ScreenUtils.getBarHeight(MoreRoleActivity.this);
        mTopLayout.setPadding(0, barHeight, 0, 0);
    }

    private void initEvent() {
        mBackImageView.setOnClickListener(this);
        scrollLayout.setOnGiveUpTouchEventListener(this);
        scrollLayout.setOnUpTouchCompleteListener((ScrollLayout.OnUpTouchCompleteListener) this);
        mRefreshGridView.setOnRefreshListener(this);
        mRefreshGridView.setOnItemClickListener(this);
    }

    private void initData() {
        mHandler = new WeakHandler(mCallback);
        mChildToast = new ChildToast(this);
        mVolleyRequest = new VolleyRequest(this);
        mHomeMenuDatas = (HomeMenuDatas) getIntent().getSerializableExtra(INTENT_HOME_INDEX_KEY);
        mCategoryDatas = (CategoryDatas) getIntent().getSerializableExtra(INTENT_CATEGORY_DATA);
    }

    private Handler.Callback mCallback = new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // onDestroy sets mHandler to null, so a reply that arrives after that is dropped here.
            if (mHandler == null) {
                return true;
            }
            switch (msg.what) {
                case 32:
                    // The refresh spinner is stopped whether or not the request succeeded.
                    if (mRefreshGridView != null)
                        mRefreshGridView.onRefreshComplete();

                    RequestParamater paramater = (RequestParamater) msg.obj;
                    // The grid is refreshed only when at least one new item was appended.
                    if (updateRoleList(paramater)) {
                        refreshGridView();

                    }
                    break;
                default:
                    break;
            }
            return true;
        }
    };


    private void getRoleCategoryFromService() {
        // With no category or no sub-category URL, nothing is requested and only the spinner is
        // stopped.
        if (mCategoryDatas != null && mCategoryDatas.getSubCategoryUrl() != null) {
            int startPosition = 0;
            if (mRoleCategoryDataList == null) {
                mRoleCategoryDataList = new ArrayList<CategoryDatas>();
            } else {
                // The offset equals the items already held: 0 on the first call, 20 after one full
                // page, 40 after two.
                startPosition = mRoleCategoryDataList.size();
            }

            // Percent signs already in the server URL are doubled so String.format keeps them
            // literal; the template's placeholders take start, total and user token.
            String path = CommonUtil.getBaseFormatUrl(mCategoryDatas.getSubCategoryUrl().replace("%", "%%"),
                    "start=%1$d&total=%2$d&usertoken=%3$s&type=AndroidMobile");
            // Passing "%s" as the third argument leaves a literal %s where the user token goes,
            // e.g. start=20&total=20&usertoken=%s&type=AndroidMobile.
            String url = String.format(path, startPosition, PAGE_NUMBER, "%s");
            url = url + "&isGetImgList=1";
            // The reply is posted to mHandler with what 32 and tagged TAG, so onDestroy can cancel
            // it.
            mVolleyRequest.setRequestParams(mHandler, 32, url,
                    TAG, null);
            mVolleyRequest.sendVolleyRequest();
        } else if (mRefreshGridView != null) {
            mRefreshGridView.onRefreshComplete();
        }
    }

    private boolean updateRoleList(RequestParamater paramater) {
        boolean isUpdateSuccess = false;
        // Any status other than request_success returns false and leaves isLoadFinish as it was.
        if ("request_success".equals(paramater.getmRequestStatus())) {
            List<CategoryDatas> listDatases = JsonConverter.getCategoryDatas(paramater.getmRequestResult());
            if (listDatases != null && listDatases.size() > 0) {
                for (int i = 0; i < listDatases.size(); i++) {
                    mRoleCategoryDataList.add(listDatases.get(i));
                }

                if (listDatases.size() == PAGE_NUMBER) {///当前请求返回的角色数量是否为page大小？
                    isLoadFinish = false;
                } else if (listDatases.size() < PAGE_NUMBER) {
                    mRefreshGridView.getLoadingLayoutProxy(false, true).setPullLabel(getResources().getString(R.string.no_more_resource));
                    mRefreshGridView.getLoadingLayoutProxy(false, true).setRefreshingLabel(getResources().getString(R.string.no_more_resource));
                    mRefreshGridView.getLoadingLayoutProxy(false, true).setReleaseLabel(getResources().getString(R.string.no_more_resource));
                    isLoadFinish = true;
                }

                isUpdateSuccess = true;
            } else {
                mRefreshGridView.getLoadingLayoutProxy(false, true).setPullLabel(getResources().getString(R.string.no_more_resource));
                mRefreshGridView.getLoadingLayoutProxy(false, true).setRefreshingLabel(getResources().getString(R.string.no_more_resource));
                mRefreshGridView.getLoadingLayoutProxy(false, true).setReleaseLabel(getResources().getString(R.string.no_more_resource));
                isLoadFinish = true;
            }
        }
        return isUpdateSuccess;
    }

    private void refreshGridView() {

        // The first successful page creates the adapter over the shared list; later pages pass
        // that same list to the adapter's notify method.
        if (moreRoleAdapter == null) {
            moreRoleAdapter = new MoreRoleAdapter(this, mRoleCategoryDataList);
            mRefreshGridView.setAdapter(moreRoleAdapter);
        } else {
            moreRoleAdapter.notifyDataSetChanged(mRoleCategoryDataList);
        }


    }

    @Override
    public boolean giveUpTouchEvent(MotionEvent event) {
        // Returns true only when the first grid item is showing and its top edge is flush with the
        // grid, i.e. the grid is scrolled fully to the top.
        if (((GridView) mRefreshGridView.getRefreshableView()).getChildAt(0) != null) {
            if (((GridView) mRefreshGridView.getRefreshableView()).getFirstVisiblePosition() == 0 &&
                    ((GridView) mRefreshGridView.getRefreshableView()).getChildAt(0).getTop() == 0) {
                return true;
            } else {
                return false;
            }
        } else if (mRoleCategoryDataList != null && mRoleCategoryDataList.size() == 0) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    public void upTouchComplete() {
        // Shows the title with the visualize text and fades it in over 500 ms; fillAfter keeps the
        // final alpha once the animation ends.
        mRoleTitleTextView.setVisibility(View.VISIBLE);
        mRoleTitleTextView.setText(R.string.visualize);
        AlphaAnimation alphaAnimation = new AlphaAnimation(0.0f, 1.0f);
        alphaAnimation.setDuration(500);
        alphaAnimation.setFillAfter(true);
        mRoleTitleTextView.startAnimation(alphaAnimation);
    }

    @Override
    public void downTouchComplete() {
        // The view is hidden at once and then given a 500 ms fade-out.
        mRoleTitleTextView.setVisibility(View.GONE);
        AlphaAnimation alphaAnimation = new AlphaAnimation(1.0f, 0.0f);
        alphaAnimation.setDuration(500);
        alphaAnimation.setFillAfter(true);
        mRoleTitleTextView.startAnimation(alphaAnimation);
    }

    @Override
    public void onRefresh(PullToRefreshBase refreshView) {
        // After the last page a pull only closes the spinner, without another request.
        if (isLoadFinish) {
            mRefreshGridView.onRefreshComplete();
        } else {
            getRoleCategoryFromService();
        }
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
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (NetworkUtil.checkNetState(this)) {
            // The size check skips taps on positions that the list does not hold.
            if (mRoleCategoryDataList != null && mRoleCategoryDataList.size() > position) {
                //umeng event
                MobclickUtil.addMobclick(this, "book_role_event_id", mHomeMenuDatas.getmName(), mRoleCategoryDataList.get(position).getName());

                enterRoleActivity(position);
            }
        } else {
            mChildToast.ShowToast(R.string.network_invalid);
        }
    }

    private void enterRoleActivity(int position) {
        // RoleActivity gets the tapped category under "initInfoKey" and the parent menu data under
        // the same key this screen was given it.
        CategoryDatas categoryDatas = mRoleCategoryDataList.get(position);
        Intent intent = new Intent(MoreRoleActivity.this, RoleActivity.class);
        Bundle bdl = new Bundle();
        bdl.putSerializable("initInfoKey", categoryDatas);
        bdl.putSerializable(INTENT_HOME_INDEX_KEY, mHomeMenuDatas);
        intent.putExtras(bdl);
        startActivity(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        ScreenUtils.setScreenBrightness(this);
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
    protected void onDestroy() {
        super.onDestroy();
        if (mHandler != null) {
            // Pending messages are removed before the handler is nulled, and requests tagged TAG
            // are cancelled, so no reply reaches a destroyed screen.
            mHandler.removeCallbacksAndMessages(null);
            mHandler = null;
        }
        if (mVolleyRequest != null) {
            mVolleyRequest.cancelVolleyRequest(TAG);
        }
    }
}
