/*
 * Lists the episodes of a series as numbered cells, each with a tick icon. getView reuses recycled
 * cells through a holder kept in the view tag and reads the row's SeriesDownloadData. It shows the
 * episode number on the series background and shows the tick when the entry is either already in
 * the database or marked as downloaded. The constructor also opens a DownloadDb on the
 * "VideoDownloads" table.
 */
package com.belmenex.childrensapp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.belmenex.childrensapp.R;
import com.belmenex.childrensapp.common.PathConstants;
import com.belmenex.childrensapp.datas.SeriesDownloadData;
import com.belmenex.childrensapp.db.DownloadDb;

import java.util.List;

/**
 * The Class SeriesDownloadAdapter.
 */
public final class SeriesDownloadAdapter extends BaseAdapter implements PathConstants {
	
	/** The context. */
	private Context context = null;
	
	/** The Series data items. */
	public List<SeriesDownloadData> items = null;

	/** The view holder. */
	private SeriesViewHolder holder = null;
	
	/** The inflater. */
	private LayoutInflater inflater = null;
	
	/** The download db. */
	private DownloadDb downloadDb = null;
	
	/**
	 * Instantiates a new series download adapter.
	 *
	 * @param context the context
	 * @param items   the items
	 */
	public SeriesDownloadAdapter(final Context context, final List<SeriesDownloadData> items) {
		this.context = context;
		this.items = items;
		
		this.inflater = LayoutInflater.from(context);
		
		if (downloadDb == null) {
			downloadDb = new DownloadDb(this.context, "VideoDownloads");
		}
	}
	
	@Override
	public final int getCount() {
		// A null list gives an empty grid.
		return this.items != null ? this.items.size() : 0;
	}
	
	@Override
	public final Object getItem(final int position) {
		return this.items != null ? this.items.get(position) : null;
	}
	
	@Override
	public final long getItemId(final int position) {
		// Every row reports id 0.
		return 0;
	}
	
	@Override
	public final View getView(final int position, View view, final ViewGroup parent) {
		if (view == null) {
			// The holder field is reassigned on every call and is only valid for the cell being
			// bound.
			this.holder = new SeriesViewHolder();
			view = this.inflater.inflate(R.layout.series_download_item_layout, null);
			this.holder.numberText = (TextView) view.findViewById(R.id.img_view);
			this.holder.selectIcon = (ImageView) view.findViewById(R.id.select);
			view.setTag(this.holder);
		} else {
			this.holder = (SeriesViewHolder) view.getTag();
		}
		
		SeriesDownloadData data =  (SeriesDownloadData) this.getItem(position);

		// set number
		this.holder.numberText.setBackgroundResource(R.mipmap.series_list_bg);
		// Concatenating with an empty string turns the episode number into text.
		this.holder.numberText.setText("" + data.getmNumber());

		// set tick icon
		if (data.ismIsExistDb()) {
			this.holder.selectIcon.setVisibility(View.VISIBLE);
		} else {
			// Either flag shows the tick, and GONE otherwise hides it so a recycled cell does not
			// keep a tick from its previous row.
			if (data.ismIsDownLoad()) {
				this.holder.selectIcon.setVisibility(View.VISIBLE);
			} else {
				this.holder.selectIcon.setVisibility(View.GONE);
			}

		}
		
		return view;
	}
	
	/**
	 * The type Series view holder.
	 */
	final class SeriesViewHolder {
		
		/** The number text. */
		TextView numberText = null;
		
		/** The select icon. */
		ImageView selectIcon = null;
	}
}
