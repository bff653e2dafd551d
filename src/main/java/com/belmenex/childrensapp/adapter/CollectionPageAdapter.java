/*
 * Builds one pull-to-refresh grid page per menu entry and serves those pages to a ViewPager,
 * filling each grid from the map entry keyed by the menu name. The constructor builds every page
 * at once through fillData. instantiateItem and destroyItem then only attach and detach those same
 * view objects. Grid item taps and the grid adapter's edit callback both go to one
 * OnChannelItemClickListener and share one timestamp, so they throttle each other. Pull-to-refresh
 * events are passed on together with the grid that fired them. setPrimaryItem records the page
 * that later serves as the view for delete callbacks.
 */
package com.belmenex.childrensapp.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import com.belmenex.childrensapp.R;
import com.belmenex.childrensapp.common.Constans;
import com.belmenex.childrensapp.datas.HomeMenuDatas;
import com.belmenex.childrensapp.datas.VideoInfoData;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 专辑收藏页适配器
 */
public class CollectionPageAdapter extends PagerAdapter implements Constans,
		AdapterView.OnItemClickListener, VideoGridAdapter.VideoClickListener {

	/**
	 * 防止快速点击增加item点击时间间隔
	 */
	private static final int ITEM_CLICK_TRAVEL_TIME = 400;

	private Context mContext = null;
	/**
	 * 视图集合
	 */
	private List<PullToRefreshGridView> mViews = null;
	/**
	 * 适配器集合
	 */
	private List<VideoGridAdapter> mAdapterList = null;
	/**
	 * 当前主视图
	 */
	private View mCurrentView = null;
	/**
	 * type的监听
	 * */
	private OnChannelItemClickListener mOnChannelItemClickListener = null;
	/**
	 * 快速点击时间
	 */
	private long mLastClictTime = 0;
	/**
	 * type的集合
	 * */
	private List<HomeMenuDatas> mMenuDataList = null;
	/**
	 * 数据集合
	 */
	private Map<String, List<VideoInfoData>> mPageMap = null;
	/**
	 * Receives refresh events from whichever page grid fired them; while null, refreshes are
	 * dropped.
	 */
	private OnRefreshListener mOnRefreshListener = null;

	/**
	 * 下拉刷新监听
	 */
	public interface OnRefreshListener {
		public void OnRefresh(PullToRefreshBase<GridView> value);
	}

	/**
	 * 栏目单项目点击监听接口
	 * 
	 */
	public interface OnChannelItemClickListener {
		public void onChannelItemClick(View view, VideoInfoData data,
				final int position);

		/**
		 * Fired through onEditClick; view is the page last made primary, not the tapped cell.
		 */
		public void onDeleteItemClick(View view, final int position,
				VideoInfoData data);
	}

	/**
	 * 
	 * @param ctx
	 *            上下文
	 * @param menuDataList
	 *            菜单数据类型
	 * @param pageMap
	 *            页数据
	 */
	public CollectionPageAdapter(Context ctx,
			List<HomeMenuDatas> menuDataList,
			Map<String, List<VideoInfoData>> pageMap) {
		mContext = ctx;
		mMenuDataList = menuDataList;
		mPageMap = pageMap;
		// fillData reads mMenuDataList and mPageMap, so both must be assigned before this call; a
		// null menu list throws here.
		fillData();
	}

	/**
	 * 获取主视图
	 * 
	 * @return
	 */
	public View getPrimaryView() {
		// Null until the ViewPager first calls setPrimaryItem.
		return mCurrentView;
	}

	/**
	 * 获取当前适配器
	 * 
	 * @param position
	 * @return
	 */
	public VideoGridAdapter getCurrentAdapter(int position) {
		// Position is not range-checked: an empty list gives null, but an index past the last page
		// throws.
		return mAdapterList != null && mAdapterList.size() > 0 ? mAdapterList.get(position) : null;
	}
	
	/**
	 * Compares the name with localized string resources: story gives 2, cyclopedia 1, cartoon 4,
	 * while song or any unmatched name keeps the default 3.
	 */
	private int getProgramType(String typeName){
		int typeNum = 3;
		if (!mContext.getResources().getString(R.string.song).equals(typeName)) {
			 if (mContext.getResources().getString(R.string.story).equals(typeName)) {
				typeNum = 2;
			}
			 else if (mContext.getResources().getString(R.string.cyclopedia).equals(typeName)) {
				typeNum = 1;
			}
			else if (mContext.getResources().getString(R.string.cartoon).equals(typeName)) {
				typeNum = 4;
			}
		}
		return typeNum;
	}

	/**
	 * 填充数据
	 */
	private void fillData() {

		mViews = new ArrayList<PullToRefreshGridView>();

		mAdapterList = new ArrayList<VideoGridAdapter>();

		for (int i = 0; i < mMenuDataList.size(); i++) {
			// The menu name serves both for the type and as the map key; a name absent from the
			// map hands the grid adapter null data.
			int programType = getProgramType(mMenuDataList.get(i).getmName());
			VideoGridAdapter adapter = new VideoGridAdapter(
					mContext, mPageMap.get(mMenuDataList.get(i).getmName()), programType);

			final PullToRefreshGridView pullToRefreshGridView = new PullToRefreshGridView(
					mContext);
			// Pulling is disabled at creation, so the refresh listener below has an effect only if
			// a caller changes the mode.
			pullToRefreshGridView.setMode(PullToRefreshBase.Mode.DISABLED);
			pullToRefreshGridView.setScrollingWhileRefreshingEnabled(true);
			pullToRefreshGridView.getRefreshableView().setNumColumns(3);
			pullToRefreshGridView.getRefreshableView().setHorizontalSpacing(15);
			pullToRefreshGridView.getRefreshableView().setVerticalSpacing(20);
			pullToRefreshGridView.getRefreshableView().setVerticalScrollBarEnabled(
					false);
			// The tag holds the page index.
			pullToRefreshGridView.setTag(i);
			pullToRefreshGridView.setAdapter(adapter);
			// Routes the grid adapter's edit taps to onEditClick.
			adapter.listener = this;
			pullToRefreshGridView.setOnItemClickListener(this);
			mViews.add(pullToRefreshGridView);
			mAdapterList.add(adapter);

			// 刷新监听
			pullToRefreshGridView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<GridView>() {

				@Override
				public void onRefresh(
						PullToRefreshBase<GridView> refreshView) {
					if (mOnRefreshListener != null) {
						// Passes the outer final grid, which is the same page whose pull fired
						// this event.
						mOnRefreshListener.OnRefresh(pullToRefreshGridView);
					}
				}
			});

		}

	}

	@Override
	public int getCount() {
		// Fixed at construction; later changes to the menu list are not reflected.
		return mViews.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// Each page view is its own key, because instantiateItem returns the view itself.
		return view == object;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// Only detaches the view; it stays in mViews and is re-added later with its adapter and
		// scroll state intact.
		container.removeView(mViews.get(position));
	}

	@Override
	public int getItemPosition(Object object) {
		// Makes every notifyDataSetChanged rebuild all pages.
		return POSITION_NONE;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View view = mViews.get(position);
		container.addView(view);
		return view;
	}

	@Override
	public void setPrimaryItem(ViewGroup container, int position, Object object) {
		super.setPrimaryItem(container, position, object);
		mCurrentView = (View) object;
	}

	/**
	 * GridView item点击事件
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		if (mOnChannelItemClickListener != null) {
			// Example: a tap at 1000 ms fires and is stored, one at 1300 ms (300 apart) is
			// dropped, and one at 1450 ms (450 > 400) fires. Only taps that fire update the
			// timestamp.
			long now = System.currentTimeMillis();
			if (now - mLastClictTime > ITEM_CLICK_TRAVEL_TIME) {
				mOnChannelItemClickListener.onChannelItemClick(view,
						(VideoInfoData) parent.getItemAtPosition(position),
						position);
				mLastClictTime = now;
			}
		}
	}

	public void setOnChannelItemClickListener(
			OnChannelItemClickListener listener) {
		mOnChannelItemClickListener = listener;
	}

	@Override
	public void onEditClick(int position, VideoInfoData data) {
		if (mOnChannelItemClickListener != null) {
			long now = System.currentTimeMillis();
			// Shares mLastClictTime with onItemClick, so an edit within 400 ms of a grid tap is
			// ignored.
			if (now - mLastClictTime > ITEM_CLICK_TRAVEL_TIME) {
				mOnChannelItemClickListener.onDeleteItemClick(mCurrentView,
						position, data);
				mLastClictTime = now;
			}
		}
	}

	// 设置刷新监听
	public void setOnRefreshListener(OnRefreshListener listener) {
		mOnRefreshListener = listener;
	}

}
