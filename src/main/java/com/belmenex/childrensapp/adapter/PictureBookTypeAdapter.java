/*
 * Shows CategoryDatas entries as picture tiles. Each row inflates item_book_type1 and sizes its
 * NetworkImageView to roughly a third of the screen width, using one size computed in the
 * constructor. The image is loaded from the item's logo through the shared Volley ImageLoader.
 * Even positions sit against the parent's left edge and odd ones against the right, so
 * neighbouring tiles get mirrored margins. The list can be swapped with notifyNewData, and taps
 * reach the optional OnPictureClickListener.
 */
package com.belmenex.childrensapp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.belmenex.childrensapp.R;
import com.belmenex.childrensapp.datas.CategoryDatas;
import com.belmenex.childrensapp.util.CommonUtil;
import com.belmenex.childrensapp.util.DensityUtil;
import com.belmenex.childrensapp.util.ScreenUtils;
import com.belmenex.childrensapp.imageloader.VolleyManager;

import java.util.List;

/**
 * 类功能描述： 类似于大同小异的一级分类适配器
 */

public class PictureBookTypeAdapter extends BaseAdapter {

	private Context mContext = null;
	private OnPictureClickListener mListener = null;
	private List<CategoryDatas> mCategoryDataList = null;
	private ImageLoader mImageLoader = null;
	/**
	 * Side margin in pixels; the 10 here is replaced in the constructor by 10dp converted to
	 * pixels.
	 */
	private int mMarginDis = 10;
	private int width = 120;
	private int height = 125;

	public PictureBookTypeAdapter(Context context, List<CategoryDatas> list) {
		this.mContext = context;
		this.mCategoryDataList = list;
		mImageLoader = VolleyManager.getInstance(mContext).getmImageLoaer();
		mMarginDis = DensityUtil.dp2px(mContext, 10);
		// Width is a third of the screen after one margin, and height is 10dp more. At 1080px wide
		// where 10dp is 30px: (1080-30)/3 = 350 wide, 380 high. A screen width of 0 gives -10, so
		// the fixed 120dp by 125dp size is used instead.
		width = (ScreenUtils.getScreenWidth(context)-mMarginDis)/3;
		height = width+DensityUtil.dp2px(mContext, 10);

		if(width <=0){
			width =  DensityUtil.dp2px(mContext, 120);
			height =  DensityUtil.dp2px(mContext, 125);
		}
	}

	/**
	 * Keeps the given list by reference and redraws; a null list makes getCount report zero rows.
	 */
	public void notifyNewData(List<CategoryDatas> list){
		this.mCategoryDataList = list;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mCategoryDataList != null ? mCategoryDataList.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		// Returns null instead of throwing when position is past the end, and getView then skips
		// binding that row.
		return mCategoryDataList != null && mCategoryDataList.size() > position ? mCategoryDataList.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final ViewHolder viewHolder;
		if(convertView==null){
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_book_type1, null);
			viewHolder.mNetImageView=(NetworkImageView)convertView.findViewById(R.id.image_book_type1);
			convertView.setTag(viewHolder);
		}else {
			viewHolder=(ViewHolder)convertView.getTag();
		}
		//宽高适配
		RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)viewHolder.mNetImageView.getLayoutParams();
		layoutParams.width=width;
		layoutParams.height=height;

		// Recycled views keep the previous row's rules, so each branch first clears the opposite
		// alignment and margin; without that, a view reused from an even row for an odd row would
		// carry both left and right alignment.
		if (position%2==0){
			layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 0);
			layoutParams.rightMargin = 0;
			layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);//左对齐
			layoutParams.leftMargin= mMarginDis;
		}else {
			layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, 0);
			layoutParams.leftMargin = 0;
			layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);//右对齐
			layoutParams.rightMargin=mMarginDis;
		}

		viewHolder.mNetImageView.setLayoutParams(layoutParams);

		final CategoryDatas dataItem = (CategoryDatas)getItem(position);
		// When no item exists, the recycled view keeps its previous image and click listener.
		if (dataItem != null){
			String imageUrl = dataItem.getLogo();
			if (imageUrl != null && CommonUtil.isContainChinese(imageUrl)) {
				imageUrl = CommonUtil.charEncodeToUtf_8(imageUrl);
			}


			viewHolder.mNetImageView.setDefaultImageResId(R.mipmap.book_normal);
			viewHolder.mNetImageView.setErrorImageResId(R.mipmap.book_normal);
			viewHolder.mNetImageView.setImageUrl(imageUrl, mImageLoader);


			// Both the listener and the item are looked up at tap time, so a listener set later or
			// a list replaced by notifyNewData is reflected.
			viewHolder.mNetImageView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (mListener != null){
						mListener.onPictureClick(position, (CategoryDatas)getItem(position));
					}
				}
			});
		}
		return convertView;
	}

	class ViewHolder{
		private NetworkImageView mNetImageView;
	}


	public void setOnPictureClickListener(OnPictureClickListener listener){
		this.mListener = listener;
	}

	public interface OnPictureClickListener {
		public void onPictureClick(int position, CategoryDatas data);
	}
}
