/*
 * Keeps detached views in per-type sparse arrays keyed by position so they can be reused.
 * setViewTypeCount must run before the other instance methods, because it creates the arrays they
 * read. addScrapView stores a view under its position. retrieveFromScrap then hands back the view
 * for that exact position, or falls back to the entry with the highest position. A view's inScrap
 * flag records whether it still counts as scrap, and markAllScrapInvalid clears that flag across
 * every type.
 */
package com.belmenex.childrensapp.flippage;

import android.annotation.TargetApi;
import android.os.Build;
import android.util.SparseArray;
import android.view.View;

public final class RecycleBin
{
	/**
	 * Scrap views of the first view type, used directly when there is only one view type.
	 */
	SparseArray<ScrapHolder> scrapViews;

	int viewTypeCount;

	/**
	 * One array per view type, indexed by typeId; scrapViews is the same object as element 0.
	 */
	SparseArray<ScrapHolder>[] scrapViewsByType;

	/**
	 * Marks all views as "not in scrap"
	 */
	final void markAllScrapInvalid()
	{
		for (SparseArray<ScrapHolder> sv : scrapViewsByType)
		{
			for (int i = 0; i < sv.size(); i++)
			{
				sv.valueAt(i).inScrap = false;
			}
		}
	}

	final void setViewTypeCount(int count)
	{
		if (count <= 0)
		{
			throw new IllegalArgumentException("Can't have a viewTypeCount < 1");
		}

		// The arrays are rebuilt only on the first call or when the count changes, and a rebuild
		// drops every view stored until then.
		if (this.scrapViews == null || count != this.scrapViewsByType.length)
		{
			SparseArray<ScrapHolder>[] arrayOfScraps = new SparseArray[count];
			for (int i = 0; i < count; i++)
			{
				arrayOfScraps[i] = new SparseArray<ScrapHolder>();
			}
			this.viewTypeCount = count;
			this.scrapViews = arrayOfScraps[0];
			this.scrapViewsByType = arrayOfScraps;
		}
	}

	@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
	final void addScrapView(View scrap, int position, int typeId)
	{
		ScrapHolder sh = new ScrapHolder(scrap);
		if (this.viewTypeCount == 1)
		{
			this.scrapViews.put(position, sh);
		}
		else
		{
			// typeId must lie in 0..viewTypeCount-1, or the array access throws.
			this.scrapViewsByType[typeId].put(position, sh);
		}
		if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH)
		{
			// Clears any accessibility delegate the view carried before it is parked; the call
			// exists only from API 14 on, hence the version check.
			scrap.setAccessibilityDelegate(null);
		}
	}

	static final class ScrapHolder
	{
		View view;

		boolean inScrap;

		public ScrapHolder(View v)
		{
			this.view = v;
			this.inScrap = true;
		}

	}

	/**
	 * Takes the view stored for the given position, or else the last stored view.
	 */
	static ScrapHolder retrieveFromScrap(SparseArray<ScrapHolder> views, int position)
	{
		int size = views.size();
		if (size > 0)
		{
			// An exact match is returned with inScrap left true, unlike the fallback below.
			ScrapHolder result = views.get(position, null);
			if (result != null)
			{
				views.remove(position);
				return result;
			}
			else
			{
				// SparseArray keeps keys sorted, so with scrap at positions 2, 5 and 9, asking for
				// 4 returns the view from 9.
				result = views.valueAt(size - 1);
				views.removeAt(size - 1);
				result.inScrap = false;
				return result;
			}
		}
		return null;
	}

}
