package com.belmenex.childrensapp.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.android.volley.toolbox.NetworkImageView;
import com.belmenex.childrensapp.imageloader.VolleyManager;

/**
 * 合集详情页的详情图片（一张长图）
 */
public class ListViewAdater extends BaseAdapter {

	private Context mContext = null;
	private String mImageUrl = null;

	public ListViewAdater(Context context, String imageUrl) {
		mContext = context;
		mImageUrl = imageUrl;
	}

	public void setImageUrl(String imageUrl) {
		mImageUrl = imageUrl;
	}

	@Override
	public int getCount() {
		return TextUtils.isEmpty(mImageUrl) || "null".equals(mImageUrl) ? 0 : 1;
	}

	@Override
	public Object getItem(int position) {
		return mImageUrl;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		NetworkImageView imageView = (NetworkImageView) convertView;
		if (imageView == null) {
			imageView = new NetworkImageView(mContext);
			imageView.setAdjustViewBounds(true);
		}
		VolleyManager.getInstance(mContext);
		imageView.setImageUrl(mImageUrl, VolleyManager.newImageLoader());
		return imageView;
	}
}
