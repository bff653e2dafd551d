/*
 * Runs a voice search screen that shows up to five hot words, records speech through a cloud
 * speech recognizer, shows the recognized text and, on confirmation, saves it to a search history
 * database and opens a result screen. Tapping the speak icon reaches startSpeaking either directly
 * or through the permission callbacks. startSpeaking configures the recognizer and starts
 * listening. From then on, recognizer callbacks drive the wave animation, the volume image through
 * the Handler, and printResult. Partial results are joined in arrival order from mIatResults,
 * which onError and an empty result clear. The searchType extra read in initData decides which
 * history database exists and which result screen startVoiceSearch opens.
 */
package com.belmenex.childrensapp.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.belmenex.childrensapp.R;
import com.belmenex.childrensapp.adapter.VoiceSearchAdapter;
import com.belmenex.childrensapp.datas.HomeMenuDatas;
import com.belmenex.childrensapp.db.SearchHistoryDB;
import com.belmenex.childrensapp.tools.ChildToast;
import com.belmenex.childrensapp.tools.JsonParser;
import com.belmenex.childrensapp.util.CommonUtil;
import com.belmenex.childrensapp.util.PermissionUtils;
import com.belmenex.childrensapp.util.ScreenUtils;
import com.iflytek.cloud.InitListener;
import com.iflytek.cloud.RecognizerListener;
import com.iflytek.cloud.RecognizerResult;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.SpeechRecognizer;
import com.umeng.analytics.MobclickAgent;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 语音检索界面
 * */
public class VoiceSearchActivity extends AppCompatActivity implements View.OnClickListener{
    private static final String TAG = VoiceSearchActivity.class.getSimpleName();
    private ImageView mVoiceBackImage = null;//返回键
    private ImageView mVoiceIconImage = null;//语音图标
    private ImageView mSayImageView = null;//点击说话
    private ImageView mPressImage = null;//点击区域

    private TextView mSearchTitleText = null;//搜索标题
    private ImageView mVoiceWaveImage = null;//声音闪烁图片
    private TextView mSearchNoticeText = null;//检索建议
    private TextView mSearchContent = null;//结果内容
    private TextView mPromptlySearch = null;//立即检索
    private ImageView mSpeakWave = null;//说话波形

    private AnimationDrawable mAnimationDrawable = null;//音频闪烁动画
    private VoiceSearchAdapter mVoiceSearchAdapter = null;//热词适配器
    private ListView mVoiceSearchListView = null;//热词ListView

    private List<TextView> mTextViewList = null;//热词集合
    private ChildToast mChildToast = null;//Toast
    /**
     * Set once in initData and read again in startVoiceSearch. Only the database matching this
     * flag is created, so it must not change in between.
     */
    private boolean isBookSearch = false;//区分检索类型（书籍/搜索）

    /**
     * Only one of these two databases is created, and each wraps a different table name.
     */
    private SearchHistoryDB mSearchHistoryDB = null;//检索历史记录数据库
    private SearchHistoryDB mBookSearchHistoryDB = null;//书籍检索历史记录数据库
    private String searchContent = null;

    private HomeMenuDatas mHomeMenuDatas = null;

    //讯飞语音识别
    // 用HashMap存储听写结果
    private HashMap<String, String> mIatResults = new LinkedHashMap<String, String>();
    private SpeechRecognizer mIat = null;//语音识别对象
    private String mEngineType = "cloud";//云端听写

    private int ret = 0; // 函数调用返回值

    /**
     * The only message code the handler acts on; each message carries the volume level in arg1.
     */
    private static final int VOLUME_CHANGE = 1;

    /**
     * Comes from the launching screen, or from the hot_words resource when that extra is missing
     * or empty.
     */
    private String[] mHotWordArray = null;//热词数组
    public static final String HOT_WORDS_KEY = "hotwordskey";

    /**
     * Starts at 0, so the first volume callback always passes the 180 ms throttle.
     */
    private long mPreTime = 0;//用于计算两次声音大小回调的时间差

    public static final String HOME_MENU_DATAS_LIST = "homeMenuDatasList";
    /**
     * Not read here, only handed on unchanged to SearchSecondActivity.
     */
    private List<HomeMenuDatas> mHomeMenuDatasList = null;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_voice_search);

        // Sets result code 1 with the launching intent before anything else, so the caller gets it
        // whether the screen closes through the back key or after a search.
        setResult(1,getIntent());

        // Creating the recognizer only builds it; its parameters are applied per session in
        // setParam, and mInitListener ignores the init code.
        mIat = SpeechRecognizer.createRecognizer(VoiceSearchActivity.this, mInitListener);//创建语音识别对象

        // This order matters: initView's adapter needs the hot word array and TextView list from
        // initData, and initEvent needs the views found in initView.
        initData();
        initView();
        initEvent();
    }

    private void initData() {
        //首页菜单数据集合
        mHomeMenuDatasList = (List<HomeMenuDatas>) getIntent().getSerializableExtra(HOME_MENU_DATAS_LIST);
        isBookSearch = getIntent().getBooleanExtra("searchType", false);
        mHomeMenuDatas = (HomeMenuDatas) getIntent().getSerializableExtra("homeMenuDatas");

        mHotWordArray = getIntent().getStringArrayExtra(HOT_WORDS_KEY);//从检索界面获取热词
        if(mHotWordArray == null || mHotWordArray.length <= 0){
            mHotWordArray =  getResources().getStringArray(R.array.hot_words);//默认热词
        }

        if (isBookSearch) {
            //书籍检索历史记录数据库
            if(mBookSearchHistoryDB == null){
                mBookSearchHistoryDB = new SearchHistoryDB(VoiceSearchActivity.this,
                        "BookSearchHistory");
            }
        } else {
            //检索历史记录数据库
            if(mSearchHistoryDB == null){
                mSearchHistoryDB = new SearchHistoryDB(VoiceSearchActivity.this, "SearchHistory");
            }

        }
        mTextViewList = new ArrayList<TextView>();
        int arrLength = 0;
        if(mHotWordArray != null){
            // Caps the row count at five. For example, eight hot words give five TextViews and
            // three give three; the adapter still receives the whole array.
            arrLength = mHotWordArray.length > 5 ? 5 : mHotWordArray.length;
        }
        for(int i = 0; i < arrLength; i++){
            TextView textView = new TextView(VoiceSearchActivity.this);
            mTextViewList.add(textView);
        }
    }

    private void initView() {
        mChildToast = new ChildToast(VoiceSearchActivity.this);

        mVoiceBackImage = (ImageView) findViewById(R.id.voice_back_image);
        mVoiceIconImage = (ImageView) findViewById(R.id.voice_icon_image);
        mPressImage = (ImageView) findViewById(R.id.press_image);
        mSayImageView = (ImageView) findViewById(R.id.speak_icon_image);

        mSearchTitleText = (TextView) findViewById(R.id.search_title_text);
        mVoiceWaveImage = (ImageView) findViewById(R.id.voice_wave_image);
        mVoiceSearchListView = (ListView) findViewById(R.id.voice_notice_list);
        mSearchNoticeText = (TextView) findViewById(R.id.search_notice_text);
        mSearchContent = (TextView) findViewById(R.id.voice_search_content);
        mPromptlySearch = (TextView) findViewById(R.id.promptly_search);
        mSpeakWave = (ImageView) findViewById(R.id.speak_wave);

        mVoiceSearchAdapter = new VoiceSearchAdapter(VoiceSearchActivity.this, mHotWordArray,
                mTextViewList, R.layout.voice_search_item);
        mVoiceSearchListView.setAdapter(mVoiceSearchAdapter);

        //设置加载ListView的动画
        Animation animation = AnimationUtils.loadAnimation(VoiceSearchActivity.this, R.anim.anim_item);
        // Plays anim_item on each list row as the ListView lays out its children.
        LayoutAnimationController controller = new LayoutAnimationController(animation);
        mVoiceSearchListView.setLayoutAnimation(controller);
    }

    private void initEvent() {
        mVoiceBackImage.setOnClickListener(VoiceSearchActivity.this);
        mSayImageView.setOnClickListener(VoiceSearchActivity.this);
        mPromptlySearch.setOnClickListener(VoiceSearchActivity.this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.voice_back_image:
                VoiceSearchActivity.this.finish();
                break;

            case R.id.promptly_search://立即检索
                startVoiceSearch();
                break;

            case R.id.speak_icon_image://点击说话
                // On API 23 and up, listening does not start here but in
                // mPermissionGrant.onPermissionResult, once PermissionUtils reports request code
                // 100.
                if (Build.VERSION.SDK_INT >= 23){
                    List<String> permissions = new ArrayList<String>();
                    //读存储、写存储、录音权限
                    permissions.add(PermissionUtils.requestPermissions[7]);
                    permissions.add(PermissionUtils.requestPermissions[8]);
                    permissions.add(PermissionUtils.requestPermissions[0]);
                    PermissionUtils.requestMultiPermissions(VoiceSearchActivity.this,
                            permissions, mPermissionGrant);
                }else {
                    startSpeaking();
                }
                break;
        }
    }

    private PermissionUtils.PermissionGrant mPermissionGrant = new PermissionUtils.PermissionGrant() {
        @Override
        public void onPermissionGranted(int requestCode) {
            switch (requestCode) {
                case 0:
                    mChildToast.ShowToast("Result Permission Grant CODE_RECORD_AUDIO");
                    break;
                case 7:
                    mChildToast.ShowToast("Result Permission Grant CODE_READ_EXTERNAL_STORAGE");
                    break;
                case 8:
                    mChildToast.ShowToast("Result Permission Grant CODE_WRITE_EXTERNAL_STORAGE");
                    break;
            }
        }

        @Override
        public void onPermissionResult(int requestCode) {
            switch (requestCode){
                // Only code 100 starts speaking; any other code is ignored, so no recording
                // begins.
                case 100://请求权限返回码
                    startSpeaking();
                    break;
            }

        }
    };

    private InitListener mInitListener = new InitListener() {

        @Override
        public void onInit(int code) {
        }
    };

    //开始讲话
    private void startSpeaking(){
        // UI first, then parameters, then listening. setParam clears every parameter before
        // setting them again, so each session starts from the same configuration.
        speakingUI();
        setParam();
        ret = mIat.startListening(mRecognizerListener);
    }

    //开始讲话UI设置
    private void speakingUI(){
        mVoiceIconImage.setImageResource(R.mipmap.lion2);
        mSearchTitleText.setText(R.string.saying);
        mVoiceWaveImage.setVisibility(View.VISIBLE);
        mPressImage.setVisibility(View.INVISIBLE);
        mSpeakWave.setVisibility(View.VISIBLE);
        mVoiceSearchListView.setVisibility(View.GONE);
        mSearchNoticeText.setVisibility(View.GONE);
        mSearchContent.setVisibility(View.GONE);
        mPromptlySearch.setVisibility(View.GONE);

        mSpeakWave.setImageResource(R.mipmap.speak);
    }

    private RecognizerListener mRecognizerListener = new RecognizerListener() {
        @Override
        public void onVolumeChanged(int volume, byte[] bytes) {//音量大小改变的回调
            long currentTime = System.currentTimeMillis();//获取当前时间
            // Example: if the last accepted callback came at 1000 ms, one at 1100 ms is dropped
            // and one at 1190 ms is forwarded, so the wave image changes at most about every 180
            // ms.
            if (currentTime - mPreTime >= 180) {//保证每180毫秒更换一张图片
                mPreTime = currentTime;//记录本次回调时间
                Message message = Message.obtain();//获取消息对象
                message.what = VOLUME_CHANGE;
                message.arg1 = volume;//获取音量大小
                if (handler != null) {
                    handler.sendMessage(message);//发送消息
                }
            }


        }

        @Override
        public void onBeginOfSpeech() {//开始录音时调用
            startAnimPlay();
            // Blocks a second tap from starting another session while audio is recording;
            // onEndOfSpeech and onError make it clickable again.
            mSayImageView.setClickable(false);
        }

        @Override
        public void onEndOfSpeech() {//结束录音时调用
            stopAnimPlay();
            mSpeakWave.setVisibility(View.GONE);
            mSayImageView.setClickable(true);
        }

        @Override
        public void onResult(RecognizerResult recognizerResult, boolean b) {//语音识别结果回调
            stopAnimPlay();
            mSpeakWave.setVisibility(View.GONE);
            // The boolean is not read, so every result callback is folded into mIatResults and the
            // shown text is rebuilt each time.
            printResult(recognizerResult);
        }

        @Override
        public void onError(SpeechError speechError) {//语音识别出现错误时回调
            // Resets the screen to the same "nothing heard" state as an empty result. Clearing
            // mIatResults keeps text from this attempt out of the next one.
            stopAnimPlay();
            mSearchContent.setText("");
            mIatResults.clear();
            mPromptlySearch.setVisibility(View.GONE);
            mSpeakWave.setVisibility(View.GONE);
            mSearchNoticeText.setVisibility(View.VISIBLE);
            mSearchTitleText.setText(R.string.no_speak);
            mSearchNoticeText.setText(R.string.voice_search_notice);
            mVoiceIconImage.setImageResource(R.mipmap.lion3);
            mSayImageView.setClickable(true);
        }

        @Override
        public void onEvent(int i, int i1, int i2, Bundle bundle) {
        }
    };

    private void startAnimPlay(){
        mVoiceWaveImage.setVisibility(View.VISIBLE);
        // isShown is true only when the view and all its ancestors are visible and attached. The
        // cast requires the image's drawable to be an AnimationDrawable.
        if (mVoiceWaveImage.isShown()){
            mAnimationDrawable = (AnimationDrawable) mVoiceWaveImage.getDrawable();
            if (!mAnimationDrawable.isRunning()){
                mAnimationDrawable.start();
            }
        }
    }

    private void stopAnimPlay(){
        mVoiceWaveImage.setVisibility(View.GONE);
        if (mVoiceWaveImage.isShown()) {
            mAnimationDrawable = (AnimationDrawable) mVoiceWaveImage.getDrawable();
            if (mAnimationDrawable.isRunning()) {
                mAnimationDrawable.stop();
                mAnimationDrawable.selectDrawable(0);
            }
        }
    }

    //释放动画资源
    @SuppressWarnings("deprecation")
    private void recycleAnimationDrawable(AnimationDrawable animationDrawable) {
        // Stops the animation and detaches the callback from each frame and from the container, so
        // no frame keeps a reference to the view after destruction.
        if (animationDrawable != null) {
            animationDrawable.stop();
            Drawable drawable = null;
            for (int i = 0; i < animationDrawable.getNumberOfFrames(); i++) {
                drawable = animationDrawable.getFrame(i);
                if (drawable instanceof BitmapDrawable) {
                    Bitmap bmp = ((BitmapDrawable) drawable).getBitmap();
                    if (bmp != null) {
                        bmp.isRecycled();
                    }
                }
                drawable.setCallback(null);
            }
            animationDrawable.setCallback(null);
        }
    }

    private Handler handler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case VOLUME_CHANGE://切换
                    // Maps the level onto five wave images, six units per step. For example, 14
                    // falls in 13–18 and shows speak3, while 0, negatives or anything above 30
                    // show the plain speak image.
                    if(msg.arg1 > 0 && msg.arg1 <= 6){//根据声音大小切换音频动画
                        mSpeakWave.setImageResource(R.mipmap.speak1);
                    }else if(msg.arg1 > 6 && msg.arg1 <= 12){
                        mSpeakWave.setImageResource(R.mipmap.speak2);
                    }else if(msg.arg1 > 12 && msg.arg1 <= 18){
                        mSpeakWave.setImageResource(R.mipmap.speak3);
                    }else if(msg.arg1 > 18 && msg.arg1 <= 24){
                        mSpeakWave.setImageResource(R.mipmap.speak4);
                    }else if(msg.arg1 > 24 && msg.arg1 <= 30){
                        mSpeakWave.setImageResource(R.mipmap.speak5);
                    }else{
                        mSpeakWave.setImageResource(R.mipmap.speak);
                    }
                    // Drops any volume messages still queued behind this one, so a backlog of
                    // stale levels cannot build up.
                    if (hasMessages(VOLUME_CHANGE)) {
                        removeMessages(VOLUME_CHANGE);
                    }
                    break;

            }
        }
    };

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        // Passes the system result to PermissionUtils with the same listener used in onClick, so
        // the grant callbacks above fire from here.
        PermissionUtils.requestPermissionsResult(
                VoiceSearchActivity.this,
                requestCode,
                permissions,
                grantResults,
                mPermissionGrant);
    }
    /**
     * 参数设置
     */
    public void setParam() {
        // 清空参数
        mIat.setParameter("params", null);
        // 设置听写引擎
        mIat.setParameter("engine_type", mEngineType);
        // 设置返回结果格式
        mIat.setParameter("result_type", "json");

        // The engine and result_type set above make the recognizer return JSON, which printResult
        // reads. The lines below choose Mandarin Chinese, limits for silence before and after
        // speech, no punctuation, and a WAV copy of the audio.
        String lag = "zh_cn";
        // 设置语言
        mIat.setParameter("language", lag);
        // 设置语言区域
        mIat.setParameter("accent","mandarin");

        // 设置语音前端点:静音超时时间
        mIat.setParameter("vad_bos", "4000");
        // 设置语音后端点:后端点静音检测时间
        mIat.setParameter("vad_eos", "2500");
        // 设置标点符号,设置为"0"返回结果无标点,设置为"1"返回结果有标点
        mIat.setParameter("asr_ptt", "0");

        // 设置音频保存格式和路径
        mIat.setParameter("audio_format", "wav");
        // Every session uses this same fixed file path under the external storage root.
        mIat.setParameter("asr_audio_path", Environment.getExternalStorageDirectory()+"/msc/iat.wav");
    }

    /**
     * 解析语音识别后得到的json格式
     * */
    private void printResult(RecognizerResult results) {
        // JsonParser gives the text of this chunk, while the sn field is read separately below to
        // order the chunks.
        String text = JsonParser.parseIatResult(results.getResultString());

        String sn = null;
        // 读取json结果中的sn字段
        try {
            JSONObject resultJson = new JSONObject(results.getResultString());
            // optString yields an empty string when sn is absent. If the JSON fails to parse, sn
            // stays null, which a LinkedHashMap also accepts as a key.
            sn = resultJson.optString("sn");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Keyed by sn, so a repeated sn replaces its earlier text instead of adding to it, while
        // the LinkedHashMap keeps arrival order. For example, sn 1 with "read" and sn 2 with
        // "books" join to "readbooks".
        mIatResults.put(sn, text);

        StringBuffer resultBuffer = new StringBuffer();
        for (String key : mIatResults.keySet()) {
            resultBuffer.append(mIatResults.get(key));
        }

        // An empty join counts as nothing said and takes the same reset path as onError.
        if(resultBuffer.toString().length() > 0){
            mSearchContent.setVisibility(View.VISIBLE);
            mPromptlySearch.setVisibility(View.VISIBLE);
            mVoiceIconImage.setImageResource(R.mipmap.lion1);
            mSearchTitleText.setText(R.string.voice_search_success);
            mSearchContent.setText(resultBuffer.toString());
        }else{
            mSearchContent.setText("");
            mIatResults.clear();
            mPromptlySearch.setVisibility(View.GONE);
            mSearchNoticeText.setVisibility(View.VISIBLE);
            mSearchTitleText.setText(R.string.no_speak);
            mSearchNoticeText.setText(R.string.voice_search_notice);
            mVoiceIconImage.setImageResource(R.mipmap.lion3);
        }
    }

    private void startVoiceSearch(){
        if(isBookSearch){//书籍检索
            Intent intent = new Intent(VoiceSearchActivity.this, BookSearchSecondActivity.class);
            Bundle bundle = new Bundle();
            // The query is taken from the TextView, not from mIatResults, so it is exactly the
            // text the user saw.
            searchContent = String.valueOf(mSearchContent.getText());
            searchContent = CommonUtil.getSpaceString(searchContent);
            bundle.putString("bookSearchContent", searchContent);
            bundle.putSerializable("homeMenuDatas", mHomeMenuDatas);
            intent.putExtras(bundle);
            // The query is recorded in history before the result screen opens, even if that screen
            // finds nothing.
            mBookSearchHistoryDB.insertDatas(searchContent);
            VoiceSearchActivity.this.startActivity(intent);
        }else{
            Intent intent = new Intent(VoiceSearchActivity.this, SearchSecondActivity.class);
            Bundle bundle = new Bundle();
            searchContent = String.valueOf(mSearchContent.getText());
            searchContent = CommonUtil.getSpaceString(searchContent);
            intent.putExtra("searchContent", searchContent);
            // The receiving screen must read this exact key spelling, which differs from
            // HOME_MENU_DATAS_LIST.
            bundle.putSerializable("homeMunuDatasList", (Serializable) mHomeMenuDatasList);
            intent.putExtras(bundle);
            mSearchHistoryDB.insertDatas(searchContent);
            VoiceSearchActivity.this.startActivity(intent);
        }
        // Finishing here means backing out of the result screen skips this voice screen.
        VoiceSearchActivity.this.finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        //设置亮度
        ScreenUtils.setScreenBrightness(VoiceSearchActivity.this);
        MobclickAgent.onPageStart(TAG);
        MobclickAgent.onResume(VoiceSearchActivity.this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(TAG);
        MobclickAgent.onPause(VoiceSearchActivity.this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();


        if( null != mIat ){
            // 退出时释放连接
            mIat.cancel();
            mIat.destroy();
        }
        if (null != handler) {
            handler.removeCallbacksAndMessages(null);
            // Once the handler is null, the null check in onVolumeChanged discards volume
            // callbacks that arrive after destruction.
            handler = null;
        }
        // Non-null only if startAnimPlay or stopAnimPlay ran while the wave image was shown.
        if (mAnimationDrawable != null){
            recycleAnimationDrawable(mAnimationDrawable);
            mAnimationDrawable = null;
            mVoiceWaveImage.setBackground(null);
        }
    }



}
