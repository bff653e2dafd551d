/*
 * Lists local audio items with an image, name, duration and a selection checkbox for editing.
 * Check states live in a static map from position to Boolean that is filled with false at
 * construction and can be read through getCheckStates. A checkbox click is passed to the listener
 * with the row view, position and item. The adapter does not write the map on click, so the
 * checked state shown on the next bind comes from whatever the map holds then.
 */
package com.belmenex.childrensapp.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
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
 * 本地音频adapter，编辑adapter
 * 
 * 
 */
public final class LocalAudioAdapter extends BaseAdapter {
	/**
	 * The map is static, so each new adapter replaces the map that all callers of getCheckStates
	 * see.
	 */
	private static  HashMap<Integer, Boolean> checkStates = null;
	private Context context = null;
	private ViewHolder holder = null;
	private LayoutInflater inflater = null;
	private ImageLoader imageLoader = null;
	private List<VideoInfoData> videos = null;
	public OnCheckListener listener = null;
    private ScreenUtil screenUtil = null;
	
	/**
	 * 初始化列表所需相关数据
	 * 
	 * @param mContext
	 * @param mVideos
	 */
	public LocalAudioAdapter(Context mContext, List<VideoInfoData> mVideos) {
		this.context = mContext;
		this.videos = mVideos;
		inflater = LayoutInflater.from(mContext);
		VolleyManager.getInstance(mContext);
		imageLoader = VolleyManager.newImageLoader();
		screenUtil = new ScreenUtil();
		checkStates = new HashMap<Integer, Boolean>();
		initCheckStates();
	}

	/**
	 * 列表选中框初始化
	 * 
	 */
	public void initCheckStates(){
		// This sets every index from 0 to size minus 1 to false, so calling it again clears all
		// selections. Keys at or beyond the current size are not removed.
		for(int i=0; i<videos.size(); i++){
			checkStates.put(i, false);
		}
	}

	@Override
	public  int getCount() {
		return videos.size();
	}

	@Override
	public Object getItem(int position) {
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
			convertView = inflater.inflate(R.layout.local_audio_item_layout,
					null);
			holder.image = (NetworkImageView) convertView
			        .findViewById(R.id.iv_default_album_image);
			holder.name = (TextView) convertView
			        .findViewById(R.id.tv_program_name);
			holder.time = (TextView) convertView
			        .findViewById(R.id.tv_total_time);
			holder.checkBox = (CheckBox) convertView
			        .findViewById(R.id.cb_selector);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		int newWidth = ScreenUtil.getScreenWidth(context);
        // The image is a square one seventh of the screen width, e.g. 1080 / 7 gives 154 pixels in
        // integer division.
        ScreenUtil.setViewSize(holder.image, newWidth /7 , newWidth / 7);
		// The default and error images are set before the URL, so the icon shows while the image
		// loads and if loading fails.
		holder.image.setDefaultImageResId(R.mipmap.default_icon);
		holder.image.setErrorImageResId(R.mipmap.default_icon);
		// 图片
		holder.image.setImageUrl(videos.get(position).getmImageUrl(), imageLoader);
		// 节目名称
		holder.name.setText(videos.get(position).getmVideoName());

		// 播放总时间
		if (videos.get(position).getmDuration() != null
				&& !TextUtils.isEmpty(videos.get(position).getmDuration())
				&& !videos.get(position).getmDuration().equals("0")) {
			long time = Long.parseLong(videos.get(position).getmDuration()
					.trim());
			holder.time.setText(AgeUtil.formatDuration(time));
		} else {
			holder.time.setText("");
		}
		// The row view is captured in a final local so the click handler can pass it on.
		final View v = convertView;
		holder.checkBox.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// The listener is called without a null check, so it must be set before any
				// checkbox is tapped.
				listener.onCheck(v, position, videos.get(position));
			}}
		);
		// The checked state is reapplied on every bind because a recycled row would otherwise keep
		// the previous row's check.
		holder.checkBox.setChecked(checkStates.get(position));
		return convertView;
	}
	
	/**
	 * Returns the shared map itself, so changes the caller makes show up on the next getView.
	 */
	public static  HashMap<Integer, Boolean> getCheckStates() {
		return checkStates;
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
		// 选择框
		public CheckBox checkBox;
		
	}
	
	/**
	 * Receives checkbox clicks with the row view, the position and the item at that position.
	 */
	public interface OnCheckListener{
		public void onCheck(View view, int index, VideoInfoData data);
	}
}
