/*
 * Fills favourite-video grid cells through BaseDataAdapter's bindView, which supplies a
 * ViewHolder, the item and its position. The flag given to the constructor picks the cell width
 * formula, the padding and the type badge: 3 gets narrower cells and the song badge, while 1, 2
 * and 4 get the common badge. Each cell's height comes from its width through the 312:300 design
 * ratio. Pixel paddings are converted from dp once, in the constructor. Covers load through
 * Fresco, and isEditable decides whether each cell shows the edit icon.
 */
package com.belmenex.childrensapp.adapter;

import android.content.Context;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.belmenex.childrensapp.R;
import com.belmenex.childrensapp.common.PathConstants;
import com.belmenex.childrensapp.common.ViewHolder;
import com.belmenex.childrensapp.datas.VideoInfoData;
import com.belmenex.childrensapp.imageloader.VolleyManager;
import com.belmenex.childrensapp.util.DensityUtil;
import com.belmenex.childrensapp.util.ScreenUtil;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.List;

/**
 * 我的收藏grid适配器
 */
public final class CollectionGridAdapter extends BaseDataAdapter implements PathConstants {
    private ScreenUtil screenHelper = null;
    private Context context = null;
    private ImageLoader imageLoader = null;
    
    /**
     * Screen width in pixels, read once here and split into thirds for each cell.
     */
    private int screenScaledWidth = 0;
    
    CollectionEditListener editListener = null;// 编辑状态更新监听

    private boolean isEditable = false;// 是否处于编辑状态

    private int itemPaddingLeft = 0;
    private int itemPaddingTop = 0;
    private int itemPaddingRight = 0;
    private int itemPaddingRightNormal = 0;
    private int itemPaddingBottom = 0;
    private int itemPaddingBottomNormal = 0;
    
    /** 设计尺寸的宽高 */
    private int originalWidth = 312;
    private int originalHeight = 300;
    private int gridFlag;

    /**
     * The list is raw, so every element must be a VideoInfoData, because bindView casts each item.
     */
    public CollectionGridAdapter(Context c, List l, int flag) {
        super(c, l, R.layout.collection_grid_item);
        context = c;
        isEditable = false;
        gridFlag = flag;

        VolleyManager.getInstance(context);
        imageLoader = VolleyManager.newImageLoader();
        
        screenHelper = new ScreenUtil();
        screenScaledWidth = ScreenUtil.getScreenWidth(context);

        // dp values are converted to pixels once here rather than on every bind.
        itemPaddingLeft = DensityUtil.dip2px(c, 1.0f);
        itemPaddingTop = DensityUtil.dip2px(c, 1.0f);
        itemPaddingRight = DensityUtil.dip2px(c, 13.0f);
        itemPaddingRightNormal = DensityUtil.dip2px(c, 6.0f);
        itemPaddingBottom = DensityUtil.dip2px(c, 2.0f);
        itemPaddingBottomNormal = DensityUtil.dip2px(c, 2.0f);
    }

    @Override
    public final void bindView(ViewHolder holder, Object obj, int position) {
        VideoInfoData videoItem = (VideoInfoData) obj;
        RelativeLayout layoutRel = (RelativeLayout) holder.findView(R.id.content_layout);
        RelativeLayout.LayoutParams itemLayoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);

        // At 1080 px wide with 3 px per dp, flag 3 gives width 360-60=300 and height
        // floor((300-39)*300/312)=250. Other flags give width 360-30=330 and height
        // floor(330*300/312)=317.
        if (gridFlag == 3) {
            itemLayoutParams.width = screenScaledWidth / 3 - DensityUtil.dip2px(context, 20.0f);
            itemLayoutParams.height = (int) (Math.floor((itemLayoutParams.width - itemPaddingRight)
                    * originalHeight * 1f / originalWidth));
        } else {
            itemLayoutParams.width = screenScaledWidth / 3 - DensityUtil.dip2px(context, 10.0f);
            itemLayoutParams.height = (int) (Math.floor(itemLayoutParams.width
                    * originalHeight * 1f / originalWidth));
        }

        layoutRel.setLayoutParams(itemLayoutParams);
        
        // Flags 1, 2 and 4 use the 6 dp right padding; every other flag, including 3, uses 13 dp.
        if(gridFlag == 2 || gridFlag == 4 
                || gridFlag == 1){
            layoutRel.setPadding(itemPaddingLeft, itemPaddingTop, 
                    itemPaddingRightNormal, itemPaddingBottomNormal);
        }else{
            layoutRel.setPadding(itemPaddingLeft, itemPaddingTop, 
                    itemPaddingRight, itemPaddingBottom);
        }

        //大于99999，除以10000并保留两位小数
        TextView listenerText = (TextView) holder.findView(R.id.listener_textview);
        // 123456 plays show as 12.35 plus the play_count suffix, while 99999 shows as is;
        // String.format uses the default locale, so the decimal mark can be a comma.
        int playCount = videoItem.getmPlayCount();
        String countStr = (playCount > 99999) ? (String.format("%.2f", playCount * 1.0d / 10000) + context.getResources().getString(R.string.play_count)) : String.valueOf(playCount);
        listenerText.setText(countStr);
        
        TextView nameText = (TextView) holder.findView(R.id.item_name);
        nameText.setText(videoItem.getmVideoName());

        SimpleDraweeView imageView = (SimpleDraweeView) holder.findView(R.id.item_img);
        
        // With a null URL the image is cleared, so a recycled cell does not keep its previous
        // image.
        if (null != videoItem.getmImageUrl()) {
            // Passing the old controller lets Fresco reuse the cell's existing controller, and
            // tap-to-retry is turned off.
            DraweeController controller = Fresco.newDraweeControllerBuilder()
                    .setUri(Uri.parse(videoItem.getmImageUrl()))
                    .setTapToRetryEnabled(false)
                    .setOldController(imageView.getController()).build();
            imageView.setController(controller);
        } else {
            imageView.setImageURI((Uri) null);
        }
        
        ImageView typeImage = (ImageView) holder.findView(R.id.type_imageView);
        // Flags outside 1 to 4 leave the badge as it was.
        if (gridFlag == 1 || gridFlag == 2 || 
                gridFlag == 4) {
            typeImage.setImageResource(R.mipmap.common_movie_bg);
        } else if (gridFlag == 3) {
            typeImage.setImageResource(R.mipmap.song_movie_bg);
        }
        
        ImageView editImage = (ImageView) holder.findView(R.id.edit_imageview);
        // The constructor starts isEditable as false, so cells start with the edit icon hidden.
        if (isEditable) {
            editImage.setVisibility(View.VISIBLE);
        } else {
            editImage.setVisibility(View.GONE);
        }
        editImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                if (editListener != null) {
                    CollectionEditListener listener = editListener;
                }
            }
        });
    }
    
    public interface CollectionEditListener {
    }
}
