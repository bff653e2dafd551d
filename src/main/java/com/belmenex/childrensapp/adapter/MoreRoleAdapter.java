/*
 * Binds role entries to cells that show a poster image, loaded through the shared Volley image
 * loader, and a name. The data list can be replaced through the notifyDataSetChanged overload,
 * which then triggers the usual redraw. A holder is created for each inflated view and read back
 * from its tag on reuse.
 */
package com.belmenex.childrensapp.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.belmenex.childrensapp.R;
import com.belmenex.childrensapp.datas.CategoryDatas;
import com.belmenex.childrensapp.tools.ChildToast;
import com.belmenex.childrensapp.util.CommonUtil;
import com.belmenex.childrensapp.imageloader.VolleyManager;

import java.util.List;

public class MoreRoleAdapter extends BaseAdapter{

	private Context mContext = null;
	
	private ImageLoader mImageLoader = null;
	
	private ChildToast mChildToast = null;
	
	private LayoutInflater inflater = null;

	private List<CategoryDatas> mMoreRoleDataList = null;
	
	public MoreRoleAdapter(Context context, List<CategoryDatas> dataList){
		mContext = context;
		
		mMoreRoleDataList = dataList;
		
		inflater = LayoutInflater.from(mContext);
		
		mImageLoader = VolleyManager.getInstance(mContext).getmImageLoaer();
		
		mChildToast = new ChildToast(mContext);
	}
	
	/**
	 * Overload that takes the new list; passing null makes getCount report zero and getItem return
	 * null.
	 */
	public void notifyDataSetChanged(List<CategoryDatas> data) {
		mMoreRoleDataList = data;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mMoreRoleDataList == null ? 0 : mMoreRoleDataList.size();
	}

	@Override
	public Object getItem(int position) {
		return mMoreRoleDataList == null ? null : mMoreRoleDataList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if(convertView == null){
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.more_role_item, null);
			
			holder.image = (NetworkImageView)convertView.findViewById(R.id.book_role_image_view);
			holder.name = (TextView)convertView.findViewById(R.id.book_role_name);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder)convertView.getTag();
		}
		
		// getView is only called for positions below getCount, which is zero for a null list, so
		// the list is non-null here.
		CategoryDatas data = mMoreRoleDataList.get(position);
		holder.image.setDefaultImageResId(R.mipmap.book_default);
		holder.image.setErrorImageResId(R.mipmap.book_default);
		
		String imageUrl = data.getPoster();
		String newUrl = "";
		// A present poster URL is encoded for Chinese characters and spaces before loading; an
		// empty or null one sets a null URL, clearing the URL left by a recycled cell so the
		// default image shows.
		if(imageUrl != null && !TextUtils.isEmpty(imageUrl)){
			newUrl = imageUrl;
			if(CommonUtil.isContainChinese(imageUrl)){
				newUrl = CommonUtil.charEncodeToUtf_8(imageUrl);
			}
			if(newUrl.contains(" ")){
				newUrl = CommonUtil.spaceToUtf8(newUrl);
			}
			holder.image.setImageUrl(newUrl, mImageLoader);
		}else{
			holder.image.setImageUrl(null, mImageLoader);
		}
		
		holder.name.setText(data.getName());
		
		return convertView;
	}

	class ViewHolder{
		NetworkImageView image = null;
		TextView name =null;
	}
}
