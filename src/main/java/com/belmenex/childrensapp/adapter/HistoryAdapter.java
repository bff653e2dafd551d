/*
 * Shows play-history thumbnails, at most four, each as a square image of the size given to the
 * constructor. getView reuses recycled rows through a tag holder and gives each row a Fresco
 * controller. URLs containing Chinese characters are encoded before parsing, and items without a
 * URL get a fixed URI. setVideos swaps the list and triggers a redraw.
 */
package com.belmenex.childrensapp.adapter;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.android.volley.toolbox.ImageLoader;
import com.belmenex.childrensapp.R;
import com.belmenex.childrensapp.datas.VideoInfoData;
import com.belmenex.childrensapp.imageloader.VolleyManager;
import com.belmenex.childrensapp.util.CommonUtils;
import com.belmenex.childrensapp.util.ScreenUtil;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.AbstractDraweeController;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.List;

/**
 * 历史播放adapter
 * 
 * 
 */
public final class HistoryAdapter extends BaseAdapter {
	private Context context = null;
	private ScreenUtil screenUtil = null;
	private int screenWidth = 0;
	private List<VideoInfoData> videos = null;
	private ImageLoader imageLoader = null;
	private LayoutInflater inflater = null;
	private HistoryHolder holder = null;
	private int layoutId;
	private int imageSize = 0;

	/**
	 * 初始化列表所需相关数据
	 * 
	 * @param context
	 * @param imgSize
	 * @param hisVideos
	 */
	public HistoryAdapter(Context context, int imgSize, List<VideoInfoData> hisVideos) {

		this.videos = hisVideos;
		this.context = context;
		layoutId = R.layout.history_layout;
		this.imageSize = imgSize;
		screenUtil = new ScreenUtil();

		screenWidth = ScreenUtil.getScreenWidth(context);
		VolleyManager.getInstance(context);

		imageLoader = VolleyManager.newImageLoader();

		inflater = LayoutInflater.from(context);
	}

	public void setVideos(List<VideoInfoData> hisVideos) {
		this.videos = hisVideos;
		// Notifying makes the list view call getCount and getView again against the new list.
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		if (videos == null) {
			return 0;
		} else {
			// The count is capped at four, so a history of 10 items shows only the first 4, and
			// positions past 3 are never requested.
			return videos.size() > 4 ? 4 : videos.size();
		}
	}

	@Override
	public Object getItem(int position) {

		return videos.get(position);
	}

	@Override
	public long getItemId(int position) {

		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// A new row gets its holder stored as the view's tag, so a recycled row gets it back
		// without repeating findViewById.
		if (convertView == null) {
			holder = new HistoryHolder();

			convertView = inflater.inflate(layoutId, null);

			holder.image = (SimpleDraweeView) convertView
					.findViewById(R.id.img_history);

			convertView.setTag(holder);
		} else {
			holder = (HistoryHolder) convertView.getTag();
		}

		if (videos.get(position).getmImageUrl() != null) {
			String url = videos.get(position).getmImageUrl();
			// Only URLs that contain Chinese characters are encoded; all others are parsed as they
			// are.
			if(CommonUtils.containsChinese(url)){
				url = CommonUtils.encodeUrl(url);
			}
			// Passing the old controller lets Fresco reuse the recycled view's controller when it
			// builds the new one.
			AbstractDraweeController imgController = Fresco
					.newDraweeControllerBuilder()
					.setUri(Uri.parse(url))
					.setTapToRetryEnabled(false)
					.setOldController(holder.image.getController()).build();
			holder.image.setController(imgController);
		} else {
			// Items with no image URL still get a controller, built with this fixed URI in place
			// of one from the item.
			AbstractDraweeController imgController = Fresco
					.newDraweeControllerBuilder()
					.setUri(Uri.parse("http://123/pic.png"))
					.setTapToRetryEnabled(false)
					.setOldController(holder.image.getController()).build();
			holder.image.setController(imgController);
		}
		// The size comes from the constructor's imgSize, not from the screen width.
		ScreenUtil.setViewSize(holder.image, imageSize, imageSize);
		return convertView;
	}

	private final class HistoryHolder {
		SimpleDraweeView image;
	}
}
