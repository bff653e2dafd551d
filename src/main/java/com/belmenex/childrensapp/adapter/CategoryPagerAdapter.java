/*
 * Builds one three-column pull-to-refresh grid per category in the constructor and hands them to a
 * ViewPager as pages, so one position indexes categories, gridViews and adapters alike. Each grid
 * is backed by a ProgramGridAdapter fed with the program list stored in the map under that
 * category's name. The pager is the item click listener for every grid and forwards clicks to
 * itemClickListener, throttled and suppressed in select mode. Pull-up refreshes go to
 * refreshListener with the grid that fired. setSelectMode switches one page's adapter into edit
 * mode and routes its checkbox clicks to checkListener.
 */
package com.belmenex.childrensapp.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.GridView;

import com.belmenex.childrensapp.datas.CategoryDatas;
import com.belmenex.childrensapp.datas.ProgramList;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 描述：分类左右滑动切换适配器
 * */
public final class CategoryPagerAdapter extends PagerAdapter implements AdapterView.OnItemClickListener {
   private static HashMap<Integer, Boolean> checkedStates = null;
   private Context context = null;//上下文
   /**
    * Built once in the constructor and kept for the adapter's life; pages are detached and
    * re-attached, never rebuilt.
    */
   public List<PullToRefreshGridView> gridViews = null;//刷新分类Item页
   private List<ProgramGridAdapter> adapters = null;//分类适配器
   /**
    * Updated in setPrimaryItem to the page the pager is currently showing.
    */
   public View currentView = null;//当前选中布局
   public ProgramClickListener itemClickListener = null;//分类Item点击监听接口
   /**
    * Time of the last click that was passed on, used by onItemClick to drop clicks closer than 400
    * ms.
    */
   private long lastClickTime = 0L;//最后一次点击的时间
   private List<CategoryDatas> categories = null;//分类数据集
   /**
    * Keyed by category name, so two categories with the same name share one list.
    */
   private Map<String, List<ProgramList>> programsByCategory = null;//根据分类获取数据对象
   public RefreshListener refreshListener = null;
   private int reserved = 0;
   private int layoutType = 0;//布局类型
   private boolean selectMode = false;
   private int selectedPosition = 0;
   public CheckBoxListener checkListener = null;

   /**
    * 描述：分类Item点击回调接口
    * */
   public interface ProgramClickListener {
	  /*点击回调*/
	  void onProgramClick(ProgramList program, int index);
   }

   /**
    * 描述：刷新
    * */
   public interface RefreshListener {
	  /*刷新回调*/
	  void onRefresh(PullToRefreshBase<GridView> refreshView);
   }

   /**
    * Returns null only when there are no adapters; otherwise position must be a valid page index
    * or get throws.
    */
   public final ProgramGridAdapter getAdapter(int position) {
      return (adapters != null && adapters.size() > 0) ? adapters.get(position) : null;
   }

   /*设置选中模式*/
   public final void setSelectMode(boolean selectMode, int index) {
      this.selectMode = selectMode;
      this.selectedPosition = index;
      // Edit mode reaches the page adapter only when that category has a non-empty list; otherwise
      // only the two fields above change.
      if (programsByCategory.get(categories.get(index).getName()) != null
			   && programsByCategory.get(categories.get(index).getName()).size() > 0) {
         adapters.get(index).setEditMode(selectMode);
         // Redraws the page so the adapter can show or hide its edit-mode controls right away.
         adapters.get(index).notifyDataSetChanged();
         /**
          * 描述：CheckBox点击回调转发给checkListener
          * */
         adapters.get(index).listener = new ProgramGridAdapter.OnCheckBoxClickListener() {

			@Override
			public void onCheckClick(CheckBox checkBox, int position, ProgramList data) {
               checkListener.onCheck(checkBox, position, data);
			}
		 };
      }
   }

   /*checkbox点击事件*/
   public interface CheckBoxListener {
	  /*选中回调*/
	  void onCheck(CheckBox checkBox, int pos, ProgramList data);
   }

   /**
    * 描述：
    * @param context 上下文
    * @param categories 分类数据集
    * @param programsByCategory 根据分类获取数据对象
    * @param layoutType 布局类型
    * */
   public CategoryPagerAdapter(Context context, List<CategoryDatas> categories,
	 Map<String, List<ProgramList>> programsByCategory, int layoutType) {
      this.context = context;
      this.layoutType = layoutType;
      this.categories = categories;
      this.programsByCategory = programsByCategory;
      gridViews = new ArrayList<PullToRefreshGridView>();
      adapters = new ArrayList<ProgramGridAdapter>();
      // One grid and one adapter per category, in category order; a category missing from the map
      // gives its adapter a null list.
      for (int i = 0; i < this.categories.size(); i++) {
         ProgramGridAdapter adapter = new ProgramGridAdapter(this.context, programsByCategory.get(this.categories.get(i).getName()), layoutType);
		 final PullToRefreshGridView gridView = new PullToRefreshGridView(this.context);
		 // Refresh is triggered only by pulling from the end of the grid, not from the top.
		 gridView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		 gridView.setScrollingWhileRefreshingEnabled(true);
		 gridView.getRefreshableView().setNumColumns(3);								
		 gridView.getRefreshableView().setHorizontalSpacing(10);
		 gridView.getRefreshableView().setVerticalSpacing(20);
		 gridView.getRefreshableView().setVerticalScrollBarEnabled(false);
		 // Stores the page index on the grid; the refresh callback receives this grid, so the tag
		 // identifies its category.
		 gridView.setTag(i);
		 gridView.setAdapter(adapter);
		 gridView.setOnItemClickListener(this);
		 gridViews.add(gridView);
		 adapters.add(adapter);
		 //刷新事件监听
		 gridView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<GridView>() {

            @Override
            public void onRefresh(
	          PullToRefreshBase<GridView> refreshView) {
			   // Read when the pull happens, so refreshListener may be assigned after
			   // construction; while it is null a pull calls nothing.
			   if (refreshListener != null) {
                  refreshListener.onRefresh(gridView);
			   }
			}
		 });
      }
   }

   @Override
   public int getCount() {
      return gridViews.size();
   }

   @Override
   public boolean isViewFromObject(View view, Object object) {
      // Pages are the grid views themselves, because instantiateItem returns the view it adds.
      return view == object;
   }

   @Override
   public void destroyItem(ViewGroup container, int position, Object object) {
      // Only detaches the grid; it stays in gridViews and instantiateItem adds the same instance
      // again later.
      container.removeView(gridViews.get(position));
   }

   @Override
   public int getItemPosition(Object object) {
      // POSITION_NONE makes notifyDataSetChanged on the pager drop and re-create every page
      // instead of keeping them.
      return POSITION_NONE;
   }

   @Override
   public Object instantiateItem(ViewGroup container, int position) {
      View view = gridViews.get(position);
      container.addView(view);
      return view;
   }

   @Override
   public void setPrimaryItem(ViewGroup container, int position, Object object) {
      super.setPrimaryItem(container, position, object);
      currentView = (View) object;
   }

   @Override
   public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
      if (itemClickListener != null) {
         long curClickTime = System.currentTimeMillis();
         // With the last accepted click at 1000 ms, a click at 1300 is dropped and one at 1401
         // goes through; dropped clicks and clicks in select mode leave lastClickTime unchanged.
         if (curClickTime - lastClickTime > 400 && (!selectMode)) {
            // getItemAtPosition asks the grid's adapter, so the program comes from the category
            // page that was clicked.
            ProgramList program = (ProgramList) parent.getItemAtPosition(position);
            itemClickListener.onProgramClick(program, position);
            lastClickTime = curClickTime;
         }
      }
   }
}
