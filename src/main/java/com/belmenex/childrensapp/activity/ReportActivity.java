/*
 * Lets the user report a problem with a video or activity by ticking one or more problem types,
 * optionally typing details, and sending them to a report URL kept in IndexDB. Ticking goes
 * through onItemSelect, which keeps mSelectTypeList in step with the checkboxes and enables or
 * dims the detail box and submit button through setEditAndBtnGray. The text watcher keeps
 * mReportContent current; onClick checks the selection and text before SubmitReport builds and
 * sends the request. The reply arrives on mHandler as message 46, and a result of 1 clears the
 * form, shows a toast and closes the screen.
 */
package com.belmenex.childrensapp.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belmenex.childrensapp.BaseStatusBarActivity;
import com.belmenex.childrensapp.R;
import com.belmenex.childrensapp.adapter.ReportAdapter;
import com.belmenex.childrensapp.common.Constans;
import com.belmenex.childrensapp.datas.ReturnDatas;
import com.belmenex.childrensapp.datas.VideoInfoData;
import com.belmenex.childrensapp.db.IndexDB;
import com.belmenex.childrensapp.request.ResponseParser;
import com.belmenex.childrensapp.request.RequestParamater;
import com.belmenex.childrensapp.request.VolleyRequest;
import com.belmenex.childrensapp.tools.ChildToast;
import com.belmenex.childrensapp.tools.StringCipher;
import com.belmenex.childrensapp.util.CommonUtil;
import com.belmenex.childrensapp.util.ScreenUtils;
import com.belmenex.childrensapp.util.SpTools;
import com.belmenex.childrensapp.util.WeakHandler;
import com.umeng.analytics.MobclickAgent;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

public class ReportActivity extends BaseStatusBarActivity implements View.OnClickListener,
        ReportAdapter.OnItemClickListener, Constans {

    private ImageView mBack = null;
    private GridView mProblemsTypeGridView = null;
    private ReportAdapter mAdapter = null;
    private EditText mEditReport = null;
    private TextView mTextCount = null;
    private Button mBtnSubmit = null;
    private TextView mReportDesp = null;

    /**
     * Read from the intent under PROGRAM_KEY; its video id is what the report refers to.
     */
    private VideoInfoData mVideoInfoData = null;

    private List<String> mTypeList = null;
    private List<String> mSelectTypeList = null;
    private ChildToast mChildToast = null;
    private WeakHandler mHandler = null;
    private String mUserId = null;
    private StringCipher mDesEncrypt = null;
    private String mReportContent = null;
    /**
     * The video id from the intent, sent as activityid.
     */
    private int mActivityId = 0;
    /**
     * The media type from the intent, 0 when absent, sent as type.
     */
    private int mMediaType = 0;

    private static final String TAG = ReportActivity.class.getSimpleName();
    private VolleyRequest mVolleyRequest = null;

    private LinearLayout mEditLayout = null;

    public static final String MEDIATYPE_KEY = "mediaType";
    public static final String PROGRAM_KEY = "program";

    private int mSelectPosition = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_report);

        // initView must come before initData, because initData attaches the adapter to the grid
        // view found there.
        initView();
        initData();
        initEvent();

        // mSelectTypeList is only created in onItemSelect, so on first creation this normally
        // takes the dimmed, disabled branch.
        if (mSelectTypeList == null || mSelectTypeList.size() <= 0) {
            setEditAndBtnGray(true);
        } else {
            setEditAndBtnGray(false);
        }
    }

    private void initView() {
        mBack = (ImageView) findViewById(R.id.img_back);
        int barHeight = ScreenUtils.getBarHeight(ReportActivity.this);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        // Places the back button 30 px from the left and the bar height from the top.
        params.setMargins(30, barHeight, 0, 0);
        mBack.setLayoutParams(params);
        mEditLayout = (LinearLayout) findViewById(R.id.layout_datail);
        mProblemsTypeGridView = (GridView) findViewById(R.id.grid_problems_type);
        mEditReport = (EditText) findViewById(R.id.detail_edit_content);
        mTextCount = (TextView) findViewById(R.id.count_text);
        mBtnSubmit = (Button) findViewById(R.id.submit);
        mReportDesp = (TextView) findViewById(R.id.report_des);
    }

    private void initData() {
        mVolleyRequest = new VolleyRequest(this);
        mChildToast = new ChildToast(this);
        mChildToast.setGravity(Gravity.CENTER);
        mHandler = new WeakHandler(mCallback);

        //精彩活动
        mVideoInfoData = (VideoInfoData) getIntent().getSerializableExtra(PROGRAM_KEY);
        mMediaType = getIntent().getIntExtra(MEDIATYPE_KEY, 0);
        // The intent must carry a VideoInfoData under PROGRAM_KEY, since it is dereferenced here
        // without a check.
        mActivityId = mVideoInfoData.getmVideoId();

        //问题类型
        String[] strals = getResources().getStringArray(R.array.report_type);
        mTypeList = new ArrayList<String>();
        for (int i = 0; i < strals.length; i++) {
            mTypeList.add(strals[i]);
        }

        mDesEncrypt = new StringCipher();
        mUserId = SpTools.getString(this, "userId", "");
        // The user id is stored encoded in preferences and is decoded with the app key only when
        // it is non-empty.
        if (mUserId != null && !TextUtils.isEmpty(mUserId)) {
            mUserId = mDesEncrypt.decode(mUserId, StringCipher.appKey);
        }

        mAdapter = new ReportAdapter(this, mTypeList);
        mProblemsTypeGridView.setAdapter(mAdapter);
    }

    private void initEvent() {
        mBack.setOnClickListener(this);
        mBtnSubmit.setOnClickListener(this);
        mReportDesp.setOnClickListener(this);

        mAdapter.setOnItemClickListener(this);
        setEditListener();
    }

    private void setEditListener() {
        mEditReport.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // All three callbacks refresh the counter, e.g. 42 characters shows 42/100, and
                // toast once the text passes 100; this one uses the length before the change.
                mTextCount.setText(s.length() + "/100");
                if (s.length() > 100) {
                    mChildToast.ShowToast(R.string.tips_report3);
                }
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                mTextCount.setText(s.length() + "/100");
                if (s.length() > 100) {
                    mChildToast.ShowToast(R.string.tips_report3);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                mTextCount.setText(s.length() + "/100");
                if (s.length() > 100) {
                    mChildToast.ShowToast(R.string.tips_report3);
                }
                // mReportContent holds the getSpaceString result of the text, and this value is
                // what submit checks and sends.
                mReportContent = CommonUtil
                        .getSpaceString(s.toString());
            }
        });
    }

    private void SubmitReport(List<String> selectTypeList) {
        StringBuilder sbBuilder = new StringBuilder();
        String typeFeedback = null;
        // Joins the types with "|": ["A","B","C"] gives "A|B|C"; typeFeedback is reassigned each
        // pass, so it ends as the full string and stays null for an empty list, which onClick
        // never passes.
        for (int i = 0; i < selectTypeList.size(); i++) {
            sbBuilder.append(selectTypeList.get(i));
            if (i < selectTypeList.size() - 1) {
                sbBuilder.append("|");
            }
            typeFeedback = sbBuilder.toString();
        }
        // encoded copy, so a retried submit does not encode the text twice
        String reportContent = mReportContent;
        try {
            // The type string is URL-encoded only when it contains Chinese; the detail text
            // whenever it is non-empty. If encoding throws, the values are sent as they were.
            if (CommonUtil.isContainChinese(typeFeedback)) {
                typeFeedback = URLEncoder.encode(typeFeedback, "UTF-8");
            }
            if (reportContent != null && !"".equals(reportContent)) {
                reportContent = URLEncoder.encode(reportContent, "UTF-8");
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        IndexDB indexDB = new IndexDB(this);
        String reportUrl = indexDB.getValue("reportUrl");
        // With no stored reportUrl nothing is sent and the user gets no feedback.
        if (reportUrl != null) {
            // Percent signs in the stored URL are doubled so String.format keeps them; usertoken
            // gets a literal %s placeholder, phone is left empty, and the two ids are formatted as
            // integers.
            String url = CommonUtil.getBaseFormatUrl(reportUrl.replace("%", "%%"),
                    "usertoken=%1$s&phone=%2$s&reportType=%3$s&reportReason=%4$s&activityid=%5$d&type=%6$d");
            url = String.format(url, "%s", "", typeFeedback, reportContent, mActivityId, mMediaType);
            // The reply is posted to mHandler with what 46 and tagged TAG so onDestroy can cancel
            // it.
            mVolleyRequest.setRequestParams(mHandler, 46, url, TAG,
                    null);
            mVolleyRequest.sendVolleyRequest();
        }
    }

    Handler.Callback mCallback = new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {

            // onDestroy sets mHandler to null, so a late reply is ignored here.
            if (mHandler == null) {
                return true;
            }
            switch (msg.what) {
                case 46:
                    RequestParamater paramater = (RequestParamater) msg.obj;
                    // Only a confirmed report acts; a failed or rejected one leaves the form as it
                    // is so the user can submit again.
                    if (isSubmit(paramater)) {
                        setEditAndBtnGray(true);
                        mChildToast.ShowToast(R.string.report_success);
                        finish();
                    }
                    break;
                default:
                    break;
            }

            return false;
        }
    };

    private boolean isSubmit(RequestParamater paramater) {
        boolean result = false;

        // Success needs both the request_success status and a parsed result equal to 1; anything
        // else, including an unparsable body, gives false.
        if ("request_success".equals(paramater.getmRequestStatus())) {
            ReturnDatas returnDatas = ResponseParser.parseReturnDatas(paramater.getmRequestResult());
            if (returnDatas != null && returnDatas.getResult() == 1) {
                result = true;
            } else {
                result = false;
            }
        } else {
            result = false;
        }

        return result;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.img_back:
                finish();
                break;
            case R.id.submit:
                // Submitting needs at least one type (else tips_report4); if the selection
                // includes the "other" type, the details must also be non-empty (else
                // tips_report1).
                if (mSelectTypeList != null && mSelectTypeList.size() > 0) {
                    // Every selected type is considered. When any of them is "other", details
                    // are required.
                    if (mSelectTypeList.contains(getResources().getString(R.string.type6_other))) {
                        if (mReportContent != null && !"".equals(mReportContent)) {
                            SubmitReport(mSelectTypeList);
                        } else {
                            mChildToast.ShowToast(R.string.tips_report1);
                        }
                    } else {
                        SubmitReport(mSelectTypeList);
                    }
                } else {
                    mChildToast.ShowToast(R.string.tips_report4);
                }

                break;
            case R.id.report_des:
                // Opens the statement screen with statementType set to "report".
                Intent intent = new Intent(this, StatementActivity.class);
                intent.putExtra("statementType", "report");
                startActivity(intent);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Requests tagged TAG are cancelled and pending messages removed before the handler is
        // nulled.
        if (mVolleyRequest != null) {
            mVolleyRequest.cancelVolleyRequest(TAG);
        }
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
            mHandler = null;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        ScreenUtils.setScreenBrightness(this);
        MobclickAgent.onPageStart(TAG); //统计页面
        MobclickAgent.onResume(this);          //统计时长
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(TAG);
        MobclickAgent.onPause(this);
    }

    private void setEditAndBtnGray(boolean setBg) {

        // Dimming halves the alpha, disables the box and button, and clears the text, which fires
        // the watcher and resets mReportContent; it also empties the selected types and resets the
        // adapter's checkboxes.
        if (setBg) {
            mEditLayout.setAlpha(0.5f);
            mBtnSubmit.setAlpha(0.5f);
            mEditReport.setEnabled(false);
            mBtnSubmit.setClickable(false);
            mEditReport.setText("");

            if (mSelectTypeList != null && mSelectTypeList.size() > 0) {
                mSelectTypeList.clear();

                if (mAdapter != null) {
                    mAdapter.initCheckBoxState();
                }
            }
        } else {
            mEditLayout.setAlpha(1.0f);
            mBtnSubmit.setAlpha(1.0f);
            mEditReport.setEnabled(true);
            mBtnSubmit.setClickable(true);
        }
    }

    @Override
    public void onItemSelect(View view, int position, String value) {
        // The view's tag holds the adapter's ViewHolder; the checkbox state is copied into the
        // adapter's selection map under this position.
        ReportAdapter.ViewHolder holder = (ReportAdapter.ViewHolder) view.getTag();
        mAdapter.getIsSelected().put(position, holder.cb.isChecked());

        if (mSelectTypeList == null) {
            mSelectTypeList = new ArrayList<String>();
        }

        if (holder.cb.isChecked()) {
            //如果选择则加载填写界面
            setEditAndBtnGray(false);
            mSelectTypeList.add(value);
        } else {
            if (mSelectTypeList.contains(value)) {
                mSelectTypeList.remove(value);
            }
        }
        // The final state follows the list size: unticking the last type dims the form, which also
        // clears the typed text and resets every checkbox.
        if (mSelectTypeList.size() > 0) {
            setEditAndBtnGray(false);
        } else {
            setEditAndBtnGray(true);
        }
    }
}
