/*
 * Inflates a list row layout once and caches its child views by id, so an adapter can refill
 * recycled rows cheaply. get either builds a new holder for a fresh row or returns the one stored
 * in a recycled row's tag. The setters find views through findView and return the holder so calls
 * can be chained.
 */
package com.belmenex.childrensapp.common;

import android.content.Context;
import android.support.annotation.DrawableRes;
import android.support.annotation.IdRes;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * @ClassName: ViewHolder
 */
public final class ViewHolder {

	private Context context = null;
	public View itemView = null;
	private SparseArray<View> views = null;

	private ViewHolder(Context context, ViewGroup parent, int layoutId) {
		this.context = context;
		views = new SparseArray<View>();
		itemView = LayoutInflater.from(context).inflate(layoutId, parent,
				false);
		// The tag is how get recovers this holder when the row comes back as convertView; without
		// it get would return null for recycled rows.
		itemView.setTag(this);
	}

	public static ViewHolder get(Context context, View convertView,
			ViewGroup parent, int layoutId) {
		if (null == convertView) {
			return new ViewHolder(context, parent, layoutId);
		} else {
			return (ViewHolder) convertView.getTag();
		}
	}

	@SuppressWarnings("unchecked")
	public final <T extends View> T findView(@IdRes int viewId) {
		View view = views.get(viewId);
		if (null == view) {
			// A miss searches the row once and stores the result under the id, so later lookups
			// skip findViewById.
			view = itemView.findViewById(viewId);
			views.put(viewId, view);
		}
		return (T) view;
	}

	/** The newer adapters' name for findView. */
	public final <T extends View> T getView(@IdRes int viewId) {
		return findView(viewId);
	}

	public final ViewHolder setBackgroundRes(@IdRes int viewId, @DrawableRes int resId) {
		findView(viewId).setBackgroundResource(resId);
		return this;
	}

	public final ViewHolder setText(@IdRes int viewId, String text) {
		TextView view = findView(viewId);
		view.setText(text);
		return this;
	}

	public final ViewHolder setImageResource(@IdRes int viewId,
			@DrawableRes int imageId) {
		ImageView view = findView(viewId);
		view.setImageResource(imageId);
		return this;
	}
}
