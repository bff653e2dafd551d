/*
 * Binds ShoppingMenuDatas entries to grid cells, each showing the entry's name and a square Fresco
 * image loaded from its logo URL. The image size is derived from a cell height the caller supplies
 * through setHeight, so that call has to come before cells are bound.
 */
package com.belmenex.childrensapp.adapter;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belmenex.childrensapp.R;
import com.belmenex.childrensapp.common.ViewHolder;
import com.belmenex.childrensapp.datas.shopping.ShoppingMenuDatas;
import com.belmenex.childrensapp.util.CommonUtil;
import com.belmenex.childrensapp.util.DensityUtil;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.List;

public class ShopSortScrollGridViewAdapter extends CommonAdapter<ShoppingMenuDatas> {

    private Context mContext = null;
    /**
     * Cell height in pixels; it stays 0 until setHeight is called, and only cells bound afterwards
     * use a new value.
     */
    private int height = 0;

    public ShopSortScrollGridViewAdapter(Context context, List<ShoppingMenuDatas> datas, int layoutId) {
        super(context, datas, layoutId);
        this.mContext = context;
    }

    public void setHeight(int height){
        this.height = height;
    }

    @Override
    public void convert(ViewHolder viewHolder, final ShoppingMenuDatas dataItem, final int position) {
        TextView textView = viewHolder.getView(R.id.textView);

        textView.setText(dataItem.getName());

        SimpleDraweeView networkImage = viewHolder.getView(R.id.type_network_imageView);
        // A null or empty logo becomes a fixed URL, then Chinese characters are encoded, then
        // spaces, in that order.
        String imageUrl = dataItem.getLogo();
        if (imageUrl == null || TextUtils.isEmpty(imageUrl)) {
            imageUrl = "http://test/test.jpg";
        }

        if (CommonUtil.isContainChinese(imageUrl)) {
            imageUrl = CommonUtil.charEncodeToUtf_8(imageUrl);
        }
        if (imageUrl.contains(" ")) {
            imageUrl = CommonUtil.spaceToUtf8(imageUrl);
        }

        // Reusing the old controller lets Fresco recycle it when the grid reuses the cell.
        DraweeController ctrl = Fresco.newDraweeControllerBuilder()
                .setUri(Uri.parse(imageUrl))
                .setTapToRetryEnabled(false)
                .setOldController(networkImage.getController())
                .build();
        networkImage.setController(ctrl);
        networkImage.setTag(position);

        ViewGroup.LayoutParams layoutParams = networkImage.getLayoutParams();
        // The image is a square 15dp smaller than the cell height: with height 300px where 15dp is
        // 30px, each side is 270px. While height is still 0, both sides come out negative.
        layoutParams.width = height-DensityUtil.dp2px(mContext, 15);
        layoutParams.height = height-DensityUtil.dp2px(mContext, 15);
        networkImage.setLayoutParams(layoutParams);

    }
}
