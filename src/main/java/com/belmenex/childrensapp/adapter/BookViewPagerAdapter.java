/*
 * Builds one NetworkImageView per BookPlayDatas entry up front and hands those same views to a
 * ViewPager. fillData runs in the constructor, so the page set stays fixed for the life of the
 * adapter. instantiateItem adds the prebuilt view for a position to the container, and destroyItem
 * removes it again. Image URLs with literal spaces are rewritten before they load through the
 * shared Volley image loader.
 */
package com.belmenex.childrensapp.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.belmenex.childrensapp.R;
import com.belmenex.childrensapp.datas.BookPlayDatas;
import com.belmenex.childrensapp.imageloader.VolleyManager;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

public class BookViewPagerAdapter extends PagerAdapter{

	private Context mContext = null;

	private List<View> mViews = null;

	private View mCurrentView = null;
	
	private List<BookPlayDatas> mDataList = null;
	
	private ImageLoader mImageLoader = null;
	
	
	public BookViewPagerAdapter(Context context, List<BookPlayDatas> datalist){
		mContext = context;
		mDataList = datalist;
		
		mImageLoader = VolleyManager.getInstance(mContext).getmImageLoaer();
		
		fillData();
	}
	
	private void fillData(){
		mViews = new ArrayList<View>();
		for(int i = 0;i < mDataList.size(); i++){
			String  imgaeUrl = mDataList.get(i).getPictureLinkAddress();
			// URLEncoder encodes a space as "+", so any existing "+" is first parked under a
			// placeholder, every space becomes "+" and then "%20", and the parked "+" characters
			// are restored; "a b+c" becomes "a%20b+c".
			if(imgaeUrl.contains(" ")){
				try {
					String encodedSpace = URLEncoder.encode(" ","UTF-8");
					String replace = "<replace_space_char>";
					if(imgaeUrl.contains(encodedSpace)){
						imgaeUrl = imgaeUrl.replace(encodedSpace, replace);
					}
					imgaeUrl = imgaeUrl.replace(" ", URLEncoder.encode(" ", "UTF-8"));
					imgaeUrl = imgaeUrl.replace(encodedSpace, "%20");
					imgaeUrl = imgaeUrl.replace(replace, encodedSpace);
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			}
			NetworkImageView imageView = new NetworkImageView(mContext);
			imageView.setDefaultImageResId(R.mipmap.default_icon);
			imageView.setErrorImageResId(R.mipmap.default_icon);
			
			imageView.setImageUrl(imgaeUrl, mImageLoader);
			mViews.add(imageView);
		}
	}
	
	@Override
	public int getCount() {
		return mViews != null ? mViews.size() : 0;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView(mViews.get(position));
	}

	@Override
	public int getItemPosition(Object object) {
		// Returning POSITION_NONE makes the pager treat every page as changed when the data set is
		// notified, so it rebuilds all pages.
		return POSITION_NONE;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View view = mViews.get(position);
		container.addView(view);
		return view;
	}
	
	@Override
	public void setPrimaryItem(ViewGroup container, int position,
			Object object) {
		super.setPrimaryItem(container, position, object);
		mCurrentView = (View)object;
	}
}
