package com.belmenex.childrensapp.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.belmenex.childrensapp.R;
import com.belmenex.childrensapp.datas.VideoInfoData;
import com.belmenex.childrensapp.imageloader.VolleyManager;
import com.belmenex.childrensapp.util.AgeUtil;
import com.belmenex.childrensapp.util.ScreenUtil;

import java.util.HashMap;
import java.util.List;

/**
 * 默认专辑adapter，编辑adapter
 * 
 * 
 */
public final class VideoListAdapter extends BaseAdapter {
	/**
	 * Static map, replaced with an empty one by each new adapter; nothing in this class reads or
	 * writes it.
	 */
	private static  HashMap<Integer, Boolean> checkedStates = null;
	private Context context = null;
	/** 视频列表信息实体类集合 */
	public List<VideoInfoData> videos = null;
	private ViewHolder holder = null;
	private LayoutInflater inflater = null;
	private ImageLoader imageLoader = null;
	public OnEditClickListener editListener = null;
    private ScreenUtil screenUtil = null;
    /** 是否为编辑模式 true 编辑 */
	public boolean editMode = false;

	/**
	 * 初始化列表所需相关数据
	 * 
	 * @param mContext
	 * @param mVideos
	 */
	public VideoListAdapter(Context mContext, List<VideoInfoData> mVideos) {
		// The list is kept by reference, so changes to it show after notifyDataSetChanged;
		// getCount needs it to be non-null.
		this.context = mContext;
		this.videos = mVideos;
		inflater = LayoutInflater.from(mContext);
		VolleyManager.getInstance(mContext);
		imageLoader = VolleyManager.newImageLoader();
		screenUtil = new ScreenUtil();
		checkedStates = new HashMap<Integer, Boolean>();
	}


	@Override
	public  int getCount() {
		return videos.size();
	}

	@Override
	public Object getItem(int position) {
		// No item or id is exposed here; callers must read the public videos list by position.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.default_album_activity_item,
					null);
			holder.image = (NetworkImageView) convertView
			        .findViewById(R.id.iv_default_album_image);
			holder.name = (TextView) convertView
			        .findViewById(R.id.tv_program_name);
			holder.time = (TextView) convertView
			        .findViewById(R.id.tv_total_time);
			holder.editIcon = (ImageView) convertView
			        .findViewById(R.id.img_edit);
			holder.timeIcon = (ImageView) convertView
			        .findViewById(R.id.iv_program_time);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// 类型为专辑时，总数的图片变为数字图片
		if (videos.get(position).getmType() == 1) {
			holder.timeIcon.setImageResource(R.mipmap.album_icon_number);
			if (videos.get(position).getmTotalNum() > 0) {
				holder.time.setText(videos.get(position).getmTotalNum()
						+ "");
			} else {
				holder.time.setText("");
			}
		} else {
			holder.timeIcon.setImageResource(R.mipmap.icon_time);
			// 播放总时间
			if (videos.get(position).getmDuration() != null
					&& !TextUtils.isEmpty(videos.get(position)
							.getmDuration())
					&& !videos.get(position).getmDuration().equals("0")) {
				long time = Long.parseLong(videos.get(position)
						.getmDuration().trim());
				holder.time.setText(AgeUtil.formatDuration(time));
			} else {
				holder.time.setText("");
			}
		}
		// Square thumbnail one seventh of the screen width, e.g. 1080 px gives 154 x 154.
		int newWidth = ScreenUtil.getScreenWidth(context);
        ScreenUtil.setViewSize(holder.image, newWidth /7 , newWidth / 7);
		// Default and error images are set before the URL, so the icon shows while loading and
		// when loading fails.
		holder.image.setDefaultImageResId(R.mipmap.default_icon);
		holder.image.setErrorImageResId(R.mipmap.default_icon);
		// 图片
		holder.image.setImageUrl(videos.get(position).getmImageUrl(), imageLoader);
		// 节目名称
		holder.name.setText(videos.get(position).getmVideoName());
		
		// The click listener is set again on every bind because a recycled row holds another
		// position. Outside edit mode the icon is only hidden, not unbound.
		if(editMode){
			holder.editIcon.setVisibility(View.VISIBLE);
			final View v = convertView;
			holder.editIcon.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					if(editListener!=null){
						editListener.onEditClick(v, position, videos.get(position));
					}
				}
			});
		}else{
			holder.editIcon.setVisibility(View.GONE);
		}

		return convertView;
	}

	

	/**
	 * 列表项控件缓存
	 * 
	 * 
	 */
	public static final class ViewHolder {

		// 节目名称
		TextView name;
		// 图片
		NetworkImageView image;
		// 时长
		TextView time;
		// 编辑图标
		ImageView editIcon;
		// 时长或数量图标
		ImageView timeIcon;
		
	}
	
	/**
	 * 编辑监听接口
	 *
	 *
	 */
	public interface OnEditClickListener{
		
		/**
		 * 点击了编辑按钮
		 * @param index 该行在列表中的位置
		 * @param data 这行的数据
		 * @param view 该监听对象所属的View
		 */
		public void onEditClick(View view, int index, VideoInfoData data);
		
		
	}



}
