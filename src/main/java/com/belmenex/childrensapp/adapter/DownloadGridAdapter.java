/*
 * Binds downloaded albums into grid cells through the base class's bindView, showing a thumbnail,
 * name, play count, an edit icon in edit mode and a round download progress bar. Progress comes
 * from the size of the file on disk compared with the item's expected program size, falling back
 * to the stored download record when the item carries no size. refreshProgress and setItemProgress
 * update a visible cell's bar directly, without rebinding, by finding the item's position in the
 * same list the adapter was built with. Pause taps and edit taps are passed to the registered
 * OnItemActionListener.
 */
package com.belmenex.childrensapp.adapter;

import android.content.Context;
import android.net.Uri;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.belmenex.childrensapp.R;
import com.belmenex.childrensapp.common.PathConstants;
import com.belmenex.childrensapp.common.ViewHolder;
import com.belmenex.childrensapp.datas.VideoInfoData;
import com.belmenex.childrensapp.db.DownloadDb;
import com.belmenex.childrensapp.imageloader.VolleyManager;
import com.belmenex.childrensapp.uistytle.RoundProgressBar;
import com.belmenex.childrensapp.util.FileUtils;
import com.belmenex.childrensapp.util.ScreenUtil;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.AbstractDraweeController;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.List;

/**
 * 已下载专辑显示界面adapter
 * 
 * 
 */
public final class DownloadGridAdapter extends BaseDataAdapter implements PathConstants {
	private GridView gridView = null;
	private Context context = null;
	private RoundProgressBar progressBar = null;
	private ImageView editIcon = null;
	public boolean editMode = false;
	private ImageLoader imageLoader = null;
	private ScreenUtil screenUtil = null;
	private List<VideoInfoData> videos = null;
	/**
	 * 按钮监听
	 */
	public OnItemActionListener itemListener = null;

	private DownloadDb dbHelper = null;
	/**
	 * 初始化列表所需相关数据
	 * 
	 * @param grid
	 * @param mContext
	 * @param mVideos
	 * @param isEdit
	 */
	public DownloadGridAdapter(GridView grid, Context mContext,
			List<VideoInfoData> mVideos, boolean isEdit) {
		super(mContext, mVideos, R.layout.download_grid_item);
		gridView = grid;
		this.context = mContext;
		editMode = isEdit;
		this.videos = mVideos;
		VolleyManager.getInstance(mContext);
		imageLoader = VolleyManager.newImageLoader();
		screenUtil = new ScreenUtil();

		// The download table is chosen from the first item's media type only: 1 selects the audio
		// table and any other value the video table. A null or empty list leaves dbHelper null, so
		// the stored-size fallback in bindView is skipped.
		if(mVideos != null && mVideos.size() > 0 ){
			if(mVideos.get(0).getmMediaType() == 1){
				dbHelper = new DownloadDb(this.context, "AudioDownloads");
			}else {
				dbHelper = new DownloadDb(this.context, "VideoDownloads");
			}
		}
	}

	@Override
	public void bindView(ViewHolder holder, Object obj, final int position) {

		final VideoInfoData data = (VideoInfoData) obj;

		int screenWidth = ScreenUtil.getScreenWidth(context);
		FrameLayout rl = (FrameLayout) holder.findView(R.id.layout_download);
		rl.setVisibility(View.VISIBLE);
		progressBar = (RoundProgressBar) holder
				.findView(R.id.roundProgressBar);

		SimpleDraweeView image = (SimpleDraweeView) holder
				.findView(R.id.list_img);
		if (data.getmImageUrl() != null) {
			AbstractDraweeController imgController = Fresco
					.newDraweeControllerBuilder()
					.setUri(Uri.parse(data.getmImageUrl()))
					.setTapToRetryEnabled(false)
					.setOldController(image.getController()).build();
			image.setController(imgController);
		} else {
			image.setController(null);
		}
		image.setTag(position);
		TextView textView = (TextView) holder.findView(R.id.name_textView);
		textView.setText(data.getmVideoName());
		TextView numView = (TextView) holder.findView(R.id.txt_listener);
		int count = data.getmPlayCount();
		// 收听次数
		if (count > 99999) {
			double tempCount = (double) count / 10000;
			String str = String.format("%.2f", tempCount);
			numView.setText(str + context.getResources().getString(R.string.play_count));
		} else {
			numView.setText(String.valueOf(count));
		}
		// The thumbnail is a square one fifth of the screen width, e.g. 216 by 216 on a
		// 1080-pixel-wide screen.
		ScreenUtil.setViewSize(image, screenWidth / 5, screenWidth / 5);

		editIcon = (ImageView) holder.findView(R.id.img_edit);
		if (editMode) {
			editIcon.setVisibility(View.VISIBLE);
			editIcon.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {

					if (itemListener != null) {
						itemListener.onEditClicked(data, position);
					}
				}
			});
		} else {
			editIcon.setVisibility(View.GONE);
		}

		progressBar.setPause(data.ismIsPause());

		progressBar.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				if (itemListener != null) {
					// The item's flag is not changed here; the listener gets the opposite of the
					// current state and is left to update the item.
					itemListener.onPauseToggled(!data.ismIsPause(), data);
				}
			}
		});

		if (data.getmFilePath() != null) {
			fileSize = FileUtils.getPathSize(data.getmFilePath());
		} else {
			fileSize = 0l;
		}

		// A file of 0 or 1 bytes, or no file path at all, counts as not started, so the bar is
		// shown at 0.
		if (fileSize <= 1) {
			progressBar.setVisibility(View.VISIBLE);
			progressBar.setProgress(0);
		} else {
			// Finished items hide the bar whatever the file size is.
			if (data.getmIsFinish() == 1) {
				progressBar.setVisibility(View.GONE);
			} else {
				if (data.getmProgramSize() > 0) {
					if (fileSize >= data.getmProgramSize()) {
						progressBar.setVisibility(View.GONE);
					} else {
						progressBar.setVisibility(View.VISIBLE);
						// The percentage is computed in long arithmetic before narrowing, e.g.
						// 2,500,000 of 10,000,000 bytes gives 25.
						int p = (int) (fileSize * 100 / data.getmProgramSize());
						progressBar.setProgress(p);
					}
				} else {
					// When the item has no size, the stored record with the same video id supplies
					// it. If there is no record, or its size is 0, the bar's visibility and
					// progress are left as they already were.
					if (dbHelper != null) {
						VideoInfoData d = dbHelper.queryByVideoId(data.getmVideoId());
						long size = d != null ? d.getmProgramSize() : 0;
						if (size > 0) {
							if (fileSize >= size) {
								progressBar.setVisibility(View.GONE);
							} else {
								progressBar.setVisibility(View.VISIBLE);
								int p = (int) (fileSize * 100 / size);
								progressBar.setProgress(p);
							}
						}
					}
				}
			}
		}
	}
	private Long fileSize = 0l;

	/**
	 * 更新专辑的下载进度
	 * 
	 * @param itemInfo
	 *            需要更新的项的下载专辑信息
	 */
	public void refreshProgress(final VideoInfoData itemInfo) {

		// An id that is not found gives -1, which is below any first visible position, so this
		// returns early like any off-screen item. The child index is the position minus the first
		// visible position, because the grid only holds views for visible rows.
		int pos = findPositionById(itemInfo.getmVideoId());
		if (pos < gridView.getFirstVisiblePosition()
				|| pos > gridView.getLastVisiblePosition()) {
			return;
		}
		View view = gridView.getChildAt(pos
				- gridView.getFirstVisiblePosition());
		RoundProgressBar bar = (RoundProgressBar) view
				.findViewById(R.id.roundProgressBar);
		// A progress update marks the bar as not paused.
		bar.setPause(false);
		long fileSize = FileUtils.getPathSizeSafe(itemInfo.getmFilePath());
		// A program size of 0 shows 0 instead of dividing by zero.
		if (itemInfo.getmProgramSize() != 0) {
			bar.setProgress((int) (fileSize * 100 / itemInfo.getmProgramSize()));
		} else {
			bar.setProgress(0);
		}
	}

	/**
	 * 设置item的进度条显示
	 * 
	 * @param itemInfo
	 * @param p
	 */
	public void setItemProgress(VideoInfoData itemInfo, int p) {

		// Uses the same visible-range check and child lookup as refreshProgress, but sets the
		// caller's percentage without reading the file.
		int pos = findPositionById(itemInfo.getmVideoId());
		if (pos < gridView.getFirstVisiblePosition()
				|| pos > gridView.getLastVisiblePosition()) {
			return;
		}
		View view = gridView.getChildAt(pos
				- gridView.getFirstVisiblePosition());
		RoundProgressBar bar = (RoundProgressBar) view
				.findViewById(R.id.roundProgressBar);
		bar.setProgress(p);
	}

	public interface OnItemActionListener {

		public void onPauseToggled(boolean isPause, VideoInfoData itemInfo);

		public void onEditClicked(VideoInfoData itemInfo, int position);
	}

	/**
	 * A linear search that returns the first index whose video id matches, or -1 when none does.
	 */
	private int findPositionById(int vId) {

		for (int ix = 0; ix < videos.size(); ix++) {
			if (videos.get(ix).getmVideoId() == vId) {
				return ix;
			}
		}

		return -1;
	}
}
