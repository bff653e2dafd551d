/*
 * Binds TbkFavoritesItem entries to grid cells through CommonAdapter's ViewHolder. convert fills
 * in the shop title, item title, final price and struck-through reserve price. It then loads the
 * item picture with a Fresco controller and wires the Taobao icon to OnTaoBaoClickListener. The
 * listener field is read when the icon is tapped, so setOnTaoBaoClickListener may be called before
 * or after rows are bound.
 */
package com.belmenex.childrensapp.adapter;

import android.content.Context;
import android.graphics.Paint;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.belmenex.childrensapp.R;
import com.belmenex.childrensapp.common.ViewHolder;
import com.belmenex.childrensapp.datas.shopping.TbkFavoritesItem;
import com.belmenex.childrensapp.util.CommonUtil;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.List;

public class ShopGridViewAdapter extends CommonAdapter<TbkFavoritesItem> {
    private Context mContext = null;
    private OnTaoBaoClickListener taoBaoClickListener = null;



    public ShopGridViewAdapter(Context context, List<TbkFavoritesItem> datas, int layoutId) {
        super(context, datas, layoutId);
        this.mContext = context;

    }

    @Override
    public void convert(ViewHolder viewHolder, final TbkFavoritesItem item, final int position) {

        TextView title = viewHolder.getView(R.id.textView_title);
        TextView desp  = viewHolder.getView(R.id.textView_desp);
        TextView finalPrice = viewHolder.getView(R.id.textview_tk_rate);
        TextView reservePrice = viewHolder.getView(R.id.textview_reserve_price);
        title.setText(item.getShop_title());
        desp.setText(item.getTitle());
        // Both prices are prefixed with the U+00A5 currency sign.
        finalPrice.setText("\u00a5" + item.getZk_final_price());
        reservePrice.setText("\u00a5" + item.getReserve_price());
        // OR-ing the strike-through flag into the existing paint flags keeps the other flags, and
        // repeating it on a recycled cell changes nothing.
        reservePrice.getPaint().setFlags(reservePrice.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);


        SimpleDraweeView networkImage = viewHolder.getView(R.id.type_network_imageView);
        // A null or empty picture URL is replaced by a fixed URL, so Uri.parse always receives a
        // non-empty string.
        String imageUrl = item.getPict_url();
        if (imageUrl == null || TextUtils.isEmpty(imageUrl)) {
            imageUrl = "http://test/test.jpg";
        }

        // Chinese characters are encoded first and spaces second, each only when present.
        if (CommonUtil.isContainChinese(imageUrl)) {
            imageUrl = CommonUtil.charEncodeToUtf_8(imageUrl);
        }
        if (imageUrl.contains(" ")) {
            imageUrl = CommonUtil.spaceToUtf8(imageUrl);
        }


        // Passing the cell's old controller lets Fresco reuse it for the recycled view;
        // tap-to-retry is turned off.
        DraweeController ctrl = Fresco.newDraweeControllerBuilder()
                .setUri(Uri.parse(imageUrl))
                .setTapToRetryEnabled(false)
                .setOldController(networkImage.getController())
                .build();
        networkImage.setController(ctrl);

        networkImage.setTag(position);
        // An aspect ratio of 1.0 makes the drawee's height follow its width, so the picture stays
        // square at any column width.
        networkImage.setAspectRatio(1.0f);

        ImageView imageView =  viewHolder.getView(R.id.img_taobao);
        // The item is captured at each bind, so a recycled cell's icon reports the item it
        // currently shows.
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (taoBaoClickListener != null){
                    taoBaoClickListener.TaoBaoClick(item);
                }
            }
        });
    }

    public void setOnTaoBaoClickListener(OnTaoBaoClickListener listener){
        this.taoBaoClickListener = listener;
    }

    public interface OnTaoBaoClickListener{
       void TaoBaoClick(TbkFavoritesItem item);
    }
}
