/*
 * Provides the search entry screen, running in one of two modes picked by the boolean "searchType"
 * extra. The book mode uses the "BookSearchHistory" store and the application's artistList hot
 * words; the other mode uses "SearchHistory" and titleList. init draws the saved history and the
 * hot words as tappable chips in two FluidLayouts. When no hot words are cached, it fetches them
 * from the URL saved in IndexDB under "getHotWordsUrl"; the reply comes back as message 30 and is
 * parsed and cached in the application. Tapping a chip or the search button leads to startSearch,
 * which opens the matching result activity, saves the keyword to history and finishes this screen.
 */
package com.belmenex.childrensapp.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Selection;
import android.text.Spannable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belmenex.childrensapp.BaseStatusBarActivity;
import com.belmenex.childrensapp.ChildrenApplication;
import com.belmenex.childrensapp.R;
import com.belmenex.childrensapp.common.PathConstants;
import com.belmenex.childrensapp.datas.HomeMenuDatas;
import com.belmenex.childrensapp.db.IndexDB;
import com.belmenex.childrensapp.db.StringHistory;
import com.belmenex.childrensapp.request.RequestConfig;
import com.belmenex.childrensapp.request.VolleyRequest;
import com.belmenex.childrensapp.uistytle.ClearEditText;
import com.belmenex.childrensapp.uistytle.CustomDialog;
import com.belmenex.childrensapp.uistytle.FluidLayout;
import com.belmenex.childrensapp.util.CommonUtils;
import com.belmenex.childrensapp.util.DensityUtil;
import com.belmenex.childrensapp.util.MessageHandler;
import com.belmenex.childrensapp.util.ScreenUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class SearchActivity extends BaseStatusBarActivity implements View.OnClickListener, PathConstants {

    private static final String TAG = SearchActivity.class.getSimpleName();

    private ChildrenApplication app = null;

    private Button backButton = null;
    ClearEditText searchInput = null;
    private TextView searchButton = null;
    private FluidLayout hotWordsLayout = null;
    private RelativeLayout historyContainer = null;
    private FluidLayout historyLayout = null;
    private ImageView deleteHistoryButton = null;

    /**
     * Words shown in the hot-word layout, taken from the application cache or from parseHotWords.
     */
    private String[] hotWords = null;

    /**
     * Only the store for the current mode is created; the other field stays null.
     */
    private StringHistory searchHistoryDb = null;
    private StringHistory bookSearchHistoryDb = null;

    private List<String> historyList = null;
    private TextView historyItem = null;
    private String searchKeyword = null;
    private RelativeLayout adLayout = null;
    private int screenWidth = 0;
    private boolean isBookSearch = false;
    /**
     * 1 in book mode and 0 otherwise; sent as the type parameter of the hot-word request.
     */
    private int historyType = 0;
    private HomeMenuDatas homeMenu = null;
    private MessageHandler handler = null;

    /**
     * Handles the hot-word reply (30) and the delayed close posted by the back button (666).
     */
    private Handler.Callback callback = new Handler.Callback() {

        @Override
        public final boolean handleMessage(Message msg) {

            switch (msg.what) {

            case 30:
                RequestConfig request = (RequestConfig) msg.obj;

                // The hot words are parsed only when failureMessage is exactly "request_success";
                // a failure or an unparsable body leaves the hot-word layout empty.
                if ("request_success".equals(request.failureMessage)) {

                    hotWords = parseHotWords(request.action);
                    if (hotWords != null) {
                        showHotWords();
                    }
                }
                break;

            case 666:
                // Reached by the delayed message sent from the back button, after the soft
                // keyboard has been hidden.
                finish();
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
        setContentView(R.layout.activity_search);

        handler = new MessageHandler(callback);

        init();
    }

    private void init() {

        app = ChildrenApplication.getInstance();

        // homeMenu is forwarded only to the book search results.
        homeMenu = (HomeMenuDatas) getIntent().getSerializableExtra("homeMenuDatas");

        backButton = (Button) findViewById(R.id.back_firstmenu);
        searchButton = (TextView) findViewById(R.id.btnSearch);
        searchInput = (ClearEditText) findViewById(R.id.etSearch);
        hotWordsLayout = (FluidLayout) findViewById(R.id.flowLayout);
        historyLayout = (FluidLayout) findViewById(R.id.flowLayout_history);
        deleteHistoryButton = (ImageView) findViewById(R.id.delete_history_search);
        historyContainer = (RelativeLayout) findViewById(R.id.id_history);

        adLayout = (RelativeLayout) findViewById(R.id.window_ad_layout);
        new ScreenUtil();
        screenWidth = ScreenUtil.getScreenWidth(this);
        int statusBarHeight = ScreenUtil.getStatusBarHeight(this);
        // Top padding equal to the status bar height keeps the back button below it; 30 is in
        // pixels.
        backButton.setPadding(30, statusBarHeight, 0, 0);

        isBookSearch = this.getIntent().getBooleanExtra("searchType", false);
        // Each store is opened once here, and the history chips below are built from its values.
        if (isBookSearch) {

            if (bookSearchHistoryDb == null) {
                bookSearchHistoryDb = new StringHistory(this, "BookSearchHistory");
                historyList = bookSearchHistoryDb.getValues();
                historyType = 1;
            }

        } else {
            if (searchHistoryDb == null) {
                searchHistoryDb = new StringHistory(this, "SearchHistory");
                historyList = searchHistoryDb.getValues();
                historyType = 0;
            }

        }

        // An empty or null history hides both history views.
        if (historyList != null && historyList.size() > 0) {
            historyContainer.setVisibility(View.VISIBLE);
            historyLayout.setVisibility(View.VISIBLE);
            historyLayout.removeAllViews();

            // Chip padding is 10 dp horizontal and 6 dp vertical, converted to pixels; the 5 dp
            // margin applies to left, top and right only.
            int paddingL = DensityUtil.dip2px(getApplicationContext(), 10);
            int paddingT = DensityUtil.dip2px(getApplicationContext(), 6);
            int paddingR = DensityUtil.dip2px(getApplicationContext(), 10);
            int paddingB = DensityUtil.dip2px(getApplicationContext(), 6);

            int margin = DensityUtil.dip2px(getApplicationContext(), 5);

            for (int i = 0; i < historyList.size(); i++) {
                // historyItem ends up pointing at the last chip built, which onActivityResult
                // later reuses.
                historyItem = new TextView(this);
                historyItem.setPadding(paddingL, paddingT, paddingR, paddingB);

                historyItem.setText(historyList.get(i));
                historyItem.setTextSize(14);
                historyItem.setBackgroundResource(R.drawable.search_recommend_shape);

                FluidLayout.LayoutParams params = new FluidLayout.LayoutParams();
                params.setMargins(margin, margin, margin, 0);

                historyLayout.addView(historyItem, params);

                historyItem.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public final void onClick(View v) {

                        // Copies the chip's text into the input and moves the cursor to its end
                        // before searching.
                        searchInput.setText(((TextView) v).getText());
                        CharSequence text = searchInput.getText();
                        // An EditText's text is an Editable, which implements Spannable, so this
                        // branch is taken and startSearch runs.
                        if (text instanceof Spannable) {
                            Selection.setSelection((Spannable) text, text.length());
                            startSearch();
                        }
                    }
                });
            }
        } else {
            // 没有历史记录无需显示
            historyContainer.setVisibility(View.GONE);
            historyLayout.setVisibility(View.GONE);
        }

        backButton.setOnClickListener(this);
        searchButton.setOnClickListener(this);
        deleteHistoryButton.setOnClickListener(this);

        searchInput.setFocusable(true);
        searchInput.setFocusableInTouchMode(true);
        searchInput.requestFocus();

        // After 500 ms it shows the soft keyboard for the focused input; the timer cancels itself
        // on its first run, so this happens once.
        final Timer timer = new Timer();
        timer.schedule(new TimerTask() {

            @Override
            public final void run() {
                timer.cancel();
                InputMethodManager im = (InputMethodManager) searchInput.getContext().getSystemService(
                        Context.INPUT_METHOD_SERVICE);
                // 如果软键盘不显示，则显示此方法可把它显示出来，显示后，就不会执行.
                im.showSoftInput(searchInput, 0);
            }
        }, 500);

        searchInput.addTextChangedListener(new TextWatcher() {

            @Override
            public final void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public final void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public final void afterTextChanged(Editable s) {

            }
        });

        // get hot words
        if (isBookSearch) {
            hotWords = app.artistList;
        } else {
            hotWords = app.titleList;
        }

        if (hotWords != null && hotWords.length > 0) {
            showHotWords();
        } else {

            VolleyRequest request = new VolleyRequest(this);
            IndexDB indexDb = new IndexDB(this);

            String hotWordsUrl = indexDb.getValue("getHotWordsUrl");
            // With no stored hot-word URL, no request is made and no hot words appear.
            if (hotWordsUrl != null && !TextUtils.isEmpty(hotWordsUrl)) {
                // usertoken stays a %s placeholder
                hotWordsUrl = String.format(
                        CommonUtils.appendUrlParam(hotWordsUrl.replace("%", "%%"), "usertoken=%1$s&start=0&end=8&type=%2$s"),
                        "%s", historyType);

                request.configure(handler, 30, hotWordsUrl, TAG);
                request.execute();
            }
        }

    }

    /**
     * Rebuilds the hot-word chips with the same padding, margins and click behaviour as the
     * history chips.
     */
    private void showHotWords() {

        if (hotWords != null) {
            hotWordsLayout.removeAllViews();

            int paddingL = DensityUtil.dip2px(getApplicationContext(), 10);
            int paddingT = DensityUtil.dip2px(getApplicationContext(), 6);
            int paddingR = DensityUtil.dip2px(getApplicationContext(), 10);
            int paddingB = DensityUtil.dip2px(getApplicationContext(), 6);

            int margin = DensityUtil.dip2px(getApplicationContext(), 5);

            for (int i = 0; i < hotWords.length; i++) {
                TextView hot_item = new TextView(this);
                hot_item.setPadding(paddingL, paddingT, paddingR, paddingB);

                hot_item.setText(hotWords[i]);
                hot_item.setTextSize(14);
                hot_item.setBackgroundResource(R.drawable.search_recommend_shape);

                FluidLayout.LayoutParams params = new FluidLayout.LayoutParams();
                params.setMargins(margin, margin, margin, 0);
                hotWordsLayout.addView(hot_item, params);

                hot_item.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public final void onClick(View v) {

                        // Same as a history chip: fill the input, focus it, put the cursor at the
                        // end, then search.
                        searchInput.setText(((TextView) v).getText());
                        searchInput.requestFocus();

                        CharSequence text = searchInput.getText();
                        if (text instanceof Spannable) {
                            Selection.setSelection((Spannable) text, text.length());
                            startSearch();
                        }
                    }
                });
            }
        }
    }

    /**
     * Reads the "keywordList" value as text and turns it into an array; null, empty or non-JSON
     * input gives null.
     */
    private String[] parseHotWords(String json) {

        if (json != null && !TextUtils.isEmpty(json)) {
            try {
                JSONObject jObj = new JSONObject(json);
                String hotWords = jObj.getString("keywordList");
                if (hotWords != null && !TextUtils.isEmpty(hotWords)) {
                    // Strips square brackets and double quotes, then splits on commas. Example:
                    // ["cat","dog"] becomes cat,dog and then {"cat", "dog"}; [] becomes empty and
                    // yields null.
                    hotWords = hotWords.replaceAll("\\[|\\]|\"", "");
                    if (hotWords != null && !TextUtils.isEmpty(hotWords)) {
                        String[] temp = hotWords.split(",");
                        if (temp != null) {
                            // The result is cached on the application for the current mode, so a
                            // later visit skips the request.
                            if (isBookSearch) {
                                app.artistList = temp;
                            } else {
                                app.titleList = temp;
                            }

                            return temp;
                        }

                        return null;
                    }

                    return null;
                }

                return null;

            } catch (JSONException e) {
                return null;
            }
        }

        return null;
    }

    /**
     * 跳转到搜索结果页面
     */
    final void startSearch() {

        // Book mode passes the raw text and homeMenu with request code 2; the other mode strips
        // spaces through CommonUtils.removeSpaces and uses request code 1.
        if (isBookSearch) {
            Intent secondActivity = new Intent(SearchActivity.this, BookSearchSecondActivity.class);
            secondActivity.setClass(this, BookSearchSecondActivity.class);
            Bundle bundle = new Bundle();
            searchKeyword = String.valueOf(SearchActivity.this.searchInput.getText());
            bundle.putString("bookSearchContent", searchKeyword);
            bundle.putSerializable("homeMenuDatas", homeMenu);
            secondActivity.putExtras(bundle);
            startActivityForResult(secondActivity, 2);
            // The keyword is saved to the current mode's history after the result activity is
            // started.
            bookSearchHistoryDb.saveValue(searchKeyword);

        } else {
            Intent secondActivity = new Intent(SearchActivity.this, SearchSecondActivity.class);
            searchKeyword = String.valueOf(SearchActivity.this.searchInput.getText());
            searchKeyword = CommonUtils.removeSpaces(searchKeyword);
            secondActivity.putExtra("searchContent", searchKeyword);
            startActivityForResult(secondActivity, 1);
            searchHistoryDb.saveValue(searchKeyword);
        }

        // The search screen closes right after it starts the results screen.
        finish();
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
        case R.id.back_firstmenu:

            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            // Hides the keyboard through the window token of the currently focused view.
            imm.hideSoftInputFromWindow(this.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

            // Finish this activity after a short delay
            if (handler != null) {
                // Closing is left to the callback's 666 case rather than done here.
                handler.sendDelayed(666, 300);
            }
            break;

        case R.id.btnSearch:

            // An empty input starts no search.
            if (searchInput.getText().length() > 0) {

                startSearch();
            }

            break;

        case R.id.delete_history_search:

            // The confirmation dialog clears history only when the positive button is pressed.
            CustomDialog.Builder builder = new CustomDialog.Builder(this);
            builder.setMessage(R.string.record_delete_content);
            builder.setTitle(R.string.delete);
            builder.titleBackground = R.mipmap.popup_title_bg;

            builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

                @Override
                public final void onClick(DialogInterface dialog, int which) {

                    dialog.dismiss();
                    // Clears only the store for the current mode and hides the history views; the
                    // chips themselves are not removed.
                    if (isBookSearch) {
                        bookSearchHistoryDb.clear();
                    } else {
                        searchHistoryDb.clear();
                    }

                    historyContainer.setVisibility(View.GONE);
                    historyLayout.setVisibility(View.GONE);
                }
            });

            builder.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {

                @Override
                public final void onClick(DialogInterface dialog, int which) {

                    dialog.dismiss();
                }
            });

            builder.create(false).show();
            break;

        default:
            break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 1 with result code 1, from the non-book results screen, clears the
        // input and updates the history views.
        if (requestCode == 1 && resultCode == 1) {
            if (searchInput != null) {
                searchInput.getText().clear();
            }

            if (historyList != null && historyList.size() > 0) {
                // Each pass overwrites the same chip, so it ends up showing the last entry of
                // historyList.
                for (int i = 0; i < historyList.size(); i++) {
                    historyItem.setText(historyList.get(i));
                }
                historyContainer.setVisibility(View.VISIBLE);
                historyLayout.setVisibility(View.VISIBLE);
            } else {
                // 没有历史记录无需显示
                historyContainer.setVisibility(View.GONE);
                historyLayout.setVisibility(View.GONE);
            }
        }
    }

    @Override
    protected void onDestroy() {

        super.onDestroy();

        if (handler != null) {
            // Releases the message handler when the activity is destroyed.
            handler.release();
        }
    }

    @Override
    protected void onResume() {

        super.onResume();
        // Page tracking is paired with onPause, both keyed by TAG.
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
