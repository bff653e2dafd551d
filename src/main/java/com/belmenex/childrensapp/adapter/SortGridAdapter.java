/*
 * Base adapter for grids of at most ten cells: getView inflates or reuses sort_grid_item through
 * ViewHolder.get and hands the item at that position to the subclass's bindItem.
 */
package com.belmenex.childrensapp.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.belmenex.childrensapp.R;
import com.belmenex.childrensapp.common.ViewHolder;

import java.util.List;

/**
 * 九宫格适配器
 */
public abstract class SortGridAdapter<T> extends BaseAdapter {

	private Context context = null;// 上下文
	private List<T> items = null;// 列表数据
	private int layoutId = R.layout.sort_grid_item;// Item布局文件
	
	public SortGridAdapter(Context context, List<T> items) {
		this.context = context;
		this.items = items;
	}

	@Override
	public int getCount() {
		// Caps the count at 10: 25 items give 10 cells, 7 give 7, and a null list gives 0.
		int count= 10;
		if(items==null) count = 0;
		else if(items.size()<=10) count = items.size();
		return count;
	}

	@Override
	public T getItem(int position) {
		return items==null?null:items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final ViewHolder holder = ViewHolder.get(context, convertView, parent, layoutId);
		// items is not null here, since a null list makes getCount return 0 and no cell is
		// requested.
		bindItem(holder, items.get(position));
		return holder.itemView;
	}
	/**数据适配**/
	public abstract void bindItem(ViewHolder holder, T item);
	/**设置数据**/
	public final void setItems(List<T> items){
		// Replacing the list and notifying makes the grid recount and redraw with the new items.
		this.items = items;
		notifyDataSetChanged();
	}
}
