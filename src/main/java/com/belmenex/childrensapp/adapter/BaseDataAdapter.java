/*
 * Adapts a list of items to rows built from one layout resource, leaving how a row is filled to
 * subclasses through bindView. getView gets a ViewHolder from ViewHolder.get using the recycled
 * view, parent and layout id, passes it the item at that position, and returns the holder's
 * itemView. A null list counts as zero rows, and setData swaps the list and tells the attached
 * view to refresh.
 */
package com.belmenex.childrensapp.adapter;

import android.content.Context;
import android.support.annotation.LayoutRes;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.belmenex.childrensapp.common.ViewHolder;

import java.util.List;

public abstract class BaseDataAdapter<T> extends BaseAdapter {
    private Context context = null;
    private List<T> items = null;
    private int layoutResId;

    public BaseDataAdapter(Context context, List<T> data, @LayoutRes int layoutResId) {
        this.context = context;
        this.items = data;
        this.layoutResId = layoutResId;
    }

    @Override
    public int getCount() {
        return (this.items == null) ? 0 : this.items.size();
    }

    @Override
    public T getItem(int position) {
        return (this.items == null) ? null : this.items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = ViewHolder.get(this.context, convertView, parent,
                this.layoutResId);
        bindView(holder, this.items.get(position), position);
        return holder.itemView;
    }

    public final void setData(List<T> data) {
        this.items = data;
        this.notifyDataSetChanged();
    }

    public abstract void bindView(ViewHolder holder, T obj, int position);
}
