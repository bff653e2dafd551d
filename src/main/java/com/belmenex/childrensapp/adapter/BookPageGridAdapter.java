/*
 * Builds each cell of a book album grid from a BookPageList item. bindView sizes the cover box to
 * a third of the screen width and picks padding and badge margins by item type (1 or other). It
 * then formats the play count, loads the cover through Fresco, and shows a "new" badge while the
 * item's sequence time is ahead of the current time. In selectable mode, type-2 cells show a
 * checkbox whose ticked state is read from a static map shared by every instance. setSelectable
 * creates that map, and checkbox clicks are only forwarded to itemCheckListener.
 */
package com.belmenex.childrensapp.adapter;

import android.content.Context;
import android.net.Uri;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.belmenex.childrensapp.R;
import com.belmenex.childrensapp.common.PathConstants;
import com.belmenex.childrensapp.common.ViewHolder;
import com.belmenex.childrensapp.datas.BookPageList;
import com.belmenex.childrensapp.imageloader.VolleyManager;
import com.belmenex.childrensapp.util.AgeUtil;
import com.belmenex.childrensapp.util.CommonUtils;
import com.belmenex.childrensapp.util.DensityUtil;
import com.belmenex.childrensapp.util.ScreenUtil;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.HashMap;
import java.util.List;

/**
 * 绘本首页专辑网格列表
 *
 */
public final class BookPageGridAdapter extends BaseDataAdapter implements
        PathConstants {
    private ScreenUtil imageUtil = null;
    /**
     * Shared across all instances and null until setSelectable runs; bindView reads it only when
     * selectable is true, which only setSelectable can set.
     */
    private static HashMap<Integer, Boolean> checkedStates = null;
    private Context context = null;
    private ImageLoader imageLoader = null;
    private int screenWidth = 0;
    private int rightPadding = 0;
    private int rightMarginSmall = 0;
    private int leftPadding = 0;
    private int topPadding = 0;
    private int rightPaddingNormal = 0;
    private int bottomPadding = 0;
    private int bottomPaddingNormal = 0;
    private int coverHeight = 312;
    private int coverRatio = 300;
    private boolean selectable = false;
    /**
     * Receives the clicked checkbox, the cell position and its item; the adapter itself does not
     * change checkedStates on a click.
     */
    public interface OnItemCheckListener {
        void onItemChecked(CheckBox checkBox, int position, BookPageList item);
    }
    public OnItemCheckListener itemCheckListener = null;

    @Override
    public final void bindView(ViewHolder holder, final Object item, final int position) {
        final BookPageList bookPage = (BookPageList) item;
        RelativeLayout imageLayout = (RelativeLayout) holder.findView(R.id.content_layout);
        RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);
        // Cell width is a third of the screen minus 6.7 dp; for example, a 1080 px screen where
        // 6.7 dp converts to 20 px gives 360 - 20 = 340 px.
        param.width = (screenWidth / 3) - DensityUtil.dipToPx(context, 6.7f);
        // Height scales the width by coverRatio/coverHeight, that is 300/312: 340 * 300 / 312 =
        // 326.9, floored to 326 px.
        param.height = (int) Math.floor((param.width * this.coverRatio * 1.0f) / this.coverHeight);
        imageLayout.setLayoutParams(param);
        // Type-1 items get the wider right and bottom padding; all other types use the normal
        // values set in the constructor.
        if (bookPage.getType() == 1) {
            imageLayout.setPadding(this.leftPadding, this.topPadding, this.rightPadding,
                    this.bottomPadding);
        } else {
            imageLayout.setPadding(this.leftPadding, this.topPadding, this.rightPaddingNormal,
                    this.bottomPaddingNormal);
        }

        TextView listenerTextView = (TextView) holder.findView(R.id.listener_textview);
        int playCount = bookPage.getPlayCount();
        String play;
        // Counts above 99999 are shown in units of ten thousand with two decimals plus the
        // play_count suffix: 123456 becomes "12.35" followed by that string, while 99999 stays
        // "99999".
        if (playCount > 99999) {
            play = String.format("%.2f", playCount / 10000.0)
                    + context.getResources().getString(R.string.play_count);
        } else {
            play = String.valueOf(playCount);
        }
        listenerTextView.setText(play);
        TextView name = (TextView) holder.findView(R.id.item_name);
        name.setText(bookPage.getName());
        SimpleDraweeView headImage = (SimpleDraweeView) holder.findView(R.id.item_img);
        if (bookPage.getImage() != null) {
            String logoUrl = bookPage.getImage();
            // Cover URLs that contain Chinese characters are encoded before Uri.parse.
            if (CommonUtils.containsChinese(logoUrl) == true) {
                logoUrl = CommonUtils.encodeUrl(logoUrl);
            }
            // Passing the view's old controller lets Fresco reuse it when the cell is recycled.
            DraweeController controller = Fresco.newDraweeControllerBuilder()
                    .setUri(Uri.parse(logoUrl)).setTapToRetryEnabled(false)
                    .setOldController(headImage.getController()).build();
            headImage.setController(controller);
        } else {
            // Clearing the controller keeps a recycled cell from showing the previous item's
            // cover.
            headImage.setController(null);
        }
        headImage.setTag(position);
        ImageView typeImage = (ImageView) holder.findView(R.id.type_imageView);
        if (bookPage.getType() == 1) {
            if (typeImage.isShown() == false) {
                typeImage.setVisibility(View.VISIBLE);
            }
            typeImage.setImageResource(R.mipmap.baike_serise_bg);
        } else {
            // Other types hide the badge but still set an image, and INVISIBLE keeps the badge's
            // space in the layout.
            typeImage.setVisibility(View.INVISIBLE);
            typeImage.setImageResource(R.mipmap.common_movie_bg);
        }
        final CheckBox checkBox = (CheckBox) holder.findView(R.id.cb_selector);
        if (selectable == true && bookPage.getType() == 2) {
            checkBox.setVisibility(View.VISIBLE);
            // The listener is set on every bind so it captures this cell's current position and
            // item, not those of whatever the view showed before.
            checkBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (itemCheckListener != null) {
                        itemCheckListener.onItemChecked(checkBox, position, bookPage);
                    }
                }
            });
            // Boolean.TRUE.equals treats a missing key, such as a position of 500 or more, as
            // unchecked instead of failing on a null unboxing.
            checkBox.setChecked(Boolean.TRUE.equals(checkedStates.get(position)));
        } else {
            checkBox.setVisibility(View.GONE);
        }
        RelativeLayout.LayoutParams newParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        ImageView newImageView = (ImageView) holder.findView(R.id.new_imageview);
        // The new badge is aligned to the type badge's top-right corner, with an 8 dp right margin
        // for type 1 and the normal right padding otherwise.
        newParams.addRule(RelativeLayout.ALIGN_RIGHT, typeImage.getId());
        newParams.addRule(RelativeLayout.ALIGN_TOP, typeImage.getId());
        if (bookPage.getType() == 1) {
            newParams.topMargin = this.topPadding;
            newParams.rightMargin = this.rightMarginSmall;
        } else {
            newParams.topMargin = this.topPadding;
            newParams.rightMargin = this.rightPaddingNormal;
        }
        newImageView.setLayoutParams(newParams);
        long orderTime = bookPage.getSequencetime();
        long curTime = AgeUtil.getCurrentTime();
        // Both values are compared as raw longs, so they must use the same time unit.
        if (orderTime > curTime) {
            newImageView.setVisibility(View.VISIBLE);
        } else {
            newImageView.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * 构造器
     */
    public BookPageGridAdapter(Context context, List<BookPageList> list) {
        super(context, list, R.layout.more_grid_item);
        this.context = context;
        // The VolleyManager instance is set up with the context before newImageLoader is called.
        VolleyManager.getInstance(context);
        this.imageLoader = VolleyManager.newImageLoader();
        this.imageUtil = new ScreenUtil();
        this.screenWidth = ScreenUtil.getScreenWidth(this.context);
        this.rightPadding = DensityUtil.dipToPx(context, 6.0f);
        this.rightMarginSmall = DensityUtil.dipToPx(context, 8.0f);
        this.leftPadding = DensityUtil.dipToPx(context, 1.0f);
        this.topPadding = DensityUtil.dipToPx(context, 1.0f);
        this.rightPaddingNormal = DensityUtil.dipToPx(context, 0.0f);
        this.bottomPadding = DensityUtil.dipToPx(context, 7.0f);
        this.bottomPaddingNormal = DensityUtil.dipToPx(context, 2.0f);
    }

    public final void setSelectable(boolean selectable) {
        this.selectable = selectable;
        // Each call replaces the static map, which clears ticks for every instance sharing it, and
        // presets positions 0 to 499 to false.
        checkedStates = new HashMap<Integer, Boolean>();
        for (int i = 0; i < 500; i++) {
            checkedStates.put(i, false);
        }
    }

    public static HashMap<Integer, Boolean> getCheckedStates() {
        return checkedStates;
    }
}
