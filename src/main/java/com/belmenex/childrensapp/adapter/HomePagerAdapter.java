/*
 * Serves one video grid per home menu tab to a pager. The constructor builds every grid and its
 * VideoGridAdapter up front, choosing a type code from the menu's name and the videos from the map
 * entry under that name. instantiateItem and destroyItem only add and remove these stored views.
 * Row taps from the grids and edit clicks from each VideoGridAdapter both come back here and reach
 * OnVideoClickListener through one shared 400 ms debounce. getItemPosition returns POSITION_NONE,
 * so notifyDataSetChanged makes the pager rebuild every page.
 */
package com.belmenex.childrensapp.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import com.belmenex.childrensapp.R;
import com.belmenex.childrensapp.common.PathConstants;
import com.belmenex.childrensapp.datas.HomeMenuDatas;
import com.belmenex.childrensapp.datas.VideoInfoData;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 首页选项卡适配器
 *
 */
public final class HomePagerAdapter extends PagerAdapter implements AdapterView.OnItemClickListener,
        PathConstants, VideoGridAdapter.VideoClickListener {
    /**
     * 定义视频点击事件接口
     */
    public interface OnVideoClickListener {
        /**
         * The second argument receives the clicked grid position, not a value read from the video
         * data.
         */
        void onVideoTapped(VideoInfoData data, int videoId);
        /**
         * Takes the position first and the data second, the reverse of onVideoTapped's order.
         */
        void onVideoSelected(int videoId, VideoInfoData data);
    }
    /**
     * 定义视频刷新事件接口
     */
    public interface OnPageRefreshListener {
    }

    private Context context = null;
    private List<PullToRefreshGridView> gridViews = null;
    private List<VideoGridAdapter> gridAdapters = null;
    private View currentView = null;
    public OnVideoClickListener listener = null;
    /**
     * One timestamp serves both item taps and edit clicks, so each kind can suppress the other.
     */
    private long lastClickTime = 0;
    private List<HomeMenuDatas> menus = null;
    private Map<String, List<VideoInfoData>> videosByMenu = null;
    /**
     * 首页动态更新监听器对象
     */
    public OnPageRefreshListener refreshListener = null;

    /**
     * 构造器
     */
    public HomePagerAdapter(Context context, List<HomeMenuDatas> menuList,
            Map<String, List<VideoInfoData>> videoMap) {
        this.context = context;
        this.menus = menuList;
        this.videosByMenu = videoMap;
        this.gridViews = new ArrayList<PullToRefreshGridView>();
        this.gridAdapters = new ArrayList<VideoGridAdapter>();
        for (int i = 0; i < this.menus.size(); i++) {
            PullToRefreshGridView gridView = null;
            VideoGridAdapter gridAdapter = null;
            // Menu names matching none of the strings below keep type 4, the same code as the
            // cartoon name; matches give song 3, story 2, cyclopedia 1 and book 5.
            int type = 4;
            String menuName = this.menus.get(i).getmName();
            if (context.getResources().getString(R.string.song).equals(menuName)) {
                type = 3;
            } else if (context.getResources().getString(R.string.story).equals(menuName)) {
                type = 2;
            } else if (context.getResources().getString(R.string.cyclopedia).equals(menuName)) {
                type = 1;
            } else if (context.getResources().getString(R.string.cartoon).equals(menuName)) {
                type = 4;
            } else if (context.getResources().getString(R.string.book).equals(menuName)) {
                type = 5;
            }
            gridAdapter = new VideoGridAdapter(this.context, this.videosByMenu.get(this.menus
                    .get(i).getmName()), type);
            gridView = new PullToRefreshGridView(this.context);
            // Pull gestures are turned off for every grid.
            gridView.setMode(PullToRefreshBase.Mode.DISABLED);
            gridView.setScrollingWhileRefreshingEnabled(true);
            gridView.getRefreshableView().setNumColumns(3);
            gridView.getRefreshableView().setHorizontalSpacing(15);
            gridView.getRefreshableView().setVerticalSpacing(20);
            gridView.getRefreshableView().setVerticalScrollBarEnabled(false);
            // The tag holds the tab index.
            gridView.setTag(i);
            gridView.setAdapter(gridAdapter);
            // Edit clicks from this grid's adapter are routed to onEditClick here.
            gridAdapter.listener = this;
            gridView.setOnItemClickListener(this);
            this.gridViews.add(gridView);
            this.gridAdapters.add(gridAdapter);
            gridView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<GridView>() {
                @Override
                public void onRefresh(PullToRefreshBase<GridView> refreshView) {
                    if (refreshListener == null) {
                        return;
                    }
                }
            });
        }
    }

    public final VideoGridAdapter getAdapter(int index) {
        // Returns null only when there are no pages; otherwise index must lie within the list.
        if (this.gridAdapters == null || this.gridAdapters.size() <= 0) {
            return null;
        } else {
            return this.gridAdapters.get(index);
        }
    }

    @Override
    public final int getCount() {
        return this.gridViews.size();
    }

    @Override
    public final boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the page view itself as its key, so an identity comparison is
        // enough.
        return view == object;
    }

    @Override
    public final void destroyItem(ViewGroup container, int position, Object object) {
        // The view is only detached; it stays in gridViews and is added again by instantiateItem.
        container.removeView(this.gridViews.get(position));

    }

    @Override
    public final int getItemPosition(Object object) {
        return POSITION_NONE;
    }
    
    @Override
    public final Object instantiateItem(ViewGroup container, int position) {
        View view = this.gridViews.get(position);
        container.addView(view);
        return view;
    }
    
    @Override
    public final void setPrimaryItem(ViewGroup container, int position, Object object) {
        super.setPrimaryItem(container, position, object);
        // Remembers the page the pager currently treats as primary.
        this.currentView = (View) object;
    }
    
    @Override
    public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (this.listener != null) {
            long currentTime = System.currentTimeMillis();
            // 忽略 400 毫秒内的重复点击
            if (currentTime - lastClickTime > 400) {
                this.listener.onVideoTapped((VideoInfoData) parent.getItemAtPosition(position),
                        position);
                // The time is only updated on an accepted tap: taps at 0, 300 and 500 ms fire at 0
                // and 500, since 300 is within 400 of 0 and 500 is not.
                lastClickTime = currentTime;
            }
        }
    }

    @Override
    public final void onEditClick(int position, VideoInfoData data) {
        if (this.listener != null) {
            long currentTime = System.currentTimeMillis();
            // Edit clicks use the same window and timestamp as item taps.
            if (currentTime - lastClickTime > 400) {
                this.listener.onVideoSelected(position, data);
                lastClickTime = currentTime;
            }
        }
    }
}
