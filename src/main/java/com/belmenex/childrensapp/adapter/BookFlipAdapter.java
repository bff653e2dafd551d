/*
 * Supplies the pages of a picture book to a page-flipping view: one picture page per BookPlayDatas
 * entry, plus one final completion page. The constructor and notifyData work out the page width,
 * page height and bottom-bar height from the screen size and the screen type (1 portrait, 0
 * landscape). getView inflates a fresh layout for each position. Picture pages are sized by the
 * picture's aspect ratio and loaded from a local file or through Volley's ImageLoader. The last
 * page shows one of three finish panels, chosen by mUiType. The setters only change fields that
 * later getView calls read, and every click goes to the single OnPageClickListener.
 */
package com.belmenex.childrensapp.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.belmenex.childrensapp.R;
import com.belmenex.childrensapp.datas.BookPlayDatas;
import com.belmenex.childrensapp.uistytle.CircleImageView;
import com.belmenex.childrensapp.util.CommonUtil;
import com.belmenex.childrensapp.util.DensityUtil;
import com.belmenex.childrensapp.util.ScreenUtils;
import com.belmenex.childrensapp.imageloader.VolleyManager;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.List;

/**
 * 绘本翻页适配器
 *
 */
public class BookFlipAdapter extends BaseAdapter implements View.OnClickListener{

	/**
	 * Values for mUiType; getView looks up, shows and wires only the finish panel that matches the
	 * current value.
	 */
	public final static int READ_NINISH_TYPE = 1 ; //普通听播放完成界面

	public final static int RECORD_FINISH_TYPE = 2 ; //跟读完成界面

	public final static int SUBMIT_FINISH_TYPE = 3 ; //跟读完成提交作业完成界面

	/**
	 * Values for mPlayUiType; RECORD_PLAY adds margins around picture pages to leave room for the
	 * top and bottom controls, and hides the page counter.
	 */
	public final static int NORMAL_PALY = 1 ; 		//普通播放

	public final static int RECORD_PLAY = 2 ; 		//录音播放

	/**
	 * Values for mSoundEffectsType; the matching button on the record-finish panel gets its
	 * selected image, and any other value leaves all five buttons in their normal image.
	 */
	public final static int STANDARD          = 0 ; 	//标准

	public final static  int QUICK         	   = 1 ; 	//疾如闪电

	public final static  int SLOW        	   = 2 ; 	//慢条斯理

	public final static  int VOICE_ONE        	= 3; //音效1

	public final static  int VOICE_TWO          	= 4; //音效2


	private Context mContext = null ;

	private LayoutInflater mInflater = null ;

	/**
	 * Replaced with a new holder on every getView call and stored as the tag of the view being
	 * built.
	 */
	private  ViewHolder mViewHolder =  null ;

	/**
	 * mWidth and mHeight take the short or long screen side according to the screen type; for a
	 * type other than 0 or 1 both stay 0.
	 */
	private int mWidth = 0; 			/** 屏幕宽 **/

	private int mHeight = 0 ;           /** 屏幕高 **/

	private ImageLoader mImageLoader = null ;

	private List<BookPlayDatas> mDataList = null ;

	private OnPageClickListener mPageClickListener = null ;

	/**
	 * Shared by all getView calls and set again for each picture page; it falls back to 1.33 when
	 * no local bitmap decodes.
	 */
	private float percent = (float) 1.33 ; /** 图片缩放比例 **/

	private String mBookAuthorPic = null ;

	private String mBookAuthorName = null ;

	/**
	 * Only 0 and 1 are handled by the sizing and layout branches.
	 */
	private int mScreenType = 1 ; 			///判断屏幕类型  0横屏   1竖屏

	private int mUiType = NORMAL_PALY ;   ///普通播放

	private int mPlayUiType = NORMAL_PALY ;///默认绘本播放UI

	private int mSoundEffectsType = 0 ;  //音效类型

	/**
	 * mPointStr is this number followed by the points string; it is built in the constructor and
	 * rebuilt only by setPoint.
	 */
	private int mPoint = 10 ; //返还积分

	private String mPointStr = null ;

	/**
	 * In portrait the status-bar height is added. Example at density 2: 55dp is 110 px, plus 10
	 * gives 120; with a 50 px bar, portrait gives 170.
	 */
	private int mButtomHeight = 0 ; //底部按钮高度

	private int mBarHeight = 0 ; //状态栏高度

	private int mTopHeight = 0 ; //头部按钮高度

	/**
	 * Taking max and min of the screen sides makes the result independent of the device's current
	 * rotation. Example: on a 1080x1920 screen, type 1 gives width 1080 and height 1920, and type
	 * 0 gives width 1920 and height 1080.
	 */
	public BookFlipAdapter(Context context , List<BookPlayDatas> list , int type){

		this.mContext = context ;

		this.mDataList = list ;

		this.mScreenType = type ;

		mImageLoader = VolleyManager.getInstance(mContext).getmImageLoaer();

		mInflater = LayoutInflater.from(context) ;

		int w = ScreenUtils.getScreenWidth(mContext);

		int h = ScreenUtils.getScreenHight(mContext);

		int max = w > h ? w : h ;

		int min = w > h ? h : w ;

		if ( mScreenType == 1 ){   /** 竖屏 **/

			mWidth = min ;

			mHeight = max ;

		}else if ( mScreenType == 0 ){/** 横屏 **/

			mWidth = max ;

			mHeight = min ;

		}

		mPointStr = mPoint+mContext.getResources().getString(R.string.points);

		mTopHeight = DensityUtil.dp2px(mContext, 27) ;

		mButtomHeight = DensityUtil.dp2px(mContext, 55)+10 ;

		// Read only here; notifyData reuses this value when it rebuilds mButtomHeight.
		mBarHeight = ScreenUtils.getBarHeight(mContext) ;

		if ( mScreenType == 1 ){

			mButtomHeight += mBarHeight ;

		}

	}

	/**
	 * 设置UI显示类型
	 * @param type
	 */
	public void setUiType(int type){

		// Takes effect only on the next getView, so the caller must refresh the adapter
		// afterwards.
		this.mUiType = type ;

	}

	/**
	 * 设置播放UI
	 * @param type
	 */
	public void setPlayUiType(int type){

		this.mPlayUiType = type ;

	}

	/**
	 * 设置积分
	 * @param point
	 */
	public void setPoint(int point){

		this.mPoint = point ;

		// Rebuilt here so that the submit panel shows the new number when it is next drawn.
		mPointStr = mPoint+mContext.getResources().getString(R.string.points);

	}

	/**
	 * 设置音效
	 * @param type
	 */
	public void setSoundEffectsType(int type){

		 this.mSoundEffectsType =type ;

	}

	/**
	 * Both values are used only on the submit-finish panel: pic is loaded as an image URL and
	 * username is set as text.
	 */
	public void setAuthorInfo(String pic , String username){

		this.mBookAuthorPic = pic ;

		this.mBookAuthorName = username ;

	}

	public void  notifyData(int screenType){

		// mWidth, mHeight and mButtomHeight are set again for the new type, as in the constructor.
		this.mScreenType = screenType ;

		// The status-bar height is not read again, so the portrait bottom height reuses the value
		// from the constructor.
		int w = ScreenUtils.getScreenWidth(mContext);

		int h = ScreenUtils.getScreenHight(mContext);

		int max = w > h ? w : h ;

		int min = w > h ? h : w ;

		if ( mScreenType == 1 ){

			mWidth = min ;

			mHeight = max ;

		}else if ( mScreenType == 0 ){

			mWidth = max ;

			mHeight = min ;

		}

		mButtomHeight = DensityUtil.dp2px(mContext, 55)+10 ;

		if ( mScreenType == 1 ){

			mButtomHeight += mBarHeight ;

		}

		// Makes the pager rebuild its views, so the new sizes and the portrait or landscape finish
		// layout take effect.
		notifyDataSetChanged();

	}

	@Override
	public int getCount() {

		// One page beyond the data is the finish page: a null list gives 0 pages, and an empty
		// list gives only the finish page.
		return mDataList!=null?mDataList.size()+1 : 0;
	}

	@Override
	public Object getItem(int position) {

		// The finish position has no data entry, so it returns null.
		return mDataList != null && mDataList.size() > position ? mDataList.get(position) : null;
	}

	@Override
	public long getItemId(int position) {

		return 0;
	}

	@Override
	public View getView(final int position, View view, ViewGroup group) {

		Bitmap localmap = null ;

		/** 处理view切换问题 **/
		if ( view != null ){
			view.removeCallbacks(null);
			view = null ;
		}

		mViewHolder  = null ;

		mViewHolder = new ViewHolder() ;

		if ( position < getCount()-1 ){

			view = mInflater.inflate(R.layout.book_pic_layout, null) ; //图片layout

		}else if ( position == getCount()-1 ){

			if ( mScreenType == 1 ){

				view = mInflater.inflate(R.layout.book_vertical_layout, null) ; //竖屏完成布局

			}else if ( mScreenType == 0 ){

				view = mInflater.inflate(R.layout.book_horizontal_layout, null) ; //横屏完成布局

			}
		}

		if ( position < getCount()-1 ){

			mViewHolder.mImageLayout = (RelativeLayout) view.findViewById(R.id.image_layout);

			mViewHolder.imageview = (NetworkImageView) view.findViewById(R.id.image);

			mViewHolder.mRootLayout = (RelativeLayout) view.findViewById(R.id.book_pic_layout);

			mViewHolder.mPageText = (TextView) view.findViewById(R.id.page_index_text);

		}else{

			// Holder fields for panels other than the current mUiType are never looked up and stay
			// null; setLayoutVisibility skips nulls.
			mViewHolder.mBackImage = (ImageView) view.findViewById(R.id.play_complete_back);

			mViewHolder.mCompleteText = (TextView) view.findViewById(R.id.complete_text);

			mViewHolder.mReadFinishLayout = (LinearLayout) view.findViewById(R.id.read_finish_layout);

			if (mUiType == READ_NINISH_TYPE){

				mViewHolder.mShareImage = (ImageView) view.findViewById(R.id.complete_share);

				mViewHolder.mRePlayImage = (ImageView) view.findViewById(R.id.complete_replay) ;

			}

			mViewHolder.mRecordFinishLayout = (LinearLayout) view.findViewById(R.id.record_finish_layout);

			if (mUiType == RECORD_FINISH_TYPE){

				mViewHolder.mStandardImage = (ImageView) view.findViewById(R.id.standard_imageview);

				mViewHolder.mQuickImage = (ImageView) view.findViewById(R.id.quick_imageview);

				mViewHolder.mSlowImage = (ImageView) view.findViewById(R.id.slow_imageview) ;

				mViewHolder.mVoiceOneImage = (ImageView) view.findViewById(R.id.voice_one_imageview);

				mViewHolder.mVoiceTwoImage  = (ImageView) view.findViewById(R.id.voice_two_imageview);

				mViewHolder.mReleaseBtn = (Button)view.findViewById(R.id.record_release_btn);

			}

			mViewHolder.mSubmitFinishLayout = (LinearLayout) view.findViewById(R.id.submit_finish_layout);

			if (mUiType ==SUBMIT_FINISH_TYPE ){

				mViewHolder.mBookAuthorImage = (CircleImageView)view.findViewById(R.id.book_author_image);

				mViewHolder.mBookAuthorNameTxt = (TextView)view.findViewById(R.id.book_author_name_text);

				mViewHolder.mShareToGetPointsBtn = (Button) view.findViewById(R.id.submit_to_share_btn);

				mViewHolder.mPlayWorkBtn = (Button) view.findViewById(R.id.submit_to_play_btn);

				mViewHolder.mSubmitReturnPointsText = (TextView)view.findViewById(R.id.submit_point_text);

			}

		}

		view.setTag(mViewHolder) ;

		if ( position < getCount()-1 ){  //图片页

			if ( mDataList.get(position).getPicAbsolutePath() != null ){

				localmap = getLoacalBitmap(mDataList.get(position).getPicAbsolutePath()) ;

				if ( localmap != null ){

					float bw = localmap.getWidth()*1.0f ;

					float bh = localmap.getHeight()*1.0f ;

					if( bh == 0 || bw == 0 ){

						percent = (float) 1.33 ;

					}else{

						// Portrait uses height/width so the picture can fill the screen width, and
						// landscape uses width/height to scale from the height. Example: an
						// 800x600 bitmap gives 0.75 in portrait and 1.33 in landscape.
						if ( mScreenType == 1 ){

							percent = bh/bw  ;/** 竖屏图片高比宽 **/

						}else if ( mScreenType == 0 ){

							percent = bw/bh ;  /** 横屏图片宽比高 **/

						}

					}

				}else {

					percent = (float) 1.33 ;

				}

			}else{

				percent = (float) 1.33 ;

			}

			int mRootHeight = mHeight ;

			// The height is reduced by the bottom bar only when a local bitmap decoded. The
			// margins on the image layout are applied whether or not one did.
			if ( mPlayUiType == RECORD_PLAY ){

				if ( localmap != null ){

					 mRootHeight = mHeight - mButtomHeight ;

				}

				RelativeLayout.LayoutParams mRootParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);

				if ( mScreenType == 0 ){

					mRootParams.bottomMargin = mButtomHeight ;

					mRootParams.topMargin = 0 ;

				}else{

					// mButtomHeight already includes the status bar in portrait, so that bar is
					// taken back out here; the top margin leaves room for the header buttons.
					mRootParams.bottomMargin = mButtomHeight - mBarHeight  ;

					mRootParams.topMargin = mTopHeight ;

				}

				mViewHolder.mImageLayout.setLayoutParams(mRootParams);

				mViewHolder.mPageText.setVisibility(View.INVISIBLE);

			}else{

				mViewHolder.mPageText.setVisibility(View.VISIBLE);

			}


			RelativeLayout.LayoutParams mParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);

			// Example in landscape: a 1080 px height minus a 120 px bottom bar gives 960, and 960
			// × 1.33 gives a width of about 1276.
			if ( mScreenType == 0 ){

				mParams.height = mRootHeight ;

				mParams.width = (int)(mParams.height*percent) ;

				mViewHolder.mRootLayout.setBackgroundResource(R.mipmap.book_horizontal_bg);

			}else if ( mScreenType == 1 ){

				mParams.width = mWidth ;

				mParams.height = (int)(mParams.width*percent);

				mViewHolder.mRootLayout.setBackgroundResource(R.mipmap.book_bg);
			}

			// For this rule the second argument only has to be non-zero, so the view id serves as
			// true.
			mParams.addRule(RelativeLayout.CENTER_IN_PARENT ,mViewHolder.imageview.getId() );

			mViewHolder.imageview.setLayoutParams(mParams);

			if ( mScreenType == 0 ){

				mViewHolder.imageview.setDefaultImageResId(R.mipmap.book_play_horizontal);

				mViewHolder.imageview.setErrorImageResId(R.mipmap.book_play_horizontal);

			}else if ( mScreenType == 1 ){

				mViewHolder.imageview.setDefaultImageResId(R.mipmap.book_play_vertical);

				mViewHolder.imageview.setErrorImageResId(R.mipmap.book_play_vertical);

			}


			// A decoded local bitmap is shown as the default image and no URL is requested.
			// Otherwise the network link loads, with the orientation placeholder shown while
			// loading and on error.
			if ( localmap != null){

				mViewHolder.imageview.setDefaultImageBitmap(localmap);

			}else{

				mViewHolder.imageview.setImageUrl(mDataList.get(position).getPictureLinkAddress(), mImageLoader);

			}

			// Example: position 2 with 5 entries shows "3/5"; the finish page is left out of the
			// total.
			String pageStr = (position+1)+"/"+(getCount()-1) ;

			mViewHolder.mPageText.setText(pageStr);

			mViewHolder.imageview.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					// The listener is read at click time, so one set after the views are built
					// still receives the clicks.
					if ( mPageClickListener != null ){

						mPageClickListener.onPageClick(position);

					}

				}
			});

		}else if ( position == getCount()-1 && mViewHolder.mBackImage != null ){ //完成界面

			// All finish-panel buttons use this adapter's onClick, which passes the view to
			// onCompleteClick; the receiver tells the buttons apart by view id.
			mViewHolder.mBackImage.setOnClickListener(this);

			//播放完成界面
			if ( mUiType == READ_NINISH_TYPE ){

				setLayoutVisibility(mViewHolder, mViewHolder.mReadFinishLayout);

				mViewHolder.mShareImage.setOnClickListener(this);

				mViewHolder.mRePlayImage.setOnClickListener(this);

			}

			//跟读完成界面
			if ( mUiType == RECORD_FINISH_TYPE ){

				setLayoutVisibility(mViewHolder, mViewHolder.mRecordFinishLayout);

				// Every button is reset to its normal image first, so at most one shows as
				// selected.
				mViewHolder.mStandardImage.setImageResource(R.mipmap.book_button_standard_normal);

				mViewHolder.mQuickImage.setImageResource(R.mipmap.book_button_quick_normal);

				mViewHolder.mSlowImage.setImageResource(R.mipmap.book_button_slow_normal);

				mViewHolder.mVoiceOneImage.setImageResource(R.mipmap.book_button_inflexion1_normal);

				mViewHolder.mVoiceTwoImage.setImageResource(R.mipmap.book_button_inflexion2_normal);

				switch (mSoundEffectsType) {

					case STANDARD: //标准

						mViewHolder.mStandardImage.setImageResource(R.mipmap.book_button_standard_sel);

						break;

					case QUICK:  //快

						mViewHolder.mQuickImage.setImageResource(R.mipmap.book_button_quick_sel);

						break;

					case SLOW:  //慢

						mViewHolder.mSlowImage.setImageResource(R.mipmap.book_button_slow_sel);

						break;

					case VOICE_ONE:  //音效1

						mViewHolder.mVoiceOneImage.setImageResource(R.mipmap.book_button_inflexion1_sel);

						break;

					case VOICE_TWO:  //音效2

						mViewHolder.mVoiceTwoImage.setImageResource(R.mipmap.book_button_inflexion2_sel);

						break;


				}

				mViewHolder.mStandardImage.setOnClickListener(this);

				mViewHolder.mQuickImage.setOnClickListener(this);

				mViewHolder.mSlowImage.setOnClickListener(this);

				mViewHolder.mVoiceOneImage.setOnClickListener(this);

				mViewHolder.mVoiceTwoImage.setOnClickListener(this);

				mViewHolder.mReleaseBtn.setOnClickListener(this);

			}

			//提交成功界面
			if (mUiType ==SUBMIT_FINISH_TYPE ){

				setLayoutVisibility(mViewHolder, mViewHolder.mSubmitFinishLayout);

				// The author image loads only for a non-empty URL. A URL containing Chinese
				// characters is converted by CommonUtil.charEncodeToUtf_8, and the converted
				// string replaces the stored field.
				if ( mBookAuthorPic != null && !TextUtils.isEmpty(mBookAuthorPic)){

					mViewHolder.mBookAuthorImage.setDefaultImageResId(R.mipmap.icon_lion);

					mViewHolder.mBookAuthorImage.setErrorImageResId(R.mipmap.icon_lion);

					if ( CommonUtil.isContainChinese(mBookAuthorPic)){

						mBookAuthorPic = CommonUtil.charEncodeToUtf_8(mBookAuthorPic);

					}

					mViewHolder.mBookAuthorImage.setImageUrl(mBookAuthorPic, mImageLoader);

				}

				mViewHolder.mSubmitReturnPointsText.setText(mPointStr);

				if ( mBookAuthorName != null ){

					mViewHolder.mBookAuthorNameTxt.setText(mBookAuthorName);

				}

				mViewHolder.mShareToGetPointsBtn.setOnClickListener(this);

				mViewHolder.mPlayWorkBtn.setOnClickListener(this);

			}

		}

		return view;
	}

	/**
	 * 设置可见布局
	 */
	private void setLayoutVisibility(ViewHolder holder , LinearLayout layout){

		// All three panels are hidden first so that only the requested one shows; a null holder or
		// null layout is skipped.
		if ( holder != null ){

			if ( holder.mReadFinishLayout != null ){

				holder.mReadFinishLayout.setVisibility(View.GONE);

			}

			if ( holder.mRecordFinishLayout != null ){

				holder.mRecordFinishLayout.setVisibility(View.GONE);

			}

			if ( holder.mSubmitFinishLayout != null ){

				holder.mSubmitFinishLayout.setVisibility(View.GONE);

			}

		}

		if ( layout != null ){

			layout.setVisibility(View.VISIBLE);

		}

	}

	/**
	 * 根据路径获取本地图片
	 * @param bPath
	 * @return
	 */
	private Bitmap getLoacalBitmap(String bPath) {

		// Returns null if the file is missing or cannot be read; getView then uses the picture URL
		// and the 1.33 ratio.
		Bitmap mmap = null ;

		FileInputStream in = null;

		try {
			in = new FileInputStream(bPath);

			BitmapFactory.Options options = new BitmapFactory.Options();

			// RGB_565 stores 2 bytes per pixel instead of 4 for ARGB_8888, which halves the memory
			// used by each page.
			options.inPreferredConfig = Bitmap.Config.RGB_565;

			options.inPurgeable = true;

			options.inInputShareable = true;

			// available() is taken as the file size. For this one device model, files over 50 KB
			// are decoded at half size; other devices do so only above 150 KB. Example: a 200 KB
			// file of 2000x1500 decodes to 1000x750, a quarter of the pixels.
			if ( Build.MODEL.equals("MI 4LTE")){

				if(in.available()<=50*1024){

					mmap = BitmapFactory.decodeStream(in, null, options);

				}else{

					options.inSampleSize = 2 ;

					mmap = BitmapFactory.decodeStream(in, null, options);

				}

			}else{

				if(in.available()>150*1024){

					options.inSampleSize = 2 ;

				}

				mmap = BitmapFactory.decodeStream(in, null, options);

			}

			in.close();

		} catch (FileNotFoundException e) {

			e.printStackTrace();

			mmap = null ;

		} catch (IOException e) {

			mmap = null ;

		}

		return mmap;
	}

	@Override
	public void onClick(View v) {

		// Only finish-panel clicks arrive here; picture clicks go through their own listener to
		// onPageClick.
		if ( mPageClickListener != null  ){

			mPageClickListener.onCompleteClick(v);

		}

	}


	/** 页面点击监听 **/
	public interface OnPageClickListener{

		/** 点中当前页 **/
		void onPageClick(int position);

		/**
		 * 点击控制按钮
		 * @param v
		 */
		void onCompleteClick(View v);

	}

	public void SetPageClickListener(OnPageClickListener spl){

		// Only one listener is kept, and a new one replaces the old for all existing pages as
		// well.
		this.mPageClickListener = spl ;

	}

	/**
	 * Only the fields for one kind of page are filled: picture fields on picture pages, and finish
	 * fields for the current mUiType on the last page.
	 */
	class ViewHolder {

		private RelativeLayout mRootLayout = null ; //整体Layout

		private RelativeLayout mImageLayout = null ; //图片Layout

		private NetworkImageView imageview = null ;//绘本页

		private TextView mPageText = null ; //页码

		private ImageView mBackImage = null ; //返回按钮

		private  TextView mCompleteText = null ; //页面完成标题文字

		private LinearLayout mReadFinishLayout = null ; //普通听播放完成布局

		private ImageView mShareImage = null ; //播放完成分享按钮

		private ImageView mRePlayImage = null ; //播放完成重播按钮

		private LinearLayout mRecordFinishLayout = null ;//跟读完成布局

		private ImageView mStandardImage = null ;//标准音效按钮

		private ImageView  mQuickImage = null ;//快速音效按钮

		private ImageView mSlowImage = null ;//慢条斯理音效按钮

		private ImageView mVoiceOneImage = null ;//变音1

		private ImageView mVoiceTwoImage = null ;//变音2

		private Button mReleaseBtn = null ; //发布按钮

		private LinearLayout mSubmitFinishLayout = null ; //提交作业成功完成界面

		private CircleImageView mBookAuthorImage = null ;//绘本作者头像

		private TextView mBookAuthorNameTxt = null ; //绘本作者

		private TextView mSubmitReturnPointsText = null ;//上交绘本作业返还积分

		private Button mShareToGetPointsBtn  = null ;//提交绘本成功分享得积分

		private Button mPlayWorkBtn = null ; //去播放我的作品


	}


}
