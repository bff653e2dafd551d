/*
 * Turns each category into one ViewPager page holding a three-column pull-to-refresh grid of
 * programs, backed by its own MoreGridAdapter. The constructor builds every page and adapter up
 * front in fillData, in category order, so page index i matches mViews, mAdapterList and
 * mCategoryDataList at the same index. The pager only attaches and detaches these prebuilt views.
 * Grid taps are throttled and ignored while selection mode is on, and the rest go to the channel
 * listener. A pull past the bottom of a grid goes to the refresh listener, and showSelector
 * switches one category's grid into checkbox selection, relaying each pick to the program-select
 * listener.
 */
package com.belmenex.childrensapp.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.GridView;

import com.belmenex.childrensapp.R;
import com.belmenex.childrensapp.datas.CategoryDatas;
import com.belmenex.childrensapp.datas.ProgramList;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ViewPagerAdapter extends PagerAdapter implements AdapterView.OnItemClickListener {

    private static HashMap<Integer, Boolean> isSelected = null;

    private boolean isFirst;

    private Context mContext = null;

    private List<PullToRefreshGridView> mViews = null;

    private List<MoreGridAdapter> mAdapterList = null;

    /**
     * Holds the page the pager last reported as primary; it stays null until setPrimaryItem runs.
     */
    private View mCurrentView = null;

    private OnChannelItemClickListener mOnChannelItemClickListener = null;

    /**
     * Time of the last tap that was actually forwarded, used with ITEM_CLICK_TRAVEL_TIME as a 400
     * ms window.
     */
    private long mLastClictTime = 0;

    private static final int ITEM_CLICK_TRAVEL_TIME = 400;

    private List<CategoryDatas> mCategoryDataList = null;

    /**
     * Maps a category name to its program list; a name with no entry gives each grid a null list.
     */
    private  Map<String,List<ProgramList>> mPageMap = null;

    private  OnRefreshListener  mOnRefreshListener = null;

    private int  lastPosition = 0;

    private int programType = 0;//节目类型

    /**
     * While true, onItemClick forwards nothing, so tapping only acts through the checkboxes.
     */
    private boolean isShow = false;//是否显示选择框

    private int category = 0;//当前分类

    public ViewPagerAdapter(Context context, List<CategoryDatas> categoryDataList, Map<String,List<ProgramList>> pageMap,int type){
        mContext = context;
        this.programType = type;
        mCategoryDataList = categoryDataList;
        mPageMap = pageMap;
        fillData();
    }

    public  View getPrimaryView(){
        return mCurrentView;
    }

    /**
     * Returns null for a page index past the end instead of throwing.
     */
    public PullToRefreshGridView getCurrentRefreshView(int page){
        return mViews != null && mViews.size() > page? mViews.get(page):null;
    }

    public  MoreGridAdapter getCurrentAdapter(int page){
        return mAdapterList != null && mAdapterList.size() > page ? mAdapterList.get(page):null;
    }

    private OnProgramItemSelectListener mOnProgramItemSelectListener = null;
    /**
     * category must be a valid index into both mCategoryDataList and mAdapterList. Nothing changes
     * when that category's list is missing or empty. The inner listener calls
     * mOnProgramItemSelectListener directly, so setOnProgramItemSelectListener must be called
     * before a box can be ticked.
     */
    public void showSelector(boolean isShow,int category) {
        this.isShow = isShow;
        this.category = category;
        if(mPageMap.get(mCategoryDataList.get(category).getName()) != null && mPageMap.get(mCategoryDataList.get(category).getName()).size()>0){
           mAdapterList.get(category).showSelector(isShow);
           mAdapterList.get(category).notifyDataSetChanged();
           mAdapterList.get(category).setOnProgramItemSelectListener(new MoreGridAdapter.OnProgramItemSelectListener() {
               @Override
               public void onItemSelect(CheckBox checkbox, int position, ProgramList itemData) {
                   mOnProgramItemSelectListener.onProgramItemSelect(checkbox,position,itemData);
               }
           });
        }
    }

    private  void  fillData(){
        MoreGridAdapter adapter;
        mViews = new ArrayList<PullToRefreshGridView>();
        mAdapterList = new ArrayList<MoreGridAdapter>();
        for(int i=0;i<mCategoryDataList.size();i++){
            // Each grid adapter gets the list stored under its category's name, plus the shared
            // program type.
            adapter = new MoreGridAdapter(mContext,mPageMap.get(mCategoryDataList.get(i).getName()), R.layout.more_grid_item,programType);
            final PullToRefreshGridView pullToRefreshGridView = new PullToRefreshGridView(mContext);
            // PULL_FROM_END means refresh starts only by pulling past the bottom, which is used to
            // load more items.
            pullToRefreshGridView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
            pullToRefreshGridView.setScrollingWhileRefreshingEnabled(true);
            pullToRefreshGridView.getRefreshableView().setNumColumns(3);
            pullToRefreshGridView.getRefreshableView().setHorizontalSpacing(10);
            pullToRefreshGridView.getRefreshableView().setVerticalSpacing(20);
            pullToRefreshGridView.getRefreshableView().setVerticalScrollBarEnabled(false);
            // The tag records the page index, so whoever handles the refresh callback can tell
            // which category was pulled.
            pullToRefreshGridView.setTag(i);//表示这是第几页
            pullToRefreshGridView.setAdapter(adapter);
            pullToRefreshGridView.setOnItemClickListener(this);
            mViews.add(pullToRefreshGridView);
            mAdapterList.add(adapter);
            // The final local grid is captured, so each callback reports its own page; with no
            // listener set, the pull does nothing further.
            pullToRefreshGridView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<GridView>() {
                @Override
                public void onRefresh(PullToRefreshBase<GridView> refreshView) {
                    if(mOnRefreshListener != null){
                        mOnRefreshListener.OnRefresh(pullToRefreshGridView);
                    }
                }
            });
        }
    }

    @Override
    public int getCount() {
        // The page count is fixed once fillData has run, because mViews is never changed
        // afterwards.
        return mViews.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Only detaches the view; it stays in mViews so instantiateItem can add the same instance
        // back later.
        container.removeView(mViews.get(position));
    }

    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE makes notifyDataSetChanged drop and re-create every attached page rather
        // than keep them.
        return POSITION_NONE;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // The view itself serves as the page key, which isViewFromObject matches by identity.
        View view = mViews.get(position);
        container.addView(view);
        return view;
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        super.setPrimaryItem(container, position, object);
        mCurrentView = (View) object;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (mOnChannelItemClickListener != null){
            long currentTime = System.currentTimeMillis();
            // Worked case: a forwarded tap at 1000 ms blocks one at 1300 (300 ≤ 400), and one at
            // 1450 passes (450 > 400). The timestamp advances only on forwarded taps, and no tap
            // counts when no listener is set.
            if(currentTime - mLastClictTime > ITEM_CLICK_TRAVEL_TIME &&!isShow){
                mOnChannelItemClickListener.onChannelItemClick(view, (ProgramList) parent.getItemAtPosition(position), position);
                mLastClictTime = currentTime;
            }
        }
    }


    public void setOnChannelItemClickListener(OnChannelItemClickListener onChannelItemClickListener) {
        mOnChannelItemClickListener = onChannelItemClickListener;
    }

    public interface OnChannelItemClickListener{
        public void onChannelItemClick(View view, ProgramList item, int position);
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        mOnRefreshListener = listener;
    }

    public interface  OnRefreshListener{
        public  void  OnRefresh(PullToRefreshBase<GridView> refreshView);
    }

    public void setOnProgramItemSelectListener(OnProgramItemSelectListener onProgramItemSelectListener) {
        this.mOnProgramItemSelectListener = onProgramItemSelectListener;
    }

    public interface  OnProgramItemSelectListener{
        public void  onProgramItemSelect(CheckBox checkbox,int  position,ProgramList itemData);
    }

}
