/*
 * Bottom popup listing audio episodes in a pull-to-refresh grid. The constructor inflates the
 * layout, sizes the window, and wires the grid and AudioPlayListAdapter back to this class. This
 * class forwards item clicks, the adapter's download and add button clicks, and refresh gestures
 * to one OnAudioListClickListener. Item clicks read mSeriesList, so the list must stay in step
 * with the adapter's data; notityAudioListByLoadData replaces both together.
 */
package com.belmenex.childrensapp.uistytle;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.PopupWindow;

import com.belmenex.childrensapp.R;
import com.belmenex.childrensapp.adapter.AudioPlayListAdapter;
import com.belmenex.childrensapp.datas.VideoInfoData;
import com.belmenex.childrensapp.util.ScreenUtils;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;

import java.util.List;

public class AudioPlayListWindow   extends   PopupWindow implements AdapterView.OnItemClickListener,AudioPlayListAdapter.OnAudioListClickListener,PullToRefreshBase.OnRefreshListener{
	private static final int                     CLICK_TIME           =                   400;
	private       View                           convertView          =                   null;
	private       Context                        mContext             =                   null;
	private       PullToRefreshGridView          mRefreshGridView     =                   null;
	private       OnAudioListClickListener       mOnAudioListClickListener =              null;
	private       List<VideoInfoData>            mSeriesList          =                   null;
	private       AudioPlayListAdapter           mAdapter             =                   null;
	private       View                           mParentView          =                   null;  
	/**
	 * Time of the last accepted item click; starting at 0 lets the first click through.
	 */
	private       long                           mLastClictTime       =                   0L;
	public AudioPlayListWindow(Context context,View the_ParentView,List<VideoInfoData> seriesList,int _currentPosition){
		mContext     =                         context;
		mSeriesList  =                         seriesList;
		mParentView  =                         the_ParentView;
		LayoutInflater mInflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		convertView              = mInflater.inflate(R.layout.audio_play_list_window_layout, null);
		setContentView(convertView);
		// 设置弹出窗体的宽
		setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		// 设置弹出窗体的高
		setHeight((int)((float)ScreenUtils.getScreenHight(mContext)/2));
		// 设置弹出窗体可点击
		setFocusable(true);
		setOutsideTouchable(true);
		// A background together with outside touch lets touches outside the window dismiss it.
		setBackgroundDrawable(new BitmapDrawable());	
		// 设置弹出窗体动画效果
		setAnimationStyle(R.style.enterBottom);
		mRefreshGridView = (PullToRefreshGridView)convertView.findViewById(R.id.audio_list_refresh_gridview);
		mAdapter         = new AudioPlayListAdapter(mContext,seriesList);
		// Marks the current position in the adapter before the grid is shown.
		mAdapter.setCurrentPosition(_currentPosition);
		mRefreshGridView.setAdapter(mAdapter);
		mRefreshGridView.setOnRefreshListener(this);
		mRefreshGridView.setOnItemClickListener(this);
		mAdapter.setOnAudioListClickListener(this);
	}
	/**
	 * Passes the download flag for one position to the adapter and redraws the grid.
	 */
	public void        IsAddDownlaod(int pos,boolean is){
		mAdapter.isAddDownload(pos,is);
		mAdapter.notifyDataSetChanged();
	}
	/**
	 * Only disables pulling; passing true leaves the current mode unchanged.
	 */
	public void        isPullToRefresh(boolean is){
		if(mRefreshGridView !=  null){
			if(!is){
				mRefreshGridView.setMode(PullToRefreshBase.Mode.DISABLED);
			}		
		}
	}
	/**
	 * Redraws every row so the adapter's current state is shown, whatever position is passed.
	 */
	public void        notifyAudioListByPosition(int _position){
		if(mAdapter  != null){
			mAdapter.notifyDataSetChanged();
		}
	}
	public void        notityAudioListByLoadData(List<VideoInfoData> loadDataList,int position){
		if(mAdapter  != null){
			// Replaces the list read by onItemClick, then hands the new data and position to the
			// adapter.
			mSeriesList = loadDataList;
			mAdapter.setData(loadDataList,position);
			mAdapter.notifyDataSetChanged();
		}
	}
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// 防止连续快速点击
		long   currentTime = System.currentTimeMillis();
		// Ignores clicks within 400 ms of the last accepted one. If a click is accepted at 1000
		// ms, a click at 1300 ms is dropped because 300 is not above 400, and one at 1401 ms goes
		// through.
		if(currentTime - mLastClictTime > CLICK_TIME) {
			mLastClictTime = currentTime;
			notifyAudioListByPosition(position);
			if(mOnAudioListClickListener != null){
				// The item passed on is looked up in mSeriesList by its grid position.
				mOnAudioListClickListener.OnAudioListItemClick(view, position, mSeriesList.get(position));
			}
		}
	}
	public  void  showAudioListWindow(){
		// Shows the window anchored to the bottom of the parent view's window, only if it is not
		// already showing.
		if(!isShowing()){
			showAtLocation(mParentView,Gravity.BOTTOM,0,0);
		}
	}
	public void  dismissAudioListWindow(){
		// Dismisses only when showing, so repeated calls do nothing.
		if(isShowing()){
			dismiss();
		}
	}
	public void setOnAudioListClickListener(OnAudioListClickListener onAudioListClickListener){
		mOnAudioListClickListener =   onAudioListClickListener;
	}
	@Override
	public void onDownloadClick(View view, int position,VideoInfoData _videoInfoData) {
		if(mOnAudioListClickListener  != null ){
			mOnAudioListClickListener.OnAudioDownloadClick(view, position, _videoInfoData);
		}
	}
	@Override
	public void onAddClick(View view, int position,
			VideoInfoData _videoInfoData) {
		if(mOnAudioListClickListener  != null ){
			mOnAudioListClickListener.OnAudioAddClick(view, position, _videoInfoData);
		}
	}
	public interface OnAudioListClickListener {
		/**
		 * 音频列表窗体中的下载按钮点击
		 * @param the_View
		 * @param position
		 * @param _videoInfoData
		 */
		public void OnAudioDownloadClick(View the_View,int position,VideoInfoData _videoInfoData);
		/**
		 * 点击列表中具体某一个ITEM
		 * @param the_View
		 * @param position
		 * @param _videoInfoData
		 */
		public void OnAudioListItemClick(View the_View,int position,VideoInfoData _videoInfoData);
		/**
		 * 列表中的添加按钮点击
		 * @param the_View
		 * @param position
		 * @param _videoInfoData
		 */
		public void OnAudioAddClick(View the_View,int position,VideoInfoData _videoInfoData);
		/**
		 * 下拉刷新以及上拉加载更多
		 * @param gridview
		 */
		public void OnRefreshGridView(PullToRefreshGridView gridview);
	}
	@Override
	public void onRefresh(PullToRefreshBase refreshView) {
		// Refreshing is left to the listener, which receives the grid.
		if(mOnAudioListClickListener != null){
			mOnAudioListClickListener.OnRefreshGridView(mRefreshGridView);
		}
	}

}
