/*
 * Fills each row of a goods list from a TbkFavoritesItem and loads its picture with Fresco after
 * the URL is normalized. The discount price is shown plainly and the reserve price is struck
 * through. A tap on the row's taobao_icon view is forwarded, with that row's item, to the listener
 * set through setOnTaoBaoClickListener, if one is set.
 */
package com.belmenex.childrensapp.adapter;

import android.content.Context;
import android.graphics.Paint;
import android.net.Uri;
import android.support.annotation.LayoutRes;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.belmenex.childrensapp.R;
import com.belmenex.childrensapp.common.ViewHolder;
import com.belmenex.childrensapp.datas.shopping.TbkFavoritesItem;
import com.belmenex.childrensapp.util.CommonUtil;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.List;

public class GoodsInfoAdapter extends CommonAdapter<TbkFavoritesItem>{

	private Context mContext = null;
	public GoodsInfoAdapter(Context context, List<TbkFavoritesItem> datas, @LayoutRes int layoutId) {
		super(context, datas, layoutId);
		mContext = context;
	}

	@Override
	public void convert(ViewHolder holder, final TbkFavoritesItem item, int position) {
		SimpleDraweeView icon = holder.getView(R.id.goods_icon);
		TextView name = holder.getView(R.id.goods_name);
		TextView tv_description = holder.getView(R.id.goods_detail);
		TextView price = holder.getView(R.id.goods_price);
		TextView OrignalPrice = holder.getView(R.id.goods_original_price);
		ImageView taobaoIcon = holder.getView(R.id.taobao_icon);

		name.setText(item.getShop_title());
		tv_description.setText(item.getTitle());
		price.setText("¥"+item.getZk_final_price());
		OrignalPrice.setText("¥"+item.getReserve_price());
		// ORing in the strike-through flag keeps the paint's other flags intact.
		OrignalPrice.getPaint().setFlags(OrignalPrice.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
		String url = item.getPict_url();
		// A missing URL falls back to a fixed placeholder; Chinese characters and then spaces are
		// encoded so Uri.parse receives a usable string.
		if(url == null || TextUtils.isEmpty(url)){
			url = "http://test/test.jpg";
		}
		if(CommonUtil.isContainChinese(url)){
			url = CommonUtil.charEncodeToUtf_8(url);
		}
		if(url.contains(" ")){
			url = CommonUtil.spaceToUtf8(url);
		}
		Uri uri = Uri.parse(url);
		icon.setController(Fresco.newDraweeControllerBuilder()
				.setUri(uri)
				.setTapToRetryEnabled(false)
				.setOldController(icon.getController())
				.build());
		icon.setAspectRatio(1f);
		
		// A fresh listener is set on every bind so a recycled row reports its current item; the
		// callback field is read at click time, so a listener set later still takes effect.
		taobaoIcon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(taoBaoClickListener != null){
					taoBaoClickListener.TaoBaoClick(item);
				}
			}
		});
	}
	

	//淘宝图标点击的回调
	private OnTaoBaoClickListener taoBaoClickListener = null;

	public void setOnTaoBaoClickListener(OnTaoBaoClickListener listener){
		taoBaoClickListener = listener;
	}
	/**
	 * 淘宝图标点击的监听
	 */
	public interface OnTaoBaoClickListener{

		/**
		 * Receives the item of the row whose icon was tapped.
		 */
		void TaoBaoClick(TbkFavoritesItem item);
	}
}
