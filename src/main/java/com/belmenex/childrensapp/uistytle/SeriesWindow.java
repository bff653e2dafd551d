/*
 * Shows series volumes in a side popup whose grid grows from one to four columns with the number
 * of volumes, highlights the tapped volume and reports its position through SeriesIndexListener.
 * The class is its own grid click listener. Taps pass a network check and a 400 ms debounce before
 * selectItem marks the adapter and the listener is called.
 */
package com.belmenex.childrensapp.uistytle;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.PopupWindow;

import com.belmenex.childrensapp.R;
import com.belmenex.childrensapp.adapter.SeriesGridViewAdapter;
import com.belmenex.childrensapp.common.PathConstants;
import com.belmenex.childrensapp.datas.SeriesList;
import com.belmenex.childrensapp.util.DensityUtil;
import com.belmenex.childrensapp.util.NetworkUtils;

import java.util.List;

public final class SeriesWindow extends PopupWindow implements
		AdapterView.OnItemClickListener, PathConstants {

	/** 主体UI */
	private View contentView = null;

	/** 维护一个上下文环境对象，外界传入，方便在内部调用和弹窗中的显示相关的一些数据作用 */
	private Context context = null;

	/** 目录分册容器 */
	private GridView gridView = null;

	/** 传入的单个分册的数据体 */
	private List<SeriesList> seriesList = null;
	private SeriesGridViewAdapter adapter = null;

	/** 定义一个锚点UI */
	public View anchorView = null;

	/** 弹窗每列的宽度 */
	private int itemWidth = 80;

	public SeriesWindow(Context context, View anchorView,
			List<SeriesList> list) {
		this.context = context;
		this.seriesList = list;
		this.anchorView = anchorView;

		/** 初始化整个View组件 */
		LayoutInflater inflater = (LayoutInflater) this.context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		contentView = inflater.inflate(R.layout.series_window_layout, null);
		this.setContentView(contentView);

		// itemWidth starts as 80 dp and is converted to pixels here, once; the popup widths below
		// are multiples of this pixel value.
		itemWidth = DensityUtil.dpToPx(this.context, itemWidth);

		/** 计算宽度 */
		if (seriesList.size() <= 9) {
			this.setWidth(itemWidth);
		} else if (seriesList.size() > 9 && seriesList.size() <= 18) {
			this.setWidth(itemWidth * 2);
		} else if (seriesList.size() > 18 && seriesList.size() <= 27) {
			this.setWidth(itemWidth * 3);
		} else {
			this.setWidth(itemWidth * 4);
		}

		this.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);

		this.setFocusable(true);
		this.setOutsideTouchable(true);
		this.setBackgroundDrawable(new BitmapDrawable());

		gridView = (GridView) contentView.findViewById(R.id.series_gridview);
		// These thresholds must match the width thresholds above so the column count fits the
		// popup width.
		if (seriesList.size() <= 9) {
			gridView.setNumColumns(1);
		} else if (seriesList.size() > 9 && seriesList.size() <= 18) {
			gridView.setNumColumns(2);
		} else if (seriesList.size() > 18 && seriesList.size() <= 27) {
			gridView.setNumColumns(3);
		} else {
			gridView.setNumColumns(4);
		}

		adapter = new SeriesGridViewAdapter(this.context, this.seriesList, 1);
		gridView.setAdapter(adapter);

		/** 选中监听器的添加 */
		gridView.setOnItemClickListener(this);
	}

	/** 选中目录摊上Item */
	public void selectItem(int position) {
		if (null != adapter) {
			adapter.selectedIndex = position;
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * 
	 * <每一个分册的点击事件>
	 */
	public interface SeriesIndexListener {
		/**
		 * 告诉外界被选中的分册位置
		 * 
		 * @param position
		 */
		public void onSeriesIndexSelected(int position);
	}

	/** 上次点击时间 */
	private long lastClickTime = 0;

	/** 外界监听器 */
	public SeriesIndexListener listener = null;

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

		if (!NetworkUtils.isNetworkConnected(context)) {
			return;
		}

		/** 400毫秒内的重复点击不处理 */
		long clickTime = System.currentTimeMillis();
		// Taps within 400 ms of the last accepted tap are ignored. Offline taps return before this
		// check, so they neither select anything nor reset the timer.
		if (clickTime - lastClickTime > 400) {
			lastClickTime = clickTime;

			selectItem(position);
			if (null != listener) {
				seriesList.get(position);
				listener.onSeriesIndexSelected(position);
			}
		}

	}
}
