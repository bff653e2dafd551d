/*
 * Shows a half-screen list of albums with an episode panel layered over it, and passes the user's
 * choices to an AudioListListener. Tapping an album whose type is 1 opens childLayout, clears the
 * episode grid, shows the loading text and calls onChildShow. The caller is then expected to
 * supply the episodes through updateChildList. Any other album goes straight to onGroupItemClick.
 * Both grid item clicks and the two adapter "download" callbacks share lastClickTime, so any two
 * of them within 250 ms count as one tap.
 */
package com.belmenex.childrensapp.uistytle;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belmenex.childrensapp.R;
import com.belmenex.childrensapp.adapter.VideoGroupAdapter;
import com.belmenex.childrensapp.adapter.VideoInfoAdapter;
import com.belmenex.childrensapp.datas.VideoInfoData;
import com.belmenex.childrensapp.util.ScreenUtil;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;

import java.util.ArrayList;
import java.util.List;

/**
 * 音频播放器节目列表PopupWindow
 */
public final class AudioPlayerListPopup extends PopupWindow implements
		View.OnClickListener, VideoInfoAdapter.OnVideoActionListener,
		com.belmenex.childrensapp.adapter.VideoGroupAdapter.OnVideoGroupListener,
		PullToRefreshBase.OnRefreshListener<GridView> {
	/*
	 * contentView 弹出View
	 */
	private View contentView = null;
	/*
	 * context 上下文
	 */
	private Context context = null;
	/*
	 * groupVideoList 专辑列表
	 */
	private List<VideoInfoData> groupVideoList = null;
	/*
	 * childVideoList 子集列表
	 */
	private List<VideoInfoData> childVideoList = null;
	/*
	 * anchorView 锚点View
	 */
	public View anchorView = null;
	/*
	 * groupGrid 专辑列表
	 */
	public PullToRefreshGridView groupGrid = null;
	/*
	 * groupAdapter 专辑适配器
	 */
	public VideoGroupAdapter groupAdapter = null;
	/*
	 * childGrid 子集
	 */
	private PullToRefreshGridView childGrid = null;
	/*
	 * childAdapter 子集适配器
	 */
	public VideoInfoAdapter childAdapter = null;
	/*
	 * listener 监听
	 */
	public AudioListListener listener = null;
	/*
	 * childLayout 子集布局
	 */
	public RelativeLayout childLayout = null;
	/*
	 * backImage 返回专辑列表
	 */
	private ImageView backImage = null;
	/*
	 * loadText 加载提示
	 */
	private TextView loadText = null;
	/*
	 * titleText 标题
	 */
	public TextView titleText = null;
	/*
	 * lastClickTime 防止快速点击
	 */
	private long lastClickTime = 0L;

	/**
	 * AudioPlayerListPopup
	 * 
	 * @param context
	 *            上下文
	 * @param anchor
	 *            View
	 * @param list
	 *            专辑列表
	 * @param child
	 *            子集列表
	 * @param index
	 *            选中项
	 */
	public AudioPlayerListPopup(Context context, View anchor,
			List<VideoInfoData> list, List<VideoInfoData> child, int index) {
		// The list arguments become the adapters' initial data, and index becomes the selected
		// album position.
		this.context = context;
		this.anchorView = anchor;
		this.groupVideoList = list;
		this.childVideoList = child;
		LayoutInflater inflater = (LayoutInflater) this.context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		contentView = inflater.inflate(R.layout.audio_player_list_window_layout,
				null);
		setContentView(contentView);
		setWidth(LinearLayout.LayoutParams.MATCH_PARENT);
		// The height is half the screen height measured when the popup is built. It does not
		// follow later rotation.
		setHeight(ScreenUtil.getScreenHeight(this.context) / 2);
		setFocusable(true);
		setOutsideTouchable(true);
		// An empty drawable background together with focusable and outside-touchable lets a touch
		// outside the popup, or the back key, dismiss it.
		setBackgroundDrawable(new BitmapDrawable());
		setAnimationStyle(R.style.enterBottom);
		// -----------------------------------------------------
		this.childLayout = (RelativeLayout) this.contentView
				.findViewById(R.id.child_layout);
		this.titleText = (TextView) this.contentView
				.findViewById(R.id.child_title);
		this.loadText = (TextView) this.contentView
				.findViewById(R.id.child_load_text);
		// The loading text starts as "loading" even though childLayout may be hidden. It is reset
		// each time the episode panel opens.
		this.loadText.setText(this.context.getResources().getString(
				R.string.loading));
		this.backImage = (ImageView) this.contentView
				.findViewById(R.id.child_back_iamge);
		this.backImage.setOnClickListener(this);
		// -----------------------------------------------------
		this.groupGrid = (PullToRefreshGridView) this.contentView
				.findViewById(R.id.audio_group_list_refresh_gridview);
		this.groupAdapter = new VideoGroupAdapter(context,
				this.groupVideoList);
		groupAdapter.selectedPosition = index;
		this.groupGrid.setAdapter(this.groupAdapter);
		this.groupAdapter.actionListener = this;
		// groupItemClickListener is declared further down, but field initializers run before the
		// constructor body, so it is already set here.
		this.groupGrid.setOnItemClickListener(this.groupItemClickListener);
		this.groupGrid.setOnRefreshListener(this);
		this.childGrid = (PullToRefreshGridView) this.contentView
				.findViewById(R.id.audio_child_list_refresh_gridview);
		this.childAdapter = new VideoInfoAdapter(context,
				this.childVideoList);
		// childGrid has no refresh listener, so only the album grid reports pull-to-refresh
		// through onRefresh.
		this.childGrid.setAdapter(this.childAdapter);
		this.childAdapter.actionListener = this;
		this.childGrid.setOnItemClickListener(this.childItemClickListener);
	}

	/**
	 * 设置下拉刷新
	 * 
	 * @param enabled
	 *            false时禁用
	 */
	public void setPullToRefreshEnabled(boolean enabled) {
		// Passing true does nothing, so the grid keeps whatever mode the layout gave it.
		if (this.groupGrid == null) {
			return;
		}
		if (!enabled) {
			this.groupGrid.setMode(PullToRefreshBase.Mode.DISABLED);
		}
	}

	/**
	 * 隐藏子集布局
	 */
	public void hideChildPopup() {
		// Same effect as tapping the back image in onClick. The episode grid's data is left in
		// place.
		this.childLayout.setVisibility(View.GONE);
	}

	/**
	 * 刷新专辑列表
	 * 
	 * @param list
	 *            数据源
	 * @param selectedIndex
	 *            选中项
	 */
	public void updateGroupList(List<com.belmenex.childrensapp.datas.VideoInfoData> list,
			int selectedIndex) {
		if (groupAdapter == null) {
			return;
		}
		// The new list replaces groupVideoList as well as the adapter's list, so
		// groupItemClickListener reads positions from the same data the grid shows.
		this.groupVideoList = list;
		this.groupAdapter.videos = list;
		this.groupAdapter.selectedPosition = selectedIndex;
		this.groupAdapter.notifyDataSetChanged();
	}

	/**
	 * 刷新子集列表
	 * 
	 * @param data
	 *            子集数据
	 * @param selectedIndex
	 *            选中项
	 */
	public void updateChildList(List<VideoInfoData> data, int selectedIndex) {
		// The hint is updated before the adapter check. A null or empty list swaps "loading" for
		// "no data", and any non-empty list hides the hint.
		if ((data == null) || (data.size() == 0)) {
			this.loadText.setVisibility(View.VISIBLE);
			this.loadText.setText(this.context.getResources().getString(
					R.string.no_data));
		} else {
			this.loadText.setVisibility(View.GONE);
			this.loadText.setText(this.context.getResources().getString(
					R.string.loading));
		}
		if (this.childAdapter == null) {
			return;
		}
		this.childVideoList = data;
		this.childAdapter.setVideos(data, selectedIndex);
		this.childAdapter.notifyDataSetChanged();
		// Scrolls the episode grid to selectedIndex after the reload, so the selected episode is
		// in view.
		this.childGrid.getRefreshableView()
				.setSelection(selectedIndex);
	}

	@Override
	public void onRefresh(PullToRefreshBase<GridView> refreshView) {
		if (listener != null) {
			// Passes the grid itself so the caller can end the refresh animation when it is done.
			listener.onGroupRefresh(groupGrid);
		}
	}

	@Override
	public void onDownloadClick(VideoInfoData data) {
		long currentTime = System.currentTimeMillis();
		// Taps closer than 250 ms after the last accepted tap on any debounced control are
		// dropped.
		if ((currentTime - lastClickTime) > 250) {
			lastClickTime = currentTime;
			if (listener != null) {
				listener.onVideoPlay(data);
			}
		}
	}

	@Override
	public void onAddClick(VideoInfoData data) {
		if (listener != null) {
			// Not debounced, unlike onDownloadClick. Each call reaches the listener.
			listener.onChildPlay(data);
		}
	}

	@Override
	public void onExpandClick(int position, VideoInfoData data) {
		// If the panel is already showing, the tap is ignored, so a second album tap cannot start
		// another onChildShow request.
		if (childLayout.isShown()) {
			return;
		}
		this.childLayout.setVisibility(View.VISIBLE);
		this.loadText.setVisibility(View.VISIBLE);
		this.loadText.setText(this.context.getResources().getString(
				R.string.loading));
		this.titleText.setText(data.getmVideoName());
		if (this.childAdapter != null) {
			this.childVideoList = null;
			// Clears the episode grid with selection -1 so episodes from the previous album are
			// not shown while the new ones load.
			this.childAdapter.setVideos(new ArrayList<VideoInfoData>(), -1);
			this.childAdapter.notifyDataSetChanged();
		}

		if (listener != null) {
			listener.onChildShow(position, data);
		}
	}
	
	@Override
	public void onChildDownloadClick(VideoInfoData data) {
		long currentTime = System.currentTimeMillis();
		if ((currentTime - lastClickTime) > 250) {
			lastClickTime = currentTime;
			if (listener != null) {
				// The adapter's download action in the episode grid is reported as
				// onVideoItemLongClick, debounced like the album-grid download.
				listener.onVideoItemLongClick(data);
			}
		}
	}

	@Override
	public void onChildAddClick(VideoInfoData data) {
		if (listener != null) {
			// Forwards without debounce, as onChildItemLongClick.
			listener.onChildItemLongClick(data);
		}
	}

	/**
	 * 单集播放
	 */
	private AdapterView.OnItemClickListener childItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			long currentTime = System.currentTimeMillis();
			if ((currentTime - lastClickTime) > 250) {
				lastClickTime = currentTime;
				if (listener != null) {
					// A position outside childVideoList, or a list cleared to null while loading,
					// gives null data. For example, with 3 episodes, position 3 yields null.
					VideoInfoData data = (childVideoList != null)
							&& (childVideoList.size() > position) ? childVideoList
							.get(position) : null;
					listener.onChildItemClick(position, data);
				}
			}
		}
	};

	/**
	 * 专辑列表
	 */
	private AdapterView.OnItemClickListener groupItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			long currentTime = System.currentTimeMillis();
			if ((currentTime - lastClickTime) > 250) {
				lastClickTime = currentTime;
				VideoInfoData data = groupVideoList.get(position);
				// Type 1 opens the episode panel the same way onExpandClick does, using the
				// album's name as the title.
				if (data.getmType() == 1) {// 分集
					if (childLayout.isShown()) {
						return;
					}
					childLayout.setVisibility(View.VISIBLE);
					loadText.setVisibility(View.VISIBLE);
					loadText.setText(context.getResources().getString(
							R.string.loading));
					titleText.setText(data.getmVideoName());
					if (childAdapter != null) {
						childVideoList = null;
						childAdapter.setVideos(
								new ArrayList<VideoInfoData>(), -1);
						childAdapter.notifyDataSetChanged();
					}
					if (listener != null) {
						listener.onChildShow(position, data);
					}
				} else {// 不分集
					if (listener != null) {
						listener.onGroupItemClick(position, data);
					}
				}
			}
		}
	};

	/**
	 * AudioListListener 事件监听
	 */
	public interface AudioListListener {
		void onChildShow(int position, VideoInfoData data);

		void onGroupItemClick(int position, VideoInfoData data);

		void onChildItemClick(int position, VideoInfoData data);

		void onGroupRefresh(PullToRefreshGridView refreshView);
		
		void onVideoPlay(VideoInfoData data);

		void onChildPlay(VideoInfoData data);
		
		void onVideoItemLongClick(VideoInfoData data);

		void onChildItemLongClick(VideoInfoData data);
	}

	@Override
	public void onClick(View view) {
		int id = view.getId();
		switch (id) {
		case R.id.child_back_iamge:
			// The back image only hides the panel. It does not clear the episode data or notify
			// the listener.
			childLayout.setVisibility(View.GONE);
			break;
		default:
			break;
		}
	}
}
