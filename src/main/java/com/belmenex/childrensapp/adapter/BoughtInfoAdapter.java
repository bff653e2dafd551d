/*
 * Fills each row of a bought-goods list from an OrderList: name, category, purchase time, price
 * with a yuan sign, and the order number after a localized label. The row icon is loaded by Fresco
 * from the item's image URL once that URL is normalized.
 */
package com.belmenex.childrensapp.adapter;

import android.content.Context;
import android.net.Uri;
import android.support.annotation.LayoutRes;
import android.text.TextUtils;
import android.widget.TextView;

import com.belmenex.childrensapp.R;
import com.belmenex.childrensapp.common.ViewHolder;
import com.belmenex.childrensapp.datas.OrderList;
import com.belmenex.childrensapp.util.CommonUtil;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.List;

public class BoughtInfoAdapter extends CommonAdapter<OrderList>{

	private Context mContext = null;
	
	public BoughtInfoAdapter(Context context, List<OrderList> datas, @LayoutRes int layoutId) {
		super(context, datas, layoutId);
		mContext = context;
	}

	@Override
	public void convert(ViewHolder holder, OrderList item, int position) {
		SimpleDraweeView icon = holder.getView(R.id.goods_icon);
		TextView name = holder.getView(R.id.goods_name);
		TextView tv_type = holder.getView(R.id.goods_type);
		TextView buyTime = holder.getView(R.id.buy_time);
		TextView price = holder.getView(R.id.goods_price);
		TextView tv_orderNum = holder.getView(R.id.order_number);

		name.setText(item.getName());
		tv_type.setText(item.getCategoryName());
		buyTime.setText(item.getBuytime());
		price.setText("¥ "+CommonUtil.getRealPrice(item.getPrice()));
		tv_orderNum.setText(mContext.getResources().getString(R.string.ordernum)+item.getOrderNumber());
		
		String mImageUrl = item.getImageUrl();
				// An absent or empty URL is swapped for a fixed placeholder so Uri.parse always
				// gets a string; Chinese characters and then spaces are encoded by CommonUtil
				// before parsing.
				if(mImageUrl == null || TextUtils.isEmpty(mImageUrl)){
					mImageUrl = "http://test/test.jpg";
				}
				if(CommonUtil.isContainChinese(mImageUrl)){
					mImageUrl = CommonUtil.charEncodeToUtf_8(mImageUrl);
				}
				if(mImageUrl.contains(" ")){
					mImageUrl = CommonUtil.spaceToUtf8(mImageUrl);
				}
				Uri uri = Uri.parse(mImageUrl);
				// Passing the old controller lets Fresco reuse it when the row view is recycled.
				icon.setController(Fresco.newDraweeControllerBuilder()
						.setUri(uri)
						.setTapToRetryEnabled(false)
						.setOldController(icon.getController())
						.build());
				icon.setAspectRatio(1f);
	}
	
}
