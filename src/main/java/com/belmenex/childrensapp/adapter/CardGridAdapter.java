/*
 * Shows card pictures in a grid from a public list of CardPageList items. Each cell gives the
 * card's score, its image loaded by Volley's NetworkImageView, and a lock icon that depends on the
 * buy status. getView inflates card_grid_item only for new rows and keeps the looked-up child
 * views in a CardViewHolder stored as the view's tag, so recycled rows skip findViewById.
 */
package com.belmenex.childrensapp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.belmenex.childrensapp.R;
import com.belmenex.childrensapp.datas.CardPageList;
import com.belmenex.childrensapp.imageloader.VolleyManager;
import com.belmenex.childrensapp.util.CommonUtils;

import java.util.List;

/**
 * 卡片网格列表
 *
 */
public final class CardGridAdapter extends BaseAdapter  { 
	private Context context;
	public List<CardPageList> cards;
	/**
	 * Overwritten on every getView call, so it only refers to the row being bound at that moment.
	 */
	private CardViewHolder holder = null;
	private boolean selectedFlag = false;
	private int selectedPosition = -1;
	private ImageLoader imageLoader = null;

	/**
	 * 构造器
	 */
	public CardGridAdapter(Context context, List<CardPageList> list) {
		this.context = context;
		this.cards = list;
		VolleyManager.getInstance(this.context);
		this.imageLoader = VolleyManager.newImageLoader();
	}

	@Override
	public final int getCount() {
		return this.cards.size();
	}

	@Override
	public final Object getItem(int position) {
		return this.cards.get(position);
	}

	@Override
	public final long getItemId(int position) {
		// Every row reports the same id of 0.
		return 0;
	}

	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(this.context).inflate(R.layout.card_grid_item, null);
			this.holder = new CardViewHolder();
			this.holder.scoreText = (TextView) convertView.findViewById(R.id.text_integral);
			this.holder.cardImage = (NetworkImageView) convertView.findViewById(R.id.img_card);
			this.holder.lockImage = (ImageView)convertView.findViewById(R.id.img_lock);
			convertView.setTag(this.holder);
		} else {
			this.holder = (CardViewHolder) convertView.getTag();
		}
		
		CardPageList card = (CardPageList)getItem(position);

		if (card != null) {
			int status = card.getBuyStatus();
			// Concatenating with an empty string turns the numeric score into text.
			this.holder.scoreText.setText(""+card.getScores());
	        // The default and error images cover the time while the image loads and the case where
	        // the load fails.
	        this.holder.cardImage.setDefaultImageResId(R.mipmap.card_default);
	        this.holder.cardImage.setErrorImageResId(R.mipmap.card_default);
			String cardUrl = card.getCardPictureUrl();
			// Only non-null URLs containing Chinese characters are encoded; a null URL is passed
			// to setImageUrl as it is.
			if(cardUrl != null && CommonUtils.containsChinese(cardUrl) == true ) {
				cardUrl = CommonUtils.encodeUrl(cardUrl);
			}
			this.holder.cardImage.setImageUrl(cardUrl, this.imageLoader);
			// Status 1 hides the lock and 0 shows it; any other status leaves the lock as the
			// recycled row had it.
			if(status == 1){
				this.holder.lockImage.setVisibility(View.GONE);
			}else if(status == 0){
				this.holder.lockImage.setVisibility(View.VISIBLE);	
			}
		}
		return convertView;
	}

	/**
	 * 定义缓冲类
	 */
	private final class CardViewHolder {
		TextView scoreText;
		NetworkImageView cardImage;
		ImageView lockImage;
	}
}
