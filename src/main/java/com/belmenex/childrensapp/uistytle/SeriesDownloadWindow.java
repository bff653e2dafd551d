/*
 * Lets the user mark series volumes for download in a bottom popup grid, and hands the whole list
 * to SeriesDownloadListener when the download button is tapped. Tapping a volume flips its
 * download flag in place, unless the volume is already stored in the database, in which case a
 * toast is shown instead. updateData swaps in a new list and opens the popup if it is closed; the
 * close icon dismisses it. The item objects are shared with the adapter and the caller, so flag
 * changes are visible to all of them.
 */
package com.belmenex.childrensapp.uistytle;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.belmenex.childrensapp.R;
import com.belmenex.childrensapp.adapter.SeriesDownloadAdapter;
import com.belmenex.childrensapp.common.PathConstants;
import com.belmenex.childrensapp.datas.SeriesDownloadData;
import com.belmenex.childrensapp.tools.ChildToast;

import java.util.List;

public final class SeriesDownloadWindow extends PopupWindow implements
		View.OnClickListener, PathConstants {

	/** 主体UI */
	private View contentView = null; // Main View

	/** 维护一个上下文环境对象，外界传入，方便在内部调用和弹窗中的显示相关的一些数据作用 */
	private Context context = null; // Outer Object

	/** 目录分册容器 */
	private GridView gridView = null; // Seriesgrid
	private SeriesDownloadAdapter adapter = null; // Gridview adapter

	/** 关闭图标 */
	private ImageView dismissImage = null; // the control to dismiss
	/** 目录分册的总数据体 */
	private List<SeriesDownloadData> downloads = null; // DownloadData object

	/** 下载抉择 */
	private TextView downloadButton = null;

	/** 外界监听器 */
	public SeriesDownloadListener listener = null; // Outer listener

	/** 定义一个锚点UI */
	public View anchorView = null; // Anchor view

	private ChildToast toast = null; // toast

	public SeriesDownloadWindow(Context context, View anchorView,
			List<SeriesDownloadData> list) {
		this.context = context;
		this.anchorView = anchorView;
		this.downloads = list;

		toast = new ChildToast(context);

		/** 初始化整个View组件 */
		LayoutInflater inflater = (LayoutInflater) this.context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		contentView = inflater.inflate(R.layout.series_download_window_layout,
				null);
		this.setContentView(contentView);

		this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);

		this.setFocusable(true);
		this.setOutsideTouchable(true);
		this.setAnimationStyle(R.style.enterBottom);
		this.setBackgroundDrawable(new ColorDrawable(0x00000000));

		gridView = (GridView) contentView.findViewById(R.id.series_gridview);
		downloadButton = (TextView) contentView
				.findViewById(R.id.download_textview);
		dismissImage = (ImageView) contentView.findViewById(R.id.img_dismiss);

		adapter = new SeriesDownloadAdapter(this.context, this.downloads);
		gridView.setAdapter(adapter);

		/** 关闭事件设置 */
		dismissImage.setOnClickListener(this);

		/** 选中(设置状态) */
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				// The item is read from the current downloads field, so after updateData taps act
				// on the newest list; position comes from the adapter, which is bound to that same
				// list.
				SeriesDownloadData mSeriesDownloadData = downloads
						.get(position);
				if (!mSeriesDownloadData.ismIsExistDb()) {
					// Toggle example: a volume whose flag is false becomes true on the first tap
					// and false again on the second. Reassigning adapter.items and notifying
					// redraws the grid with the new state.
					mSeriesDownloadData.setmIsDownLoad(!mSeriesDownloadData
							.ismIsDownLoad());

					adapter.items = downloads;
					adapter.notifyDataSetChanged();

				} else {
					toast.show(SeriesDownloadWindow.this.context.getResources()
							.getString(R.string.download_exist));
				}
			}
		});

		/** 下载抉择 */
		downloadButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (null != listener) {
					// The listener receives the full list, checked and unchecked items alike, and
					// must read each item's download flag itself; if no listener is set, the tap
					// does nothing.
					listener.onDownloadClick(downloads);
				}
			}
		});

	}

	@Override
	public void onClick(View v) {

		/** 隐藏View */
		hide();
	}

	/** 更新数据，未显示时显示View */
	public void updateData(List<SeriesDownloadData> lists) {
		// Both branches replace the list and refresh the adapter. Only a closed popup is also
		// shown at the bottom of the anchor's window, so calling this while the popup is open just
		// refreshes the grid.
		if (!this.isShowing()) {

			downloads = lists;
			this.adapter.items = downloads;
			adapter.notifyDataSetChanged();
			this.showAtLocation(anchorView, Gravity.BOTTOM, 0, 0);
		} else {
			downloads = lists;
			this.adapter.items = downloads;
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * 隐藏View
	 */
	public void hide() {
		if (this.isShowing()) {
			dismiss();
		}
	}

	/**
	 * <点击下载时的回调>
	 */
	public interface SeriesDownloadListener {
		public void onDownloadClick(List<SeriesDownloadData> items);
	}

}
