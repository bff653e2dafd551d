/*
 * Shows a two-level audio list in a popup anchored to the bottom of the parent, half the screen
 * high. The group level is a pull-to-refresh grid, and the child level is a second grid inside a
 * layout shown over it. Tapping a group whose type is 1 opens the child layout with a loading hint
 * and an emptied child adapter, then asks the listener to load it; the host fills it later through
 * notifyChildList or notityAudioChildDataList. Other taps, download and add buttons, and
 * pull-to-refresh are forwarded to the one OnAudioListClickListener. Group item, child item and
 * both download clicks share a single last-click time, so a click on any of them within 250 ms of
 * an accepted one is dropped.
 */
package com.belmenex.childrensapp.uistytle;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belmenex.childrensapp.R;
import com.belmenex.childrensapp.adapter.AudioChildListAdapter;
import com.belmenex.childrensapp.adapter.AudioGroupListAdapter;
import com.belmenex.childrensapp.datas.VideoInfoData;
import com.belmenex.childrensapp.util.ScreenUtils;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;

import java.util.ArrayList;
import java.util.List;

/**
 * 音频播放界面，列表的弹出框
 */
public class AudioPlayerListWindow extends PopupWindow implements
				PullToRefreshBase.OnRefreshListener, AudioGroupListAdapter.OnAudioGroupListClickListener,
				AudioChildListAdapter.OnAudioChildListClickListener, View.OnClickListener {

	/**
	 * 存储转化后的view对象
	 */
	private View convertView = null;

	private Context mContext = null;

	/**
	 * 大分类的列表
	 */
	private List<VideoInfoData> mGroupVideoList = null;
	
	/**
	 * 子目录的列表
	 */
	private List<VideoInfoData> mChildVideoList = null;

	/**
	 * 父控件的view对象
	 */
	private View mParentView = null;

	/**
	 * 大分类的列表
	 */
	private PullToRefreshGridView mGroupPullToRefreshView = null;

	/**
	 * 大分类列表的适配器
	 */
	private AudioGroupListAdapter mAudioGroupListAdapter = null;
	
	/**
	 * 子目录的列表
	 */
	private PullToRefreshGridView mChildPullToRefreshView = null;

	/**
	 * 子目录列表的适配器
	 */
	private AudioChildListAdapter mAudioChildListAdapter = null;

	/**
	 * 列表item的监听
	 */
	private OnAudioListClickListener mOnAudioListClickListener = null;
	
	/**
	 * 二级列表的布局
	 */
	private RelativeLayout mChildLayout = null;
	
	/**
	 * 返回按钮
	 */
	private ImageView mChildBackImage = null;
	
	/**
	 * 加载的提示
	 */
	private TextView mLoadingText = null;
	
	/**
	 * 目录的标题
	 */
	private TextView mChildTitleText = null;
	
	/**
	 * 上一次点击的时间
	 */
	private long mLastClictTime = 0l;
	
	/**
	 * 点击时间间隔
	 */
	private static final int CLICK_TIME = 250;

	/**
	 * The lists are kept in fields and handed to the two adapters. groupPosition marks the current
	 * group before the grid gets its adapter. The child adapter starts with childList and no
	 * current position.
	 */
	public AudioPlayerListWindow(Context context, View parent, List<VideoInfoData> groupList,
					List<VideoInfoData> childList, int groupPosition) {
		mContext = context;
		mParentView = parent;
		mGroupVideoList = groupList;
		mChildVideoList = childList;
		LayoutInflater inflater = (LayoutInflater) mContext
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// 转化获得view对象
		convertView = inflater.inflate(R.layout.audio_player_list_window_layout,
						null);
		setContentView(convertView);
		// 设置部件在界面中的宽度
		setWidth(LayoutParams.MATCH_PARENT);
		// 设置部件的高度为屏幕的1/2
		setHeight(ScreenUtils.getScreenHight(mContext) / 2);
		// Focusable, outside-touchable and a background drawable are set together so that the back
		// key or a tap outside closes the window; on older Android versions a PopupWindow without
		// a background drawable is not dismissed by outside taps.
		setFocusable(true);
		setOutsideTouchable(true);
		// set bgcolor of popwindow
		this.setBackgroundDrawable(new BitmapDrawable());
		setAnimationStyle(R.style.enterBottom);
		mChildLayout = (RelativeLayout) convertView.findViewById(R.id.child_layout);
		mChildTitleText = (TextView) convertView.findViewById(R.id.child_title);
		mLoadingText = (TextView) convertView.findViewById(R.id.child_load_text);
		// The hint starts as "loading" because the child layout is first opened while its data is
		// still being fetched.
		mLoadingText.setText(mContext.getResources().getString(R.string.loading));
		mChildBackImage = (ImageView) convertView.findViewById(R.id.child_back_iamge);
		// The back image only hides the child layout, returning to the group grid; the window
		// stays open.
		mChildBackImage.setOnClickListener(this);
		mGroupPullToRefreshView = (PullToRefreshGridView) convertView
						.findViewById(R.id.audio_group_list_refresh_gridview);
		mAudioGroupListAdapter = new AudioGroupListAdapter(context,mGroupVideoList);
		mAudioGroupListAdapter.setCurrentPosition(groupPosition);
		mGroupPullToRefreshView.setAdapter(mAudioGroupListAdapter);
		mAudioGroupListAdapter.setOnAudioGroupListClickListener(this);
		// 设置gridview
		mGroupPullToRefreshView.setOnItemClickListener(groupItemClickListener);
		// 下拉刷新的监听
		mGroupPullToRefreshView.setOnRefreshListener(this);

		// The child grid gets an item listener but no refresh listener here, so pulling it calls
		// back nothing in this class.
		mChildPullToRefreshView = (PullToRefreshGridView) convertView
				.findViewById(R.id.audio_child_list_refresh_gridview);
		mAudioChildListAdapter = new AudioChildListAdapter(context,mChildVideoList);
		mChildPullToRefreshView.setAdapter(mAudioChildListAdapter);
		mAudioChildListAdapter.setOnAudioChildListClickListener(this);
		// 设置gridview
		mChildPullToRefreshView.setOnItemClickListener(childItemClickListener);
	}

	/**
	 * 
	 * 判断是否设置能下拉刷新当isFresh为true时可以，为false则没有
	 * 
	 * @param isFresh
	 */
	public void isPullToRefresh(boolean isFresh) {
		// This only ever disables refreshing; passing true does not restore a mode that was
		// disabled earlier.
		if (null != mGroupPullToRefreshView && !isFresh) {
			mGroupPullToRefreshView.setMode(PullToRefreshBase.Mode.DISABLED);
		}
	}
	
	/**
	 * 
	 * 获取下拉刷新的gridview
	 * 
	 * @return
	 */
	public PullToRefreshGridView getGroupPullToRefreshView() {
		return mGroupPullToRefreshView;
	}

	/**
	 * 
	 * 显示弹框
	 */
	public void showAudioListWindow() {
		// 显示窗口
		if (!isShowing()) {
			// The window is placed at the bottom of the parent's window; calling this while it is
			// showing does nothing.
			showAtLocation(mParentView, Gravity.BOTTOM, 0, 0);
		}
	}
	
	/**
	 * 判断二级列表是否显示
	 * @return
	 */
	public boolean childIsShow(){
		// View.isShown is true only if the layout and all its ancestors are visible and attached,
		// so this returns false while the popup is dismissed, even if the layout is still VISIBLE.
		return mChildLayout.isShown();
	}
	
	/**
	 * 隐藏二级目录
	 */
	public void hideChildLayout(){
		mChildLayout.setVisibility(View.GONE);
	}
	
	/**
	 * 
	 * 主要是用来修改当前的position的状态
	 */
	public void notityAudioGroupDataListByPosition(int position){
		if (null != mAudioGroupListAdapter) {
			mAudioGroupListAdapter.setCurrentPosition(position);
			mAudioGroupListAdapter.notifyDataSetChanged();
			// The group grid is scrolled so that the newly current group is in view.
			mGroupPullToRefreshView.getRefreshableView().setSelection(position);
		}
	}

	/**
	 * 
	 * 根据下载的状态来更新列表的每个item的下载状态和标记当前item的位置
	 */
	public void notityAudioGroupDataList(List<VideoInfoData> list, int position) {
		if (null != mAudioGroupListAdapter) {
			// The field is replaced along with the adapter data, because groupItemClickListener
			// looks items up in mGroupVideoList by position.
			mGroupVideoList = list;
			mAudioGroupListAdapter.setData(list,position);
			mAudioGroupListAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * 
	 * 根据下载的状态来更新列表的每个item的下载状态和标记当前item的位置
	 */
	public void notityAudioChildDataList(List<VideoInfoData> list, int position) {
		// A null or empty list shows the "no data" hint. A non-empty list hides the hint and
		// resets its text to "loading" for the next time the child level opens.
		if (null != list && list.size() != 0) {
			mLoadingText.setVisibility(View.GONE);
			mLoadingText.setText(mContext.getResources().getString(R.string.loading));
		}else{
			mLoadingText.setVisibility(View.VISIBLE);
			mLoadingText.setText(mContext.getResources().getString(R.string.no_data));
		}
		if (null != mAudioChildListAdapter) {
			// mChildVideoList must stay in step with the adapter so that childItemClickListener
			// hands over the same item the user tapped.
			mChildVideoList = list;
			mAudioChildListAdapter.setData(list,position);
			mAudioChildListAdapter.notifyDataSetChanged();
			mChildPullToRefreshView.getRefreshableView().setSelection(position);
		}
	}

	/**
	 * 根据组信息和列表数据，展示二级列表
	 * @param childDataList
	 * @param groupData
	 * @param childPosition
	 */
	public void notifyChildList(List<VideoInfoData> childDataList, VideoInfoData groupData, int childPosition) {
		// A null groupData leaves the title set when the child level was opened.
		if (null != groupData) {
			mChildTitleText.setText(groupData.getmVideoName());
		}
		notityAudioChildDataList(childDataList, childPosition);
	}
	
	/**
	 * 根据下载id来更新当前显示的列表（二级或父列表）item的状态
	 * @param downloadId
	 */
	public void notifyGroupAndChildDownloadById(int downloadId) {
		// The download id goes to whichever level is visible: the child adapter while the child
		// layout is shown, the group adapter otherwise.
		if (mChildLayout.isShown()) {
			if (null != mAudioChildListAdapter) {
				mAudioChildListAdapter.setDownloadId(downloadId);
				mAudioChildListAdapter.notifyDataSetChanged();
			}
		}else{
			if (null != mAudioGroupListAdapter) {
				mAudioGroupListAdapter.setDownloadId(downloadId);
				mAudioGroupListAdapter.notifyDataSetChanged();
			}
		}
	}

	/**
	 * 
	 * 设置影藏播放列表的弹出框
	 */
	public void dismissAudioListWindow() {
		if (isShowing()) {
			this.dismiss();
		}
	}

	/**
	 * 下拉刷新的监听事件
	 * 
	 * @param refreshView
	 */
	@Override
	public void onRefresh(PullToRefreshBase refreshView) {
		// The group grid is always reported, whatever view started the refresh; without a listener
		// the refresh gets no callback.
		if (null != mOnAudioListClickListener) {
			mOnAudioListClickListener.OnGroupRefreshView(mGroupPullToRefreshView);
		}
	}
	
	/**
	 * 
	 * 父列表的监听
	 */
	private AdapterView.OnItemClickListener groupItemClickListener = new AdapterView.OnItemClickListener() {

		/**
		 * item点击事件回调
		 * 
		 * @param parent
		 *            The AdapterView where the click happened.
		 * @param view
		 *            The view within the AdapterView that was clicked (this
		 *            will be a view provided by the adapter)
		 * @param position
		 *            The position of the view in the adapter.
		 * @param id
		 *            The row id of the item that was clicked.
		 */
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// Only accepted clicks move mLastClictTime. For example, a click at 1000 ms is
			// accepted; one at 1200 ms (200 ms later, not over 250) is dropped; one at 1300 ms is
			// accepted.
			long currentTime = System.currentTimeMillis();
			if (currentTime - mLastClictTime > CLICK_TIME) {
				mLastClictTime = currentTime;
				// The item is read from mGroupVideoList at the grid position, so the list must
				// match what the adapter shows.
				VideoInfoData videoData = mGroupVideoList.get(position);
				// Type 1 entries open the child level; every other type is forwarded as a plain
				// item click.
				if (videoData.getmType() == 1) {
					// If the child layout is already showing, the tap does nothing, but it still
					// counts as the last accepted click.
					if (!mChildLayout.isShown()) {
						mChildLayout.setVisibility(View.VISIBLE);
						mLoadingText.setVisibility(View.VISIBLE);
						mLoadingText.setText(mContext.getResources().getString(R.string.loading));
						mChildTitleText.setText(videoData.getmVideoName());
						if (null != mAudioChildListAdapter) {
							// Clearing the list makes child clicks before the new data arrives
							// pass null instead of an item from the previous group.
							mChildVideoList = null;
							// An empty list with position -1 shows no rows and marks none as
							// current until notifyChildList supplies data.
							mAudioChildListAdapter.setData(new ArrayList<VideoInfoData>(), -1);
							mAudioChildListAdapter.notifyDataSetChanged();
						}
						if (null != mOnAudioListClickListener) {
							mOnAudioListClickListener.onAudioGroupExpandClick(view, position, videoData);
						}
					}
				}else{
					if (null != mOnAudioListClickListener) {
						mOnAudioListClickListener.OnAudioGroupListItemClick(view, position, videoData);
					}
				}
			}
		}
	};
	
	private AdapterView.OnItemClickListener childItemClickListener = new AdapterView.OnItemClickListener() {

		/**
		 * item点击事件回调
		 * 
		 * @param parent
		 *            The AdapterView where the click happened.
		 * @param view
		 *            The view within the AdapterView that was clicked (this
		 *            will be a view provided by the adapter)
		 * @param position
		 *            The position of the view in the adapter.
		 * @param id
		 *            The row id of the item that was clicked.
		 */
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			long currentTime = System.currentTimeMillis();
			if (currentTime - mLastClictTime > CLICK_TIME) {
				mLastClictTime = currentTime;
				if (null != mOnAudioListClickListener) {
					VideoInfoData videoInfoData = null;
					// The bounds check passes null to the listener when the child list has been
					// cleared or is shorter than the tapped position.
					if (null != mChildVideoList && mChildVideoList.size() > position) {
						videoInfoData = mChildVideoList.get(position);
					}
					mOnAudioListClickListener.OnAudioChildListItemClick(view, position, videoInfoData);
				}
			}
		}
	};
	
	/**
	 * 父列表的下载点击事件
	 */
	@Override
	public void onGroupDownloadClick(View view, int position, VideoInfoData videoData) {
		// Download clicks share the same debounce time as item clicks in both grids.
		long currentTime = System.currentTimeMillis();
		if (currentTime - mLastClictTime > CLICK_TIME) {
			mLastClictTime = currentTime;
			if (null != mOnAudioListClickListener) {
				mOnAudioListClickListener.OnAudioGroupDownloadClick(view, position, videoData);
			}
		}
	}

	/**
	 * Add clicks skip the debounce and are forwarded on every tap.
	 */
	@Override
	public void onGroupAddClick(View view, int position, VideoInfoData videoData) {
		if (null != mOnAudioListClickListener) {
			mOnAudioListClickListener.OnAudioGroupAddClick(view, position, videoData);
		}
	}

	/**
	 * This opens the child level the same way as tapping a type 1 group item, but it does not
	 * check the type or apply the debounce.
	 */
	@Override
	public void onExpandClick(View view, int position, VideoInfoData videoData) {
		if (!mChildLayout.isShown()) {
			mChildLayout.setVisibility(View.VISIBLE);
			mLoadingText.setVisibility(View.VISIBLE);
			mLoadingText.setText(mContext.getResources().getString(R.string.loading));
			mChildTitleText.setText(videoData.getmVideoName());
			if (null != mAudioChildListAdapter) {
				mChildVideoList = null;
				mAudioChildListAdapter.setData(new ArrayList<VideoInfoData>(), -1);
				mAudioChildListAdapter.notifyDataSetChanged();
			}
			if (null != mOnAudioListClickListener) {
				mOnAudioListClickListener.onAudioGroupExpandClick(view, position,videoData);
			}
		}		
	}
	
	@Override
	public void onChildDownloadClick(View view, int position, VideoInfoData videoData) {
		long currentTime = System.currentTimeMillis();
		if (currentTime - mLastClictTime > CLICK_TIME) {
			mLastClictTime = currentTime;
			if (null != mOnAudioListClickListener) {
				mOnAudioListClickListener.OnAudioChildDownloadClick(view, position, videoData);
			}
		}
	}

	@Override
	public void onChildAddClick(View view, int position, VideoInfoData videoData) {
		if (null != mOnAudioListClickListener) {
			mOnAudioListClickListener.OnAudioChildAddClick(view, position, videoData);
		}		
	}

	@Override
	public void onClick(View v) {
		// Only the back image registers this listener, so there is one case.
		switch (v.getId()) {
			case R.id.child_back_iamge:
				mChildLayout.setVisibility(View.GONE);
				break;
		}		
	}
	
	/**
	 * 
	 * @param mOnAudioListClickListener
	 */
	public void setOnAudioListClickListener(OnAudioListClickListener mOnAudioListClickListener) {
		// Every forwarding method checks the listener for null, so events are dropped while none
		// is set.
		this.mOnAudioListClickListener = mOnAudioListClickListener;
	}
	
	/**
	 * audio列表的接口对象
	 *
	 */
	public interface OnAudioListClickListener {
		
		/**
		 * 
		 * 刷新
		 */
		public void OnGroupRefreshView(PullToRefreshGridView mPullToRefreshView);
		
		/**
		 * 刷新
		 */
		public void OnChildRefreshView(PullToRefreshGridView mPullToRefreshView);
		
		/**
		 * 点击
		 */
		public void OnAudioGroupListItemClick(View parent, int position, VideoInfoData videoInfo);
		
		/**
		 * 点击
		 */
		public void OnAudioGroupDownloadClick(View parent, int position, VideoInfoData videoInfo);
		
		/**
		 * 点击
		 */
		public void onAudioGroupExpandClick(View parent, int position, VideoInfoData videoInfo);
		
		/**
		 * 点击
		 */
		public void OnAudioGroupAddClick(View parent, int position, VideoInfoData videoInfo);
		
		/**
		 * 点击
		 */
		public void OnAudioChildListItemClick(View parent, int position, VideoInfoData videoInfo);
		
		/**
		 * 点击
		 */
		public void OnAudioChildDownloadClick(View parent, int position, VideoInfoData videoInfo);
		
		/**
		 * 点击
		 */
		public void OnAudioChildAddClick(View parent, int position, VideoInfoData videoInfo);
	}
}
