/*
 * Right-edge popup that lists a series as a grid, nine items to a column, with up to four columns.
 * Its column count and window width grow with the number of items. The constructor sizes and fills
 * the grid. An item tap must pass a network check and a debounce; it then marks that item as
 * current in the adapter and reports it through OnSeriesListClickListener.
 * notifySeriesListGridView can also be called from outside to move the highlight without a tap.
 */
package com.belmenex.childrensapp.uistytle;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.GridView;
import android.widget.PopupWindow;

import com.belmenex.childrensapp.R;
import com.belmenex.childrensapp.adapter.SeriesGridViewAdapter;
import com.belmenex.childrensapp.common.Constans;
import com.belmenex.childrensapp.datas.SeriesList;
import com.belmenex.childrensapp.util.DensityUtil;
import com.belmenex.childrensapp.util.NetworkUtil;

import java.util.List;

/**
 * 专辑列表
 */
@SuppressWarnings("deprecation")
public class SeriesListPopUpWindow extends PopupWindow implements Constans, OnItemClickListener{
	
	/**
	 * Minimum gap in milliseconds between two accepted item taps.
	 */
	private static final int CLICK_TIME	= 400;
	
	private View convertView				= null;
	private Context mContext				= null;
	private GridView mGridView				= null;
	private OnSeriesListClickListener mOnSeriesListClickListener	= null;
	private List<SeriesList> mSeriesList				= null;
	private SeriesGridViewAdapter mAdapter				= null;
	private View mParentView							= null;
	/**
	 * Starts as a size in dp and is converted to pixels once, in the constructor.
	 */
	private int itemWidth						= 80;
	/**
	 * Zero lets the first tap through, since the current time is far more than 400 ms past it.
	 */
	private long mLastClictTime							= 0l;
	
	/**
	 * 回调接口
	 */
	public interface OnSeriesListClickListener {
		public void onSeriesListClick(View view, final int position,  SeriesList seriesList);
	}
	
	/***
	 * 构造函数
	 * 
	 * @param context
	 * @param parentView
	 * @param data
	 */
	public SeriesListPopUpWindow(Context context, View parentView, List<SeriesList> data) {
		this.mContext		= context;
		this.mSeriesList	= data;
		this.mParentView	= parentView;
		convertView = ((LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.series_window_layout, null);
		setContentView(convertView);
		
		itemWidth = DensityUtil.dp2px(mContext, itemWidth);
		//设置宽度
		if (data.size() <= 9) {
			setWidth(itemWidth);
		} else if (data.size() <= 18 && data.size() >= 10) {
			setWidth(itemWidth * 2);
		} else if (data.size() <= 27 && data.size() >= 19) {
			setWidth(itemWidth * 3);
		} else {
			setWidth(itemWidth * 4);
		}
		
		//设置高度
		setHeight(LayoutParams.MATCH_PARENT);
		setFocusable(true);
		setOutsideTouchable(true);
		setBackgroundDrawable(new BitmapDrawable()); 
		mGridView = (GridView) convertView.findViewById(R.id.series_gridview);
		
		//根据个数设置列数
		if (data.size() <= 9) {
			mGridView.setNumColumns(1);
		} else if (data.size() <= 18 && data.size() >= 10) {
			mGridView.setNumColumns(2);
		} else if (data.size() <= 27 && data.size() >= 19) {
			mGridView.setNumColumns(3);
		} else {
			mGridView.setNumColumns(4);
		}
		mAdapter	= new SeriesGridViewAdapter(mContext, data, 1);
		mGridView.setAdapter(mAdapter);
		mGridView.setOnItemClickListener(this);
	}
	
	
	
	/**
	 * notify
	 * 
	 */
	public void notifySeriesListGridView(final int position) {
		if (mAdapter != null) {
			mAdapter.setCurrentPosition(position);
			mAdapter.notifyDataSetChanged();
		}
	}
	
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Taps are dropped silently when there is no network, and also when they come within
		// CLICK_TIME of the last accepted tap. Only accepted taps update mLastClictTime.
		if (NetworkUtil.checkNetState(mContext)) {
			long time = System.currentTimeMillis();
			long refreshTime = time - mLastClictTime;
			if (refreshTime > CLICK_TIME) {
				mLastClictTime = time;
				// The highlight moves before the listener runs, so the grid already shows the new
				// position when the caller reacts.
				notifySeriesListGridView(position);
				if (mOnSeriesListClickListener != null) {
					mOnSeriesListClickListener.onSeriesListClick(view, position, mSeriesList.get(position));
				}
			}
		}
	}

	/**
	 * show
	 * 
	 */
	
	public void showSeriesPopupWindow() {
		if (!this.isShowing()) {
			// Anchored to the right side of the parent view's window with no offset, which fits
			// the full-height, column-sized window set up in the constructor.
			showAtLocation(mParentView,Gravity.RIGHT, 0, 0);
		}
	}
	
	
	/**
	 * dismiss
	 * 
	 */
	public void dismissSeriesPopupWindow() {
		if (isShowing()) {
			dismiss();
		}
	}
	
	
	public void setOnSeriesListClickListener(
			OnSeriesListClickListener onSeriesListClickListener) {
		this.mOnSeriesListClickListener = onSeriesListClickListener;
	}
	
}
