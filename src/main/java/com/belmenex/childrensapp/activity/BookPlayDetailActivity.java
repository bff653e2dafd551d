/*
 * Shows one picture book's detail screen (cover, name, author, play count and a paged grid of user
 * recordings) and lets the user collect the book, like recordings and open the play screen.
 * Loading is a chain of Volley requests that all answer through one handler callback. The detail
 * request (what 44) fills mBookDetailData and the header, then starts the recording-list request
 * (what 34), whose pages are appended to mRecordPageList; later pages are requested by
 * pull-to-refresh. The record flagged as original author is turned into a BookDatas and cached in
 * mOriginalAuthorData, which the collect, listen and record actions share. Opening the play screen
 * goes through a runtime permission request on API 23 and above, and the play screen's result
 * updates the collection icon and the published label.
 */
package com.belmenex.childrensapp.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.belmenex.childrensapp.BaseStatusBarActivity;
import com.belmenex.childrensapp.ChildrenApplication;
import com.belmenex.childrensapp.R;
import com.belmenex.childrensapp.adapter.UserInfoAdapter;
import com.belmenex.childrensapp.common.Constans;
import com.belmenex.childrensapp.datas.BookDatas;
import com.belmenex.childrensapp.datas.BookDetailData;
import com.belmenex.childrensapp.datas.BookPageList;
import com.belmenex.childrensapp.datas.CustomerInfoData;
import com.belmenex.childrensapp.datas.HomeMenuDatas;
import com.belmenex.childrensapp.datas.RecordPageList;
import com.belmenex.childrensapp.datas.RecordProgramListDatas;
import com.belmenex.childrensapp.datas.ReturnDatas;
import com.belmenex.childrensapp.datas.VideoInfoData;
import com.belmenex.childrensapp.db.CacheDatabase;
import com.belmenex.childrensapp.db.CollectionDb;
import com.belmenex.childrensapp.request.JsonConverter;
import com.belmenex.childrensapp.request.ResponseParser;
import com.belmenex.childrensapp.request.RequestParamater;
import com.belmenex.childrensapp.request.VolleyRequest;
import com.belmenex.childrensapp.service.ServiceValid;
import com.belmenex.childrensapp.tools.ChildToast;
import com.belmenex.childrensapp.tools.UpdateHistoryBus;
import com.belmenex.childrensapp.uistytle.CircleImageView;
import com.belmenex.childrensapp.uistytle.FocusTextView;
import com.belmenex.childrensapp.uistytle.ScrollLayout;
import com.belmenex.childrensapp.util.BlurBitmapUtil;
import com.belmenex.childrensapp.util.CommonUtil;
import com.belmenex.childrensapp.util.NetworkUtil;
import com.belmenex.childrensapp.util.PermissionUtils;
import com.belmenex.childrensapp.util.ScreenUtils;
import com.belmenex.childrensapp.util.SpTools;
import com.belmenex.childrensapp.util.WeakHandler;
import com.belmenex.childrensapp.imageloader.VolleyManager;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.umeng.analytics.MobclickAgent;

import de.greenrobot.event.EventBus;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

/**
 * Implements its own click, grid item click, adapter like click, ScrollLayout touch and
 * pull-to-refresh listeners; initEvent registers this object for each of them, so every callback
 * shares the fields below.
 */
public class BookPlayDetailActivity extends BaseStatusBarActivity implements View.OnClickListener,
        AdapterView.OnItemClickListener,
        UserInfoAdapter.OnBookLikeClickListener,
        Constans, ScrollLayout.OnGiveUpTouchEventListener, ScrollLayout.OnUpTouchCompleteListener,
        PullToRefreshBase.OnRefreshListener{

    /**
     * Used as the analytics page name and as the Volley request tag, so onDestroy can cancel every
     * request sent from this screen.
     */
    private String TAG = BookPlayDetailActivity.class.getSimpleName();

    private ImageView mBackImageView = null;
    private ImageView mCollectionImageView = null;

    private CircleImageView mIconCircleImageView = null;
    private ScrollLayout scrollLayout = null;

    private LinearLayout mTopLayout = null;
    private PullToRefreshGridView mRefreshGridView = null;

    /**
     * Book summary from the intent under BOOK_PROGRAM_DATA. It supplies the detail URL, cover
     * image, name, mall URL and a fallback record URL. When it is null no request is sent and the
     * screen stays empty.
     */
    private BookPageList mPageListDatas = null;

    /**
     * Home menu entry from the intent. It feeds the sort label and the parent fields of collected
     * entries, and it is forwarded to the play screen.
     */
    private HomeMenuDatas mHomeMenuDatas = null;

    private ImageView mBookAlbum = null;
    private LinearLayout mBackgroundImageView = null;
    private FocusTextView mBookNameTextView = null;
    private TextView mAuthorTextView = null;
    private TextView mSortTextView = null;
    private TextView mPlayCountTextView = null;
    private ImageView mListenBookImageView = null;
    private ImageView mRecordingImageView = null;

    private TextView mIsRecordTextView = null;

    private ChildToast mChildToast = null;

    private CollectionDb mBookDataDB = null;

    /**
     * Login mode read from preferences in initData, default 1. setIsCollection checks the
     * collection store only for modes 0 and 5.
     */
    private int mLoginWay = 1;

    private UserInfoAdapter mUserInfoAdapter = null;

    private VolleyRequest mVolleyRequest = null;

    private ImageLoader mImageLoader = null;

    private WeakHandler mHandler = null;

    /**
     * Every recording record loaded so far, in page order. The adapter is built on this same list,
     * and its size is the offset of the next page request.
     */
    private List<RecordPageList> mRecordPageList = null;

    /**
     * Total record count reported by the server. It is 0 until the first page arrives, so
     * onRefresh sends no request before then.
     */
    private int mTotalNum = 0;
    /**
     * Base offset added to the list size when a page is requested; nothing here changes it from 0.
     */
    private int mStartNum = 0;
    /**
     * Records asked for per page, sent as the total parameter.
     */
    private static final int PAGE_NUMBER = 20;

    private ReturnDatas mRecurnDatas = null;

    private CacheDatabase mCacheDatabase = null;

    private CustomerInfoData mCustomerInfoData = null;

    private BookDetailData mBookDetailData = null;


    private String mUserId = null;
    private String mNickName = null;

    /**
     * Built lazily from the first original-author record. It stays null until both the detail data
     * and such a record exist, because getBookDatas needs both.
     */
    private BookDatas mOriginalAuthorData = null;

    private String mBookTypeName = null;

    /**
     * Together with mType, holds the pending choice while a permission request is in flight;
     * onPermissionResult reads both to open the play screen.
     */
    private BookDatas mCurrentClickBookDatas = null;

    /**
     * True when the detail data marks the book as published. Once true, onActivityResult no longer
     * touches the published label.
     */
    private boolean mIsPublish = false;

    /**
     * Play-screen mode: 1 from the album, listen button and grid items, 2 from the record button.
     */
    private int mType = 1;

    /**
     * Intent extra keys. INTENT_HOME_INDEX_KEY is also put into the play screen's bundle, and
     * INTENT_IS_PUBLISH is read back from its result intent.
     */
    public static final String BOOK_PROGRAM_DATA = "bookProgramData";
    public static final String INTENT_HOME_INDEX_KEY = "homeIndex";
    public static final String BOOK_TYPE_NAME = "bookTypeName";

    public static final String INTENT_IS_PUBLISH = "isPublish";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // initView must run before initUI, which writes to the views and builds the adapter.
        // initEvent must come after initUI because it registers a listener on that adapter. The
        // detail request goes last and starts the loading chain.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_book_play_detail);

        initData();

        initView();

        initUI();

        initEvent();

        getPictureBookDetailUrl();
    }

    private void initView(){
        mBackImageView = (ImageView)findViewById(R.id.book_back_image);
        mCollectionImageView = (ImageView)findViewById(R.id.book_collection_image);
        mIconCircleImageView = (CircleImageView)findViewById(R.id.author_icon);
        mBackgroundImageView = (LinearLayout) findViewById(R.id.sticky_header);
        mBookAlbum = (ImageView)findViewById(R.id.book_album_image);
        mBookNameTextView = (FocusTextView) findViewById(R.id.text_book_name);
        mAuthorTextView = (TextView)findViewById(R.id.text_author);
        mSortTextView = (TextView)findViewById(R.id.text_sort);
        mPlayCountTextView = (TextView)findViewById(R.id.text_play_count);
        mListenBookImageView = (ImageView)findViewById(R.id.image_listen_book);
        mRecordingImageView = (ImageView)findViewById(R.id.image_recording_book);
        mRefreshGridView = (PullToRefreshGridView)findViewById(R.id.audio_series_refresh_gridView);
        mIsRecordTextView = (TextView)findViewById(R.id.image_recorded_book);

        scrollLayout = (ScrollLayout)findViewById(R.id.sticky_layout);
    }

    /**
     * Creates the helpers and reads the intent extras and the cached customer info. It touches no
     * views, so it can run before initView.
     */
    private void initData(){
        mCacheDatabase = new CacheDatabase(BookPlayDetailActivity.this);
        mChildToast = new ChildToast(BookPlayDetailActivity.this);
        mVolleyRequest = new VolleyRequest(getApplicationContext());

        mHandler = new WeakHandler(mCallback);

        mImageLoader = VolleyManager.getInstance(getApplicationContext()).getmImageLoaer();

        mRecordPageList = new ArrayList<RecordPageList>();

        // Falls back to 1 when no login mode has been stored.
        mLoginWay = SpTools.getInt(this,"loginWay",1);

        mBookDataDB = new CollectionDb(BookPlayDetailActivity.this,"BookCollection");

        mPageListDatas = (BookPageList) getIntent().getSerializableExtra(BOOK_PROGRAM_DATA);
        mHomeMenuDatas = (HomeMenuDatas) getIntent().getSerializableExtra(INTENT_HOME_INDEX_KEY);

        mBookTypeName = getIntent().getStringExtra(BOOK_TYPE_NAME);

        // When no cached customer info parses, mUserId and mNickName stay null and the request
        // URLs are formatted with null.
        mCustomerInfoData = JsonConverter.getCustomerInfoData(mCacheDatabase.getCache("customerInfoData"));
        if(mCustomerInfoData != null){
            mUserId = mCustomerInfoData.getUserid();
            mNickName = mCustomerInfoData.getNickname();
        }
    }

    /**
     * The sort label uses the first one available: the type name extra, then the home menu name,
     * then the generic book string.
     */
    private void initUI(){
        if(mBookTypeName != null){
            mSortTextView.setText(getString(R.string.book_type) + mBookTypeName);
        }else if(mHomeMenuDatas != null){
            mSortTextView.setText(getString(R.string.book_type) + mHomeMenuDatas.getmName());
        }else{
            mSortTextView.setText(getString(R.string.book_type)+getString(R.string.book));
        }

        mUserInfoAdapter = new UserInfoAdapter(BookPlayDetailActivity.this,mRecordPageList);
        mRefreshGridView.setAdapter(mUserInfoAdapter);

        // The published label stays hidden until the detail data says otherwise.
        setRecordImage(false);
    }

    /**
     * INVISIBLE rather than GONE keeps the label's space in the layout, so the header does not
     * shift when it appears.
     */
    private void setRecordImage(boolean tagIsRecord){
        if(tagIsRecord){
            mIsRecordTextView.setVisibility(View.VISIBLE);
        }else{
            mIsRecordTextView.setVisibility(View.INVISIBLE);
        }
    }

    private void initEvent(){
        mBackImageView.setOnClickListener(this);
        mCollectionImageView.setOnClickListener(this);
        mBookAlbum.setOnClickListener(this);

        scrollLayout.setOnGiveUpTouchEventListener(this);
        scrollLayout.setOnUpTouchCompleteListener(this);

        mListenBookImageView.setOnClickListener(this);
        mRecordingImageView.setOnClickListener(this);

        mUserInfoAdapter.setOnBookLikeClickListener(this);

        mRefreshGridView.setOnRefreshListener(this);

        mRefreshGridView.setOnItemClickListener(this);
    }

    /**
     * Sets the collection icon after each loaded page. It shows the selected icon only when there
     * is a book summary, the login mode is 0 or 5, the store exists, the original-author data can
     * be built and the store holds an entry under its info id or its id.
     */
    private void setIsCollection(){
        if(mPageListDatas != null){

            if(mLoginWay == 0 || mLoginWay == 5){
                if(mBookDataDB != null){

                    // Resolves the original-author data lazily, because it needs loaded records
                    // and detail data.
                    if(mOriginalAuthorData == null){
                        RecordPageList data = getOriginalAuthorData();
                        if(data != null){
                            mOriginalAuthorData = getBookDatas(data);
                        }
                    }

                    if(mOriginalAuthorData == null){
                        mCollectionImageView.setImageResource(R.mipmap.book_icon_collection);
                    }else if(mBookDataDB.isExistById(mOriginalAuthorData.getInfoId())){
                        mBookDataDB.deleteDataById(mOriginalAuthorData.getInfoId());
                        VideoInfoData videoInfoData = getVideoInfoData(mOriginalAuthorData);
                        mBookDataDB.insertDatas(videoInfoData);
                        mCollectionImageView.setImageResource(R.mipmap.book_icon_collection_sel);
                    }else if(mBookDataDB.isExistById(mOriginalAuthorData.getId())){
                        mCollectionImageView.setImageResource(R.mipmap.book_icon_collection_sel);
                    }else{
                        mCollectionImageView.setImageResource(R.mipmap.book_icon_collection);
                    }
                }else{
                    mCollectionImageView.setImageResource(R.mipmap.book_icon_collection);
                }
            }else{
                mCollectionImageView.setImageResource(R.mipmap.book_icon_collection);
            }
        }else{
            mCollectionImageView.setImageResource(R.mipmap.book_icon_collection);
        }
    }

    /**
     * Runs only after mBookDetailData has parsed non-null. Text comes from the detail data, but
     * the cover URL comes from the intent summary.
     */
    private void loadVideoInfo(){
        mBookNameTextView.setText(mBookDetailData.getName());
        mAuthorTextView.setText(mBookDetailData.getNickname());
        mPlayCountTextView.setText(getString(R.string.book_play_count)+mBookDetailData.getPlayCount());

        // A published value of 0 means unpublished; any other value counts as published.
        if(mBookDetailData.getPublished() == 0){
            mIsPublish = false;
            setRecordImage(false);
        }else {
            mIsPublish = true;
            setRecordImage(true);
        }

        String iconUrl = mPageListDatas.getImage();
        if(iconUrl != null && !TextUtils.isEmpty(iconUrl)) {
            // Chinese characters are encoded only when present, and spaces are converted only
            // inside that branch.
            if (CommonUtil.isContainChinese(iconUrl)) {
                iconUrl = CommonUtil.charEncodeToUtf_8(iconUrl);
                if (iconUrl.contains(" ")) {
                    iconUrl = CommonUtil.spaceToUtf8(iconUrl);
                }
            }

            // Asynchronous. The listener can be called first with an empty container and later
            // with the bitmap, so the null checks skip the early call.
            mImageLoader.get(iconUrl, new ImageLoader.ImageListener() {
                @Override
                public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
                    if(response != null) {
                        Bitmap mBitmap = response.getBitmap();
                        if (mBitmap != null) {

                            // Rounds the cover with a 20 pixel corner radius.
                            mBookAlbum.setImageBitmap(getRoundCornerBitmap(mBitmap, 20f));


                            // Blurs the original square bitmap with radius 10, not the rounded
                            // copy, and uses it as the header background.
                            Bitmap bitmap = BlurBitmapUtil.blurBitmap(BookPlayDetailActivity.this, mBitmap, 10);
                            BitmapDrawable backgroundDrawable = new BitmapDrawable(bitmap);
                            mBackgroundImageView.setBackground(backgroundDrawable);
                        }
                    }
                }

                @Override
                public void onErrorResponse(VolleyError error) {

                }
            });
        }
    }

    /**
     * Returns a new ARGB_8888 bitmap the same size as the input. It draws an opaque rounded
     * rectangle, then draws the source through SRC_IN so only the pixels inside the rectangle
     * survive. The input bitmap is not modified.
     */
    public Bitmap getRoundCornerBitmap(Bitmap bitmap, float rx) {
        Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(),
                Bitmap.Config.ARGB_8888);

        final Canvas canvas = new Canvas(output);

        final Paint paint = new Paint();

        final Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());

        final RectF rectF = new RectF(rect);

        paint.setAntiAlias(true);

        // Clears the whole canvas to transparent so the corners stay see-through.
        canvas.drawARGB(0, 0, 0, 0);

        canvas.drawRoundRect(rectF, rx, rx, paint);

        // SRC_IN keeps source pixels only where the destination already has alpha, which is the
        // rounded mask drawn just above.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));

        // The same rect is used as source and destination, so the bitmap is copied without
        // scaling.
        canvas.drawBitmap(bitmap, rect, rect, paint);

        return output;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            /*返回*/
            case R.id.book_back_image:
                finish();
                break;
            /*收藏*/
            case R.id.book_collection_image:
                // Collecting needs a network and a non-guest login. Otherwise isOnLine shows a
                // toast or opens registration, and nothing is stored.
                if(isOnLine()){
                    collectionProgram();
                }
                break;
            // The album and the listen button open the play screen in mode 1 for the
            // original-author record. They do nothing while no such record has loaded.
            case R.id.book_album_image:
            case R.id.image_listen_book:
                if(mOriginalAuthorData == null){
                    RecordPageList data = getOriginalAuthorData();
                    if(data != null){
                        mOriginalAuthorData = getBookDatas(data);
                    }
                }

                if(mOriginalAuthorData != null) {
                    mCurrentClickBookDatas = mOriginalAuthorData;
                    mType = 1;

                    // On API 23 and above, permission code 8 is requested first, and the screen
                    // opens from onPermissionResult. Below 23 it opens at once.
                    if(Build.VERSION.SDK_INT >= 23){
                        PermissionUtils.requestPermission(this, 8,mPermissionGrant);
                    }else{
                        enterBookPlayActivity(mType, mCurrentClickBookDatas);
                    }
                }
                break;
            case R.id.image_recording_book:
                // Unlike listening, recording also requires isOnLine to pass.
                if(isOnLine()) {
                    if(mOriginalAuthorData == null){
                        RecordPageList data = getOriginalAuthorData();
                        if(data != null){
                            mOriginalAuthorData = getBookDatas(data);
                        }
                    }

                    if(mOriginalAuthorData != null) {
                        mCurrentClickBookDatas = mOriginalAuthorData;
                        mType = 2;

                        if(Build.VERSION.SDK_INT >= 23){
                            PermissionUtils.requestPermission(this, 8,mPermissionGrant);
                        }else{
                            enterBookPlayActivity(mType, mCurrentClickBookDatas);
                        }
                    }
                }
                break;
            default:break;
        }
    }


    /**
     * Returns the first loaded record whose original-author flag is 1, or null when the list is
     * empty or has no match. Only pages already loaded are searched.
     */
    private RecordPageList getOriginalAuthorData(){
        if(mRecordPageList != null && mRecordPageList.size() > 0){
            for(int i = 0;i < mRecordPageList.size();++i){
                if(mRecordPageList.get(i).getOriginalAuthor() == 1){
                    return mRecordPageList.get(i);
                }
            }
        }else{
            return null;
        }
        return null;
    }

    /**
     * Toggles the collection entry keyed by the original-author record id, updating the icon and
     * showing a toast each way. Does nothing until that record can be built.
     */
    private void collectionProgram(){

        if(mOriginalAuthorData == null){
            RecordPageList data = getOriginalAuthorData();
            if(data != null){
                mOriginalAuthorData = getBookDatas(data);
            }
        }

        if(mOriginalAuthorData != null) {
            if (mBookDataDB.isExistById(mOriginalAuthorData.getId())) {
                mBookDataDB.deleteDataById(mOriginalAuthorData.getId());
                mCollectionImageView.setImageResource(R.mipmap.book_icon_collection);
                mChildToast.ShowToast(getResources().getString(R.string.cancel_collection));
            } else {
                mCollectionImageView.setImageResource(R.mipmap.book_icon_collection_sel);
                VideoInfoData videoInfoData = getVideoInfoData(mOriginalAuthorData);
                mBookDataDB.insertDatas(videoInfoData);
                mChildToast.ShowToast(getResources().getString(R.string.collection_success));
            }
        }
    }

    /**
     * Maps a BookDatas onto the stored collection record and returns null for null input. The
     * parent fields are filled only when a home menu entry was passed in.
     */
    private VideoInfoData getVideoInfoData(BookDatas data){
        VideoInfoData videoInfoData = null;
        if(data != null){
            videoInfoData = new VideoInfoData();
            if(mHomeMenuDatas != null){
                videoInfoData.setmParentId(mHomeMenuDatas.getmId());
                videoInfoData.setmParentName(mHomeMenuDatas.getmName());
            }

            videoInfoData.setmVideoId(data.getId());
            videoInfoData.setmVideoName(data.getName());
            videoInfoData.setmCompilationId(data.getInfoId());
            videoInfoData.setmType(2);
            videoInfoData.setmMediaType(1);
            String imageUrl = data.getImage();

            // Only URLs containing Chinese are encoded. Spaces are not converted here, unlike in
            // loadVideoInfo.
            if(imageUrl != null && CommonUtil.isContainChinese(imageUrl)){
                imageUrl = CommonUtil.charEncodeToUtf_8(imageUrl);
            }

            videoInfoData.setmImageUrl(imageUrl);
            videoInfoData.setmPlayCount(data.getPlayCount());
            // The screen status goes into the total-time slot, and the original-author flag goes
            // into the from-history slot.
            videoInfoData.setmTotalTime(data.getScreenStatus());
            videoInfoData.setmProgramListUrl(data.getPictureBookRecordUrl());
            videoInfoData.setmDetailUrl(data.getDetailUrl());
            videoInfoData.setmTerminalStateUrl(data.getRecordPageUrl());

            videoInfoData.setmIsFromHistory(data.getOriginalAuthor());
        }
        return videoInfoData;
    }

    /**
     * Starts the play screen with the home menu entry, the chosen book data, the mode and a flag
     * marking the detail screen as the caller.
     */
    private void enterBookPlayActivity(int type,BookDatas data){

        // While the audio player service runs, a stop event is posted on EventBus before the play
        // screen opens.
        if(ServiceValid.isServiceWork(BookPlayDetailActivity.this, "com.belmenex.childrensapp.service.AudioPlayerService")){

            EventBus.getDefault().post(new UpdateHistoryBus("stopAudioPlayerService"));

        }

        Intent intent = new Intent();
        intent.setClass(BookPlayDetailActivity.this,BookPlayActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable(INTENT_HOME_INDEX_KEY,mHomeMenuDatas);
        bundle.putSerializable("bookDataIntent",data);
        bundle.putInt("bookClickIntent",type);
        bundle.putBoolean("fromDetailActivityTag",true);

        intent.putExtras(bundle);
        // Request code 0 is the one onActivityResult checks.
        startActivityForResult(intent,0);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Acts only on request code 0 with result code 1; other results leave the screen
        // unchanged.
        if(requestCode == 0 && resultCode == 1){
            if(mOriginalAuthorData == null){
                RecordPageList pinfos = getOriginalAuthorData();
                if(pinfos != null){
                    mOriginalAuthorData = getBookDatas(pinfos);
                }
            }

            if(mOriginalAuthorData != null) {
                // A new CollectionDb is opened and the icon is derived again after returning with
                // result code 1, because the collection may have changed in the play screen.
                mBookDataDB = new CollectionDb(BookPlayDetailActivity.this, "BookCollection");

                if (mBookDataDB.isExistById(mOriginalAuthorData.getId())){
                    mCollectionImageView.setImageResource(R.mipmap.book_icon_collection_sel);
                }else{
                    mCollectionImageView.setImageResource(R.mipmap.book_icon_collection);
                }
            }

            // The label is updated only while the detail data has not already marked the book
            // published. A missing extra defaults to false, which hides it.
            if(!mIsPublish && data != null){
                setRecordImage(data.getBooleanExtra(INTENT_IS_PUBLISH,false));
            }
        }
    }


    /**
     * Returns true only when the network is up and the stored login mode is not 1. Mode 1 opens
     * registration, and no network shows a toast. The mode is read fresh from preferences, so a
     * login made after initData counts.
     */
    private boolean isOnLine(){
        if(NetworkUtil.checkNetState(BookPlayDetailActivity.this)){
            int loginWay = SpTools.getInt(BookPlayDetailActivity.this,"loginWay",1);
            if(loginWay == 1){
                CommonUtil.gotoRegisterAcitivity(BookPlayDetailActivity.this,BookPlayDetailActivity.this);
            }else{
                return true;
            }
        }else{
            mChildToast.ShowToast(getResources().getString(R.string.network_invalid));
        }
        return false;
    }

    private void getPictureBookDetailUrl() {
        if(mPageListDatas != null && mPageListDatas.getDetailUrl() != null) {
            // Literal '%' characters in the detail URL are doubled so String.format keeps them.
            // Then the user token fills %1$s.
            String url = String.format(CommonUtil.getBaseFormatUrl(mPageListDatas.getDetailUrl().replace("%", "%%"), "usertoken=%1$s&type=AndroidMobile"), ChildrenApplication.getInstance().getUserToken());
            // Message code 44 routes the reply to the detail branch of mCallback.
            mVolleyRequest.setRequestParams(mHandler,44, url, TAG, null);
            mVolleyRequest.sendVolleyRequest();
        }
    }

    /**
     * Requests the next page of records. The offset is mStartNum plus the records already loaded:
     * with 20 loaded the URL asks for start=20, total=20.
     */
    private void getPictureBookRecordUrl(BookDetailData data) {
        if(data != null) {

            int mStartNumbers = mStartNum;
            // If the list is missing, it is recreated and the offset falls back to mStartNum.
            if (mRecordPageList == null) {
                mRecordPageList = new ArrayList<RecordPageList>();
            } else {
                mStartNumbers = mStartNumbers + mRecordPageList.size();
            }

            // The record URL from the detail data is preferred; the intent summary's is the
            // fallback. With neither, no request is sent.
            String recordUrl = data.getPictureBookRecordUrl();
            if(recordUrl == null){
                recordUrl = mPageListDatas.getPictureBookRecordUrl();
            }

            if(recordUrl != null) {
                // the user token stays as a "%s" placeholder in the url
                String url = String.format(CommonUtil.getBaseFormatUrl(recordUrl.replace("%", "%%"), "usertoken=%1$s&start=%2$d&total=%3$d&userid=%4$s&type=AndroidMobile"), "%s", mStartNumbers, PAGE_NUMBER, mUserId);
                // Message code 34 routes the reply to the page branch of mCallback.
                mVolleyRequest.setRequestParams(mHandler, 34, url, TAG, null);
                mVolleyRequest.sendVolleyRequest();
            }
        }
    }

    /**
     * Sends the like request for the record at position, which must be a valid index into
     * mRecordPageList.
     */
    private void getFavorLikeUrl(int position){

        String nickName = mNickName;
        if(nickName != null && !TextUtils.isEmpty(nickName)){
            try{
                // If encoding throws, the raw nickname is used.
                nickName = URLEncoder.encode(nickName, "UTF-8");
            }catch(UnsupportedEncodingException e){
                e.printStackTrace();
            }

            if(nickName.contains(" ")){
                nickName = CommonUtil.spaceToUtf8(nickName);
            }
        }


        // The record's like URL is used as the format pattern, with '%' doubled first.
        String url = String.format(CommonUtil.getBaseFormatUrl(mRecordPageList.get(position).getFavorLikeUrl().replace("%", "%%"), "usertoken=%1$s&nickname=%2$s&userid=%3$s&clicked=%4$d"), "%s", nickName,mUserId,0);
        mVolleyRequest.setRequestParams(mHandler, 45, url, TAG, null);
        mVolleyRequest.sendVolleyRequest();
    }

    /**
     * Handles every Volley reply on the handler's thread. Message codes 44, 34 and 45 mark detail,
     * page and like replies, and msg.obj is the RequestParamater for each.
     */
    private Handler.Callback mCallback = new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {

            // onDestroy sets mHandler to null, so messages that arrive afterwards are dropped.
            if (mHandler == null) {
                return true;
            }

            switch (msg.what) {
                case 45:
                    RequestParamater likeParamaters = (RequestParamater) msg.obj;
                    // A toast appears when the request fails, the reply does not parse or its
                    // result is not 1.
                    if ("request_success".equals(likeParamaters.getmRequestStatus())) {
                        String result = likeParamaters.getmRequestResult();

                        mRecurnDatas = ResponseParser.parseReturnDatas(result);
                        if(mRecurnDatas != null){
                            if(mRecurnDatas.getResult() == 1){
                                // liked successfully, nothing more to do
                            }else{
                                mChildToast.ShowToast(getString(R.string.like_fail));
                            }
                        }else{
                            mChildToast.ShowToast(getString(R.string.like_fail));
                        }
                    }else{
                        mChildToast.ShowToast(getString(R.string.like_fail));
                    }
                    break;
                case 34:
                    // The refresh spinner is stopped first, so it ends even when the page fails.
                    if(mRefreshGridView != null){
                        mRefreshGridView.onRefreshComplete();
                    }

                    RequestParamater parameters = (RequestParamater) msg.obj;
                    // The icon and grid are redrawn only when new records were appended.
                    if(updateProgramList(parameters)){
                        setIsCollection();
                        refreshGridView();
                    }
                    break;
                case 44:
                    RequestParamater mPictureBookDetailParamaters = (RequestParamater) msg.obj;
                    if ("request_success".equals(mPictureBookDetailParamaters.getmRequestStatus())) {
                        String result = mPictureBookDetailParamaters.getmRequestResult();
                        mBookDetailData = JsonConverter.getBookDetailData(result);

                        // If the detail does not parse, the header stays empty and the record list
                        // is never requested.
                        if(mBookDetailData != null){
                            loadVideoInfo();
                            getPictureBookRecordUrl(mBookDetailData);
                        }
                    }
                    break;
                default:
                    break;
            }
            return false;
        }
    };

    /**
     * Receives permission outcomes. onPermissionGranted only shows toasts, while
     * onPermissionResult with code 8 opens the play screen using mType and mCurrentClickBookDatas.
     */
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
                default:
                    break;
            }
        }

        @Override
        public void onPermissionResult(int requestCode) {
            switch (requestCode){
                case 8:
                    enterBookPlayActivity(mType, mCurrentClickBookDatas);
                    break;
                // Code 444 shows the permission-failed toast and opens nothing.
                case 444:
                    mChildToast.ShowToast(R.string.open_permission_failed);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Parses one page reply and appends its records. Returns true only when records were appended;
     * a failed request, a parse failure, a non-"0" return code or an empty page return false.
     */
    private boolean updateProgramList(RequestParamater mParamaters) {
        boolean isRefresh = false;
        if ("request_success".equals(mParamaters.getmRequestStatus())) {
            String bookProgramRequest = mParamaters.getmRequestResult();
            RecordProgramListDatas recordProgramListDatas = ResponseParser.parseRecordProgramList(bookProgramRequest);
            if (recordProgramListDatas != null && recordProgramListDatas.getReturnCode().equals("0") == false) {

            } else if (recordProgramListDatas != null && recordProgramListDatas.getPageList() != null && recordProgramListDatas.getPageList().size() > 0) {

                // The total is taken from every page, so the latest server value wins.
                mTotalNum = recordProgramListDatas.getTotalSize();

                for (int i = 0; i < recordProgramListDatas.getPageList().size(); ++i) {
                    mRecordPageList.add(recordProgramListDatas.getPageList().get(i));
                }

                // Example: with a total of 45, pages of 20, 20 and 5 bring the size to 45, and the
                // pull labels switch to the no-more text.
                if (mRecordPageList.size() == mTotalNum) {
                    mRefreshGridView.getLoadingLayoutProxy(false, true).setPullLabel(getResources().getString(R.string.no_more_resource));
                    mRefreshGridView.getLoadingLayoutProxy(false, true).setRefreshingLabel(getResources().getString(R.string.no_more_resource));
                    mRefreshGridView.getLoadingLayoutProxy(false, true).setReleaseLabel(getResources().getString(R.string.no_more_resource));
                }

                isRefresh = true;

            } else if (recordProgramListDatas != null && recordProgramListDatas.getPageList() != null && recordProgramListDatas.getPageList().size() == 0) {
                mRefreshGridView.getLoadingLayoutProxy(false, true).setPullLabel(getResources().getString(R.string.no_more_resource));
                mRefreshGridView.getLoadingLayoutProxy(false, true).setRefreshingLabel(getResources().getString(R.string.no_more_resource));
                mRefreshGridView.getLoadingLayoutProxy(false, true).setReleaseLabel(getResources().getString(R.string.no_more_resource));
            }
        }
        return isRefresh;
    }

    /**
     * Reloads the author avatar from the detail data, with the lion icon as default and error
     * image, and pushes the current list to the adapter.
     */
    private void refreshGridView(){

        mIconCircleImageView.setDefaultImageResId(R.mipmap.icon_lion);
        mIconCircleImageView.setErrorImageResId(R.mipmap.icon_lion);

        String path =  mBookDetailData.getAvatar();
        // Only paths containing Chinese are encoded, and their spaces converted.
        if(path != null && !TextUtils.isEmpty(path) && CommonUtil.isContainChinese(path)){
            path = CommonUtil.charEncodeToUtf_8(path);
            if(path.contains(" ")){
                path = CommonUtil.spaceToUtf8(path);
            }
        }

        mIconCircleImageView.setImageUrl(path, mImageLoader);

        // initUI already builds the adapter, so the notify branch is the usual one. This
        // notifyDataSetChanged takes the list as an argument.
        if(mUserInfoAdapter == null){
            mUserInfoAdapter = new UserInfoAdapter(BookPlayDetailActivity.this,mRecordPageList);
            mRefreshGridView.setAdapter(mUserInfoAdapter);
        }else{
            mUserInfoAdapter.notifyDataSetChanged(mRecordPageList);
        }
    }

    /**
     * Returns true to the ScrollLayout when the grid is scrolled to its very top (first visible
     * position 0 and first child at top 0) or when it has no children and no records.
     */
    @Override
    public boolean giveUpTouchEvent(MotionEvent event) {
        boolean isTouchTag = false;

        if(((GridView)mRefreshGridView.getRefreshableView()).getChildAt(0)!=null){
            if(((GridView)mRefreshGridView.getRefreshableView()).getFirstVisiblePosition() == 0 && ((GridView)mRefreshGridView.getRefreshableView()).getChildAt(0).getTop() == 0){
                isTouchTag = true;
            }
        }else{
            // With no laid-out child but records present, it returns false.
            if(mRecordPageList != null && mRecordPageList.size() == 0){
                isTouchTag = true;
            }
        }

        return isTouchTag;
    }

    @Override
    public void upTouchComplete() {

    }

    @Override
    public void downTouchComplete() {

    }

    @Override
    public void onRefresh(PullToRefreshBase refreshView) {
        // Requests the next page while fewer records than the total are loaded: with 40 of 45
        // loaded, start=40 is sent. Before the first page the total is 0, so the spinner is closed
        // at once.
        if(mRecordPageList != null && (mRecordPageList.size() < mTotalNum)){
            getPictureBookRecordUrl(mBookDetailData);
        }else{
            mRefreshGridView.onRefreshComplete();
        }
    }

    /**
     * Builds the data the play screen and the collection store need by combining one record with
     * the intent summary and the detail data. Returns null if any of the three is missing.
     */
    private BookDatas getBookDatas(RecordPageList pageList){
        BookDatas bookDatas = null;

        if(pageList != null && mPageListDatas != null && mBookDetailData != null){
            bookDatas = new BookDatas();
            bookDatas.setId(pageList.getId());
            bookDatas.setInfoId(pageList.getInfoId());
            bookDatas.setName(mPageListDatas.getName());
            bookDatas.setNickName(pageList.getNickname());

            // The original-author record uses the intent summary's detail URL; other records use
            // their own.
            if(pageList.getOriginalAuthor() == 1){
                bookDatas.setDetailUrl(mPageListDatas.getDetailUrl());
            }else{
                bookDatas.setDetailUrl(pageList.getDetailUrl());
            }

            bookDatas.setRecordDate(pageList.getRecordDate());
            bookDatas.setClicked(pageList.getClicked());
            bookDatas.setFavorLikeUrl(pageList.getFavorLikeUrl());
            bookDatas.setOriginalAuthor(pageList.getOriginalAuthor());
            bookDatas.setPlayCount(pageList.getPlayCount());
            bookDatas.setLikeCount(pageList.getLikeCount());
            bookDatas.setRecordPageUrl(pageList.getRecordPageUrl());
            bookDatas.setAvatar(pageList.getAvatar());
            bookDatas.setPlayLogUrl(mBookDetailData.getPlayLogUrl());
            bookDatas.setScreenStatus(mBookDetailData.getScreenStatus());
            bookDatas.setAddRecordUrl(mBookDetailData.getAddRecordUrl());
            bookDatas.setImage(mBookDetailData.getImage());

            bookDatas.setContentImage(mBookDetailData.getContentImage());

            if(mBookDetailData.getPictureBookRecordUrl() != null){
                bookDatas.setPictureBookRecordUrl(mBookDetailData.getPictureBookRecordUrl());
            }else{
                bookDatas.setPictureBookRecordUrl(mPageListDatas.getPictureBookRecordUrl());
            }
            // Every built item has its description cleared and its published value set to 1.
            bookDatas.setDescription(null);
            bookDatas.setIsPublich(1);


            // Only the original-author record gets a mall URL. The intent value is used unless it
            // is null, empty or the text "null", in which case the detail data's is used.
            if(pageList.getOriginalAuthor() == 1){
                if(mPageListDatas.getMallUrl() != null && !"null".equals(mPageListDatas.getMallUrl()) && !TextUtils.isEmpty(mPageListDatas.getMallUrl())){
                    bookDatas.setMallUrl(mPageListDatas.getMallUrl());
                }else{
                    bookDatas.setMallUrl(mBookDetailData.getMallUrl());
                }
            }else{
                bookDatas.setMallUrl(null);
            }
        }

        return bookDatas;
    }

    /**
     * Flips the liked state and count locally, then sends the request and redraws. Example:
     * clicked 1 with 5 likes becomes clicked 0 with 4. Requires isOnLine.
     */
    @Override
    public void onBookLikeClick(View v, RecordPageList record, int position) {

        if(isOnLine()){

            if(record.getClicked() == 1){
                mChildToast.ShowToast(getString(R.string.cancel_like));

                mRecordPageList.get(position).setLikeCount(record.getLikeCount()-1);
                mRecordPageList.get(position).setClicked(0);
            }else{
                mChildToast.ShowToast(getString(R.string.like));

                mRecordPageList.get(position).setLikeCount(record.getLikeCount()+1);
                mRecordPageList.get(position).setClicked(1);
            }

            getFavorLikeUrl(position);
            mUserInfoAdapter.notifyDataSetChanged(mRecordPageList);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Any record can be opened, always in mode 1. The built data is null while the detail data
        // has not loaded.
        mCurrentClickBookDatas = getBookDatas(mRecordPageList.get(position));
        mType = 1;

        if(Build.VERSION.SDK_INT >= 23){
            PermissionUtils.requestPermission(this, 8,mPermissionGrant);
        }else{
            enterBookPlayActivity(mType, mCurrentClickBookDatas);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Hands the system's permission reply to PermissionUtils, which reports back through
        // mPermissionGrant.
        PermissionUtils.requestPermissionsResult(this, requestCode, permissions, grantResults, mPermissionGrant);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Applies the screen brightness setting on each resume.
        ScreenUtils.setScreenBrightness(this);

        // Starts the analytics page under TAG; onPause ends it.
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
        if(mHandler != null){
            // A null token removes every pending message and callback, and clearing mHandler makes
            // mCallback ignore anything still queued.
            mHandler.removeCallbacksAndMessages(null);
            mHandler = null;
        }

        // Cancels every request tagged with TAG.
        if(mVolleyRequest != null)
            mVolleyRequest.cancelVolleyRequest(TAG);
    }
}
