/*
 * Shows all series volumes in a full-width popup grid that slides in from the bottom, highlights
 * the tapped volume and reports its position through SeriesSelectListener. The constructor
 * inflates and configures the popup, then wires up the grid and the close area. Item taps pass a
 * network check and a 400 ms debounce before selectItem updates the adapter and the listener is
 * called. Callers show the popup themselves using anchorView and close it with hide().
 */
package com.belmenex.childrensapp.uistytle;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.belmenex.childrensapp.R;
import com.belmenex.childrensapp.adapter.SeriesGridViewAdapter;
import com.belmenex.childrensapp.common.PathConstants;
import com.belmenex.childrensapp.datas.SeriesList;
import com.belmenex.childrensapp.tools.ChildToast;
import com.belmenex.childrensapp.util.NetworkUtils;

import java.util.List;

public final class SeriesAllWindow extends PopupWindow implements
		View.OnClickListener, PathConstants {

	/** 主体UI */
	private View contentView = null;

	/** 维护一个上下文环境对象，外界传入，方便在内部调用和弹窗中的显示相关的一些数据作用 */
	private Context context = null;

	/** 目录分册的总数据体 */
	private List<SeriesList> seriesList = null;

	/** 定义一个锚点UI */
	public View anchorView = null;

	/** 创建toast对象 */
	private ChildToast toast = null;

	/** 目录分册容器 */
	private GridView gridView = null;
	private SeriesGridViewAdapter adapter = null;

	/** 关闭图标 */
	private ImageView dismissImage = null;
	/** 关闭背景区域 */
	private RelativeLayout dismissLayout = null;

	public SeriesAllWindow(Context context, View anchorView,
			List<SeriesList> list) {
		this.context = context;
		this.anchorView = anchorView;
		this.seriesList = list;

		toast = new ChildToast(context);

		/** 初始化整个View组件 */
		LayoutInflater inflater = (LayoutInflater) this.context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		contentView = inflater.inflate(R.layout.series_all_window_layout, null);
		this.setContentView(contentView);

		this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);

		// Being focusable lets the back key reach the popup; with outside touches on and the
		// transparent background drawable set below, taps outside the popup close it.
		this.setFocusable(true);
		this.setOutsideTouchable(true);
		this.setAnimationStyle(R.style.enterBottom);
		this.setBackgroundDrawable(new ColorDrawable(0x00000000));

		gridView = (GridView) contentView.findViewById(R.id.series_gridview);
		dismissImage = (ImageView) contentView.findViewById(R.id.img_dismiss);
		dismissLayout = (RelativeLayout) contentView
				.findViewById(R.id.layout_dismiss);

		adapter = new SeriesGridViewAdapter(context, this.seriesList, 0);
		gridView.setAdapter(adapter);

		/** 关闭事件设置 */
		dismissLayout.setOnClickListener(this);

		/** 事件的设置 */
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(final AdapterView<?> parent, View view,
					final int position, long id) {

				// Taps made while offline are dropped with no highlight change, no callback and no
				// update to lastClickTime.
				if (!NetworkUtils.isNetworkConnected(SeriesAllWindow.this.context)) {
					return;
				}

				/** 400毫秒内的重复点击不处理 */
				long clickTime = System.currentTimeMillis();
				// lastClickTime starts at 0, so the first tap always passes, and ignored taps do
				// not move it. For example, after a tap accepted at 1000 ms, one at 1300 is
				// dropped and one at 1450 is accepted.
				if (clickTime - lastClickTime > 400) {
					lastClickTime = clickTime;

					selectItem(position);
					if (null != listener) {
						seriesList.get(position);
						listener.selectItem(position);
					}
				}
			}
		});
	}

	/** 上次点击时间 */
	private long lastClickTime = 0;

	/** 外界监听器 */
	public SeriesSelectListener listener = null;

	/** 选中目录 */
	public void selectItem(int position) {
		// Writing selectedIndex and notifying the adapter redraws the grid so the previous
		// highlight clears; callers can also use this to preselect a volume.
		if (null != adapter) {
			adapter.selectedIndex = position;
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * 
	 * <分册被选中时的回调>
	 */
	public interface SeriesSelectListener {
		/**
		 * 告诉外界被选中的分册位置
		 * 
		 * @param position
		 */
		public void selectItem(int position);
	}

	@Override
	public void onClick(View v) {

		// Only the close area is registered with this listener, so any click reaching this method
		// closes the popup.
		hide();
	}

	/**
	 * 隐藏View
	 */
	public void hide() {
		if (this.isShowing()) {
			dismiss();
		}
	}

}
