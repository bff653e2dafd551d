/*
 * Shows a grid of cards, each with its score, its picture loaded through the shared Volley image
 * loader, and a lock icon driven by buy status. notifyNewData swaps in the whole list and asks the
 * grid to redraw. getView reads each entry through getItem and reuses holders kept in view tags.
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
import com.belmenex.childrensapp.util.CommonUtil;
import com.belmenex.childrensapp.imageloader.VolleyManager;

import java.util.List;

public class CardGridViewAdapter extends BaseAdapter{
	
	private List<CardPageList> mDatalists = null;
	private ViewHodler hodler = null;
	private Context mContext = null;
	private boolean mIsUnlock = false;
	private int mCardId = -1;
	
	private ImageLoader mImageLoader = null;
	
	public CardGridViewAdapter(Context context, List<CardPageList> datalist){
		mContext = context;
		mDatalists = datalist;
		
		mImageLoader = VolleyManager.getInstance(mContext).getmImageLoaer();
	}
	
	public void notifyNewData(List<CardPageList> cardList){
		mDatalists = cardList;
		notifyDataSetChanged();
	}
	
	@Override
	public int getCount() {
		// There is no null check here, so the list given to the constructor or to notifyNewData
		// must not be null.
		return mDatalists.size();
	}

	@Override
	public Object getItem(int position) {
		return mDatalists.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if(convertView == null){
			convertView = LayoutInflater.from(mContext).inflate(R.layout.card_grid_item, null);
			hodler = new ViewHodler();
			hodler.integral = (TextView)convertView.findViewById(R.id.text_integral);
			hodler.image = (NetworkImageView)convertView.findViewById(R.id.img_card);
			hodler.lock = (ImageView)convertView.findViewById(R.id.img_lock);
			convertView.setTag(hodler);
		}else{
			hodler = (ViewHodler)convertView.getTag();
		}
		
		CardPageList cardPageList = (CardPageList)getItem(position);
		if(cardPageList != null){
			int buyStatus = cardPageList.getBuyStatus();
			
			// Prefixing an empty string turns the numeric score into text; a bare int would be
			// taken by setText as a string resource id.
			hodler.integral.setText(""+cardPageList.getScores());
			hodler.image.setDefaultImageResId(R.mipmap.card_default);
			hodler.image.setErrorImageResId(R.mipmap.card_default);
			String url = cardPageList.getCardPictureUrl();
			// Only URLs containing Chinese characters are re-encoded; a null URL goes straight to
			// the loader.
			if(url != null && CommonUtil.isContainChinese(url)){
				url = CommonUtil.charEncodeToUtf_8(url);
			}
			hodler.image.setImageUrl(url, mImageLoader);
			// Status 1 hides the lock and 0 shows it; any other value leaves whatever visibility
			// the recycled view already had.
			if(buyStatus == 1){
				hodler.lock.setVisibility(View.GONE);
			}else if(buyStatus == 0){
				hodler.lock.setVisibility(View.VISIBLE);
			}
		}
		
		return convertView;
	}

	private class ViewHodler{
		TextView integral = null;
		NetworkImageView image = null;
		ImageView lock = null;
	}
	
}
