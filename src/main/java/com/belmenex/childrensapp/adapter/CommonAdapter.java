package com.belmenex.childrensapp.adapter;

import android.content.Context;
import android.support.annotation.LayoutRes;

import com.belmenex.childrensapp.common.ViewHolder;

import java.util.List;

/**
 * BaseDataAdapter for the newer adapters: they bind each row in convert and replace the data with
 * notifyNewData.
 */
public abstract class CommonAdapter<T> extends BaseDataAdapter<T> {

    public CommonAdapter(Context context, List<T> datas, @LayoutRes int layoutId) {
        super(context, datas, layoutId);
    }

    @Override
    public final void bindView(ViewHolder holder, T item, int position) {
        convert(holder, item, position);
    }

    public void notifyNewData(List<T> datas) {
        setData(datas);
    }

    public abstract void convert(ViewHolder holder, T item, int position);
}
