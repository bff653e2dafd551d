/*
 * Bottom-anchored popup that lets the user mark series entries for download in a grid and hand
 * them to a caller. The constructor inflates the layout, binds the grid to an adapter over the
 * given list and wires three touch targets. Tapping a grid item toggles that entry's download
 * flag, the dismiss image closes the window, and the download text passes the whole list to the
 * registered OnDownLoadClickListener. The same list object is held here and given to the adapter,
 * so a toggle changes what the adapter draws once it is notified. refreshAndShowWindow swaps in a
 * new list for both.
 */
package com.belmenex.childrensapp.uistytle;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.belmenex.childrensapp.R;
import com.belmenex.childrensapp.adapter.SeriesDownloadGridViewAdapter;
import com.belmenex.childrensapp.common.Constans;
import com.belmenex.childrensapp.datas.SeriesDownloadData;
import com.belmenex.childrensapp.tools.ChildToast;

import java.util.List;

/**
 * 故事下载列表
 */

@SuppressWarnings("deprecation")
public class SeriesListDownloadPopWindow extends PopupWindow implements Constans, OnClickListener {
	
	private View convertView				= null;
	private Context mContext				= null;
	private GridView mGridView				= null;
	private SeriesDownloadGridViewAdapter mAdapter	= null;
	private ImageView mDismissImg			= null;
	private List<SeriesDownloadData> mDownloadSeriesList	= null;
	private TextView mStartDownloadTextView					= null;
	/**
	 * Stays null until setOnDownLoadClickListener is called; download taps made before that do
	 * nothing.
	 */
	private OnDownLoadClickListener mOnDownLoadClickListener	= null;
	private View mParentView									= null;
	private ChildToast mChildToast								= null;
	
	
	/**
	 * 故事下载列表点击回调接口
	 */
	public interface OnDownLoadClickListener {
		/**
		 * Receives every entry, marked or not, so the receiver has to read each entry's download
		 * flag to find the chosen ones.
		 */
		public void OnDownLoadClick(View view, List<SeriesDownloadData> seriesDownloadDataList);
	}
	
	/**
	 * 构造函数
	 * 
	 * @param context
	 */
	
	public SeriesListDownloadPopWindow(Context context, View parentView, List<SeriesDownloadData> data) {
		mContext	= context;
		this.mParentView	= parentView;
		mDownloadSeriesList	= data;
		mChildToast			= new ChildToast(context);
		convertView		= ((LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.series_download_window_layout, null);
		setContentView(convertView);
		setWidth(LayoutParams.MATCH_PARENT);
		setHeight(LayoutParams.WRAP_CONTENT);
		setFocusable(true);
		setOutsideTouchable(true);
        setAnimationStyle(R.style.enterBottom);
        ColorDrawable dw = new ColorDrawable(0x00000000);
        // PopupWindow needs a background drawable for outside touches and the back key to dismiss
        // it on older platforms; a fully transparent one meets that without painting anything.
        setBackgroundDrawable(dw);
		mGridView	= (GridView) convertView.findViewById(R.id.series_gridview);
		mStartDownloadTextView	= (TextView) convertView.findViewById(R.id.download_textview);
		mDismissImg				= (ImageView) convertView.findViewById(R.id.img_dismiss);
		mAdapter	= new SeriesDownloadGridViewAdapter(mContext, data);
		mGridView.setAdapter(mAdapter);
		mDismissImg.setOnClickListener(this);
		mGridView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				SeriesDownloadData seriesDownloadData	= mDownloadSeriesList.get(position);
				// Entries already stored in the database cannot be toggled and show a toast
				// instead. Otherwise the flag flips, so tapping the same item twice leaves it
				// unmarked.
				if (!seriesDownloadData.ismIsExistDb()) {
					mDownloadSeriesList.get(position).setmIsDownLoad(!seriesDownloadData.ismIsDownLoad());
					// The adapter is given the same list again and notified so that the grid
					// redraws the changed selection.
					mAdapter.setData(mDownloadSeriesList);
					mAdapter.notifyDataSetChanged();
				} else {
					mChildToast.ShowToast(mContext.getResources().getString(R.string.download_exist));
				}
				
			}
		});
		
		// Sends the current list, including every toggle made since the window was built or last
		// refreshed.
		mStartDownloadTextView.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View view) {
				if (mOnDownLoadClickListener != null) {
					mOnDownLoadClickListener.OnDownLoadClick(view, mDownloadSeriesList);
				}
			}
		});
	}

	/**
	 * Only the dismiss image registers this listener, so any click that arrives here closes the
	 * window.
	 */
	@Override
	public void onClick(View view) {
		dismissWindow();
	}

	/**
	 * 设置点击事件
	 * 
	 * @param onDownLoadClickListener
	 */
	public void setOnDownLoadClickListener(
			OnDownLoadClickListener onDownLoadClickListener) {
		this.mOnDownLoadClickListener = onDownLoadClickListener;
	}

	
	/**
	 * 显示弹出窗口
	 * 
	 */
	public void showPopupWindow() {
		// The guard keeps an already visible window from being shown a second time.
		if (!this.isShowing()) {
			showAtLocation(mParentView,Gravity.BOTTOM, 0,0);
		}
	}
	
	
	/*****
	 * 刷新显示popwindow
	 * @param data
	 */
	public void refreshAndShowWindow(List<SeriesDownloadData> data) {
		// The list is replaced in both branches. The window is also shown at the bottom of the
		// parent view only when it was hidden.
		if (!this.isShowing()) {
			mDownloadSeriesList	= data;
			mAdapter.setData(data);
			mAdapter.notifyDataSetChanged();
			showAtLocation(mParentView,Gravity.BOTTOM, 0,0);
		} else {
			mDownloadSeriesList	= data;
			mAdapter.setData(data);
			mAdapter.notifyDataSetChanged();
		}
	}
	
	/***
	 * 隐藏窗口
	 * 
	 */
	public void dismissWindow() {
		if (isShowing()) {
			dismiss();
		}
	}

	
}
