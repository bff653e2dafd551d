/*
 * Lists albums with a network thumbnail sized to one seventh of the screen width, the name, and
 * either an episode count or a duration depending on the type. In delete mode each row shows a
 * delete icon whose tap reports the row view, position and data to the listener. It also keeps a
 * static selection map that every instance shares and that each new adapter replaces.
 */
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
import com.belmenex.childrensapp.util.ScreenUtils;
import com.belmenex.childrensapp.util.TimeUtil;
import com.belmenex.childrensapp.imageloader.VolleyManager;

import java.util.HashMap;
import java.util.List;

/**
 * 默认的专辑列表适配器
 */
public class DefaultAlbumAdapter extends BaseAdapter {

	private Context mContext = null;
	private AlbumViewHolder viewHolder = null;
	private LayoutInflater inflater = null;	
	private ImageLoader mImageLoader = null;
	private List<VideoInfoData> videoInfoDatasList = null;
	private OnChannelItemClickListener mOnChannelItemClickListener = null;
	private ScreenUtils mUtils = null;
	private boolean isDelete = false;
    /**
     * Static: constructing any adapter replaces the map, so getIsSelected returns the map of the
     * adapter built most recently. Nothing in this class reads or writes its entries.
     */
    private  static   HashMap<Integer,Boolean> isSelected = null;
	public DefaultAlbumAdapter(Context context,
			List<VideoInfoData> videoInfoDatasList) {
		this.mContext = context;
		this.videoInfoDatasList = videoInfoDatasList;
		inflater = LayoutInflater.from(context);
		mImageLoader = VolleyManager.getInstance(context).getmImageLoaer();	
		mUtils = new ScreenUtils();
		
		isSelected = new HashMap<Integer, Boolean>();
	}
	
	public void setIsShowDelete(boolean isDelete) {
		// Does not notify; a refresh is needed before the icons change.
		this.isDelete = isDelete;
	}     
	
	
	public void setDatas(List<VideoInfoData> datas){
		// Does not notify the list either.
		this.videoInfoDatasList = datas;
	}
   
	
	@Override
	public int getCount() {
		// A null list throws here.
		return videoInfoDatasList.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns null, so getItemAtPosition on the owning list yields null; every item id is 0.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		
		if (convertView == null) {

			viewHolder = new AlbumViewHolder();
			convertView = inflater.inflate(
					R.layout.default_album_activity_item, null);
			viewHolder.ivImage = (NetworkImageView) convertView
					.findViewById(R.id.iv_default_album_image);
			viewHolder.tvProgramName = (TextView) convertView
					.findViewById(R.id.tv_program_name);
			viewHolder.tvTotalTime = (TextView) convertView
					.findViewById(R.id.tv_total_time);
			viewHolder.deleteImg = (ImageView) convertView.findViewById(R.id.img_edit);
			viewHolder.imgProgramTimeIcon = (ImageView)convertView.findViewById(R.id.iv_program_time);
			convertView.setTag(viewHolder);
			
			} else {
			viewHolder = (AlbumViewHolder) convertView.getTag();
		}
		
		//判断专辑类型，来选择性显示数字集或时间
		if(videoInfoDatasList.get(position).getmType() == 1){
			viewHolder.imgProgramTimeIcon.setImageResource(R.mipmap.album_icon_number);
			if(videoInfoDatasList.get(position).getmTotalNum() > 0){
				viewHolder.tvTotalTime.setText(""+videoInfoDatasList.get(position).getmTotalNum());
			}else{
				viewHolder.tvTotalTime.setText("");
			}
		}else{
			viewHolder.imgProgramTimeIcon.setImageResource(R.mipmap.icon_time);
			if(videoInfoDatasList.get(position).getmDuration() != null 
					&& !TextUtils.isEmpty(videoInfoDatasList.get(position).getmDuration()) 
					&& !videoInfoDatasList.get(position).getmDuration().equals("0")){
				long time = Long.parseLong(videoInfoDatasList.get(position).getmDuration().trim());
				String totalTime = TimeUtil.secondToTimeFormat(time);
				viewHolder.tvTotalTime.setText(totalTime);
			}else{
				viewHolder.tvTotalTime.setText("");
			}
		}

		int width = mUtils.getScreenWidth(mContext);
		// Integer division: a 1080 px wide screen gives a 154 by 154 image.
		mUtils.setImageSize(viewHolder.ivImage, width / 7, width / 7);
		// The default shows while loading, and the error image shows when the load fails.
		viewHolder.ivImage.setDefaultImageResId(R.mipmap.default_icon);
		viewHolder.ivImage.setErrorImageResId(R.mipmap.default_icon);
		viewHolder.ivImage.setImageUrl(
				videoInfoDatasList.get(position).getmImageUrl(), mImageLoader);
		viewHolder.tvProgramName.setText(videoInfoDatasList.get(position)
				.getmVideoName());
		// The final copy lets the click listener report the row view.
		final View finalConvertView = convertView; 
			
		// The listener is set only in delete mode; outside it, a recycled icon keeps its old
		// listener but is hidden.
		if (isDelete) {
			viewHolder.deleteImg.setVisibility(View.VISIBLE);
		
			viewHolder.deleteImg.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (mOnChannelItemClickListener != null) {
						mOnChannelItemClickListener.onItemSelect(finalConvertView, position, videoInfoDatasList.get(position));
					}
				}
			});
			
		}else{
			viewHolder.deleteImg.setVisibility(View.GONE);
		}
		
		return convertView;
	}
	
	public void setOnChannelItemClickListener(
			OnChannelItemClickListener listener) {
		mOnChannelItemClickListener = listener;
	}
	
    /**
     * 这里将checkbox的选中状态记录在hashmap中
     *
     */
    public static HashMap<Integer,Boolean> getIsSelected() {
        return isSelected;
    }

    /**
     * Replaces the map shared by every instance.
     */
    public static void setIsSelected(HashMap<Integer,Boolean> isSelected) {
    	DefaultAlbumAdapter.isSelected = isSelected;
    }
	public static class AlbumViewHolder {
		TextView tvProgramName = null; // 节目名称
		NetworkImageView ivImage = null; //专辑图片
		ImageView deleteImg = null; //删除
		TextView tvTotalTime = null; //总时间或总集数
		ImageView imgProgramTimeIcon = null; //icon时间或总集数,通过type判断显示的icon
		
	}

    public interface OnChannelItemClickListener {

		public void onItemSelect(View view, final int position, VideoInfoData data);
	}
	
}
