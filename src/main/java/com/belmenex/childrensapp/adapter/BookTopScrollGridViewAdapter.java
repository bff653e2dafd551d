/*
 * Feeds a grid of category logos that load over the network through the shared Volley image
 * loader, with one extra trailing cell when the list holds more than four entries. getCount
 * decides whether that extra cell exists, and getView uses the same count to recognise it and show
 * the more-button image in place of a logo. Cells are inflated once and then reused through a
 * holder stored as the view's tag.
 */
package com.belmenex.childrensapp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.belmenex.childrensapp.R;
import com.belmenex.childrensapp.datas.CategoryDatas;
import com.belmenex.childrensapp.imageloader.VolleyManager;

import java.util.List;

public class BookTopScrollGridViewAdapter extends BaseAdapter{

	private Context mContext = null;
	private ViewHodler hodler = null;
	private List<CategoryDatas> mDatalists = null;
	private ImageLoader mImageLoader = null;
	
	private int height = 0;
	
	public BookTopScrollGridViewAdapter(Context context, List<CategoryDatas> mDatalists){
		mContext = context;
		this.mDatalists = mDatalists;
		
		mImageLoader = VolleyManager.getInstance(mContext).getmImageLoaer();
	}

	//设置gridView的高度
	public void setHeight(int height){
		this.height = height;
	}
	
	@Override
	public int getCount() {
		if(mDatalists != null){
			// Up to four entries map to one cell each; beyond that, one cell is added for the more
			// button, so 6 entries give a count of 7, with position 6 as the button.
			return mDatalists.size() <= 4 ? mDatalists.size() : mDatalists.size() + 1;
		}
		return 0;
	}

	@Override
	public Object getItem(int position) {
		return mDatalists != null ? mDatalists.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Inflates the layout only when no recycled view is offered; the holder keeps the
		// looked-up views so later calls skip findViewById.
		if(convertView == null){
			convertView = LayoutInflater.from(mContext).inflate(R.layout.book_top_gallery_item, null);
			hodler = new ViewHodler();
			hodler.background = (ImageView)convertView.findViewById(R.id.book_gallery_item_bg);
			hodler.image = (NetworkImageView)convertView.findViewById(R.id.book_gallery_item_img);
			convertView.setTag(hodler);
		}else{
			hodler = (ViewHodler)convertView.getTag();
		}
		
		// Only positions past the fourth can be the extra cell, since getCount adds none for four
		// or fewer entries; the last position shows the more-button image as both default and
		// error image instead of a logo.
		if(position > 3){
			if(position == getCount() -1){
				hodler.image.setDefaultImageResId(R.mipmap.book_button_more);
				hodler.image.setErrorImageResId(R.mipmap.book_button_more);
				hodler.image.setImageUrl("http://test/test.jpg", mImageLoader);
			}else{
				hodler.image.setDefaultImageResId(R.mipmap.lion);
				hodler.image.setErrorImageResId(R.mipmap.lion);
				hodler.image.setImageUrl(mDatalists.get(position).getLogo(), mImageLoader);
			}
		}else{
			hodler.image.setDefaultImageResId(R.mipmap.lion);
			hodler.image.setErrorImageResId(R.mipmap.lion);
			hodler.image.setImageUrl(mDatalists.get(position).getLogo(), mImageLoader);
		}
		
		return convertView;
	}
	
	private class ViewHodler{
		ImageView background = null;
		NetworkImageView image = null;
	}
	
}
