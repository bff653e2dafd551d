/*
 * Fills square category tiles whose side is the height given through setHeight, with a
 * Fresco-loaded icon 20 dp smaller than the tile and the name below it. Until setHeight runs, the
 * height is 0, so tiles are sized from 0. Only position 0 gets the highlighted backgrounds.
 */
package com.belmenex.childrensapp.adapter;

import android.content.Context;
import android.net.Uri;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.belmenex.childrensapp.R;
import com.belmenex.childrensapp.common.ViewHolder;
import com.belmenex.childrensapp.datas.CategoryDatas;
import com.belmenex.childrensapp.util.DensityUtil;
import com.belmenex.childrensapp.imageloader.VolleyManager;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.List;

public class ScrollGridViewAdapter extends CommonAdapter<CategoryDatas> {
    private int initNum = 1;
    private Context mContext = null;
    private String mType = null;
    private ImageLoader mImageLoader = null;
    private int height = 0; // 设置每个item的高度

    public ScrollGridViewAdapter(Context context, List<CategoryDatas> datas, int layoutId) {
        super(context, datas, layoutId);
        this.mContext = context;
        mImageLoader = VolleyManager.getInstance(context).getmImageLoaer();
    }

    /**
     * Stores the size only; tiles already bound keep their old size until convert runs again.
     */
    public void setHeight(int height) {
        this.height = height;
    }

    @Override
    public void convert(ViewHolder viewHolder, CategoryDatas categoryDatas, int position) {
        TextView textView = viewHolder.getView(R.id.textView);
        textView.setText(categoryDatas.getName());
        LinearLayout linearLayout = viewHolder.getView(R.id.ll_image_bg);

        SimpleDraweeView imgView = viewHolder.getView(R.id.type_network_imageView);
        // The ratio of 1 together with the equal width and height keeps the icon square.
        imgView.setAspectRatio(1);
        ViewGroup.LayoutParams layoutParams = imgView.getLayoutParams();
        // Example: with height 300 and dp2px(20) giving 60, the icon is 240 px inside a 300 px
        // tile.
        layoutParams.width = height - DensityUtil.dp2px(mContext, 20);
        layoutParams.height = height - DensityUtil.dp2px(mContext, 20);
        imgView.setLayoutParams(layoutParams);

        ViewGroup.LayoutParams linearLayoutParams = linearLayout.getLayoutParams();
        linearLayoutParams.width = height;
        linearLayoutParams.height = height;
        linearLayout.setLayoutParams(linearLayoutParams);

        DraweeController draweeController = Fresco.newDraweeControllerBuilder().
                setUri(Uri.parse(categoryDatas.getLogo())).
                setTapToRetryEnabled(false).
                setOldController(imgView.getController()).
                build();
        imgView.setController(draweeController);

        // Only the first item gets the checked and circle backgrounds here; other positions are
        // cleared.
        if (position == 0) {
            viewHolder.setBackgroundRes(R.id.rl_scroll_gridview, R.drawable.gallery_item_checked);
            linearLayout.setBackgroundResource(R.mipmap.cyrcle_bg);
        } else {
            // Resource 0 removes the background, so a recycled first tile does not carry its
            // highlight to another position.
            viewHolder.setBackgroundRes(R.id.rl_scroll_gridview, 0);
            linearLayout.setBackgroundResource(0);
        }
    }
}
