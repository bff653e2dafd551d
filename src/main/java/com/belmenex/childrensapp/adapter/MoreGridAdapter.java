/*
 * Fills grid cells with ProgramList items, each about a third of the screen wide, showing a Fresco
 * cover image, play count, name, a playing indicator, a type badge, a "new" badge and an optional
 * selection checkbox. Sizing, padding, badge images and badge margins branch on the programType
 * fixed at construction (3 versus 1, 2 and 4) and on each item's own type (1 or otherwise).
 * Checkbox state lives in a static map that every instance shares; showSelector creates it, and
 * convert reads it only while the selector is shown. A checkbox click is passed to the registered
 * listener, which must update the map itself for a check to survive rebinding.
 */
package com.belmenex.childrensapp.adapter;

import android.content.Context;
import android.net.Uri;
import android.support.annotation.LayoutRes;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.belmenex.childrensapp.R;
import com.belmenex.childrensapp.common.Constans;
import com.belmenex.childrensapp.common.ViewHolder;
import com.belmenex.childrensapp.datas.ProgramList;
import com.belmenex.childrensapp.uistytle.VolumeView;
import com.belmenex.childrensapp.util.DensityUtil;
import com.belmenex.childrensapp.util.ScreenUtils;
import com.belmenex.childrensapp.util.SpTools;
import com.belmenex.childrensapp.util.TimeUtil;
import com.belmenex.childrensapp.imageloader.VolleyManager;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.HashMap;
import java.util.List;

public class MoreGridAdapter extends CommonAdapter<ProgramList> implements Constans {

    /**
     * Position to checked state, shared by every instance because it is static; it stays null
     * until showSelector or setIsSelected assigns it.
     */
    private static HashMap<Integer, Boolean> isSelected = null;
    private ScreenUtils mScreenUtils = null;
    private Context mContext = null;
    private ImageLoader mImageLoader = null;
    private int mScreenWidth = 0;
    /**
     * Pixel sizes converted from dp once in the constructor, so convert does no unit conversion
     * for padding and margins.
     */
    private int paddingLeft = 0, paddingTop = 0, paddingRightMini = 0, paddingRightNone = 0, paddingRight3 = 0, newMarginRight = 0, newMarginRightWide = 0,
            paddingBottomMid = 0, paddingBottomSmall = 0, paddingBottomWide = 0, paddingBottomDefault = 0;
    private int mprogramType;
    /**
     * Cells keep this 312:300 width-to-height ratio; only the ratio matters, not the absolute
     * numbers.
     */
    private int width = 312, heigh = 300; //图片宽高
    /**
     * When false, convert never reads the selection map, so a null map does no harm.
     */
    private boolean isShow = false;
    private OnProgramItemSelectListener mOnProgramItemSelectListener = null;

    public MoreGridAdapter(Context context, List<ProgramList> datas, @LayoutRes int layoutId, int programType) {
        super(context, datas, layoutId);
        this.mContext = context;
        this.mprogramType = programType;
        mImageLoader = VolleyManager.getInstance(context).getmImageLoaer();
        mScreenUtils = new ScreenUtils();
        mScreenWidth = mScreenUtils.getScreenWidth(mContext);
        paddingLeft = DensityUtil.dp2px(context, 1);
        paddingTop = DensityUtil.dp2px(context, 1);
        paddingRightMini = DensityUtil.dp2px(context, 6);
        paddingRightNone = DensityUtil.dp2px(context, 0);
        paddingRight3 = DensityUtil.dp2px(context, 11);
        newMarginRight = DensityUtil.dp2px(context, 8);
        newMarginRightWide = DensityUtil.dp2px(context, 13);
        paddingBottomMid = DensityUtil.dp2px(context, 7);
        paddingBottomSmall = DensityUtil.dp2px(context, 2);
        paddingBottomWide = DensityUtil.dp2px(context, 7);
        paddingBottomDefault = DensityUtil.dp2px(context, 2);
    }

    /**
     * Discards any earlier checks by building a fresh map with false for positions 0 to 499;
     * positions from 500 have no entry and are read as unchecked. It does not refresh visible
     * views itself.
     */
    public void showSelector(boolean isShow) {
        this.isShow = isShow;
        isSelected = new HashMap<Integer, Boolean>();
        for (int i = 0; i < 500; i++) {
            getIsSelected().put(i, false);
        }
    }

    @Override
    public void convert(ViewHolder viewHolder, final ProgramList item, final int position) {

        RelativeLayout contentLayout = viewHolder.getView(R.id.content_layout);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        // Example: on a 1080 px screen where dp2px(6.7) gives 20, the width is 360 - 20 = 340 and
        // the height is floor(340 * 300 / 312) = 326. For type 3, with 11 dp at 33 px, it is
        // floor(307 * 300 / 312) = 295.
        if (mprogramType == 3) {
            layoutParams.width = (mScreenWidth / 3) - DensityUtil.dp2px(mContext, (float) 6.7);
            // Type 3 takes the ratio of the width left after the right padding it applies below,
            // so the drawn area keeps the 312:300 shape.
            layoutParams.height = (int) Math.floor((layoutParams.width - paddingRight3) * heigh * 1.0f / width);
        } else {
            layoutParams.width = (mScreenWidth / 3) - DensityUtil.dp2px(mContext, (float) 6.7);
            layoutParams.height = (int) Math.floor(layoutParams.width * heigh * 1.0f / width);
        }
        contentLayout.setLayoutParams(layoutParams);
        // Program types 1, 2 and 4 give series items (type 1) 6 dp right and 7 dp bottom padding,
        // and other items none on the right and 2 dp at the bottom. Every other program type uses
        // 11 dp on the right with 7 or 2 dp at the bottom.
        if (mprogramType == 1 || mprogramType == 2 || mprogramType == 4) {
            if (item.getType() == 1) {
                contentLayout.setPadding(paddingLeft, paddingTop, paddingRightMini, paddingBottomMid);
            } else {
                contentLayout.setPadding(paddingLeft, paddingTop, paddingRightNone, paddingBottomSmall);
            }
        } else {
            if (item.getType() == 1) {
                contentLayout.setPadding(paddingLeft, paddingTop, paddingRight3, paddingBottomWide);
            } else {
                contentLayout.setPadding(paddingLeft, paddingTop, paddingRight3, paddingBottomDefault);
            }
        }

        TextView listenerText = viewHolder.getView(R.id.listener_textview);
        int playCount = item.getPlaycount();
        String playCountStr;
        // Counts above 99999 are shown in units of ten thousand with two decimals, for example
        // 123456 gives "12.35" plus the play_count suffix. The format uses the default locale, so
        // the decimal separator can change.
        if (playCount > 99999) {
            playCountStr = (String.format("%.2f", playCount / 10000.0)) + mContext.getResources().getString(R.string.play_count);
        } else {
            playCountStr = playCount + "";
        }
        listenerText.setText(playCountStr);

        TextView nameText = viewHolder.getView(R.id.item_name);
        nameText.setText(item.getName());

        final SimpleDraweeView imgView = viewHolder.getView(R.id.item_img);
        // Passing the recycled view's old controller lets Fresco reuse it instead of building
        // everything again.
        DraweeController draweeController = Fresco.newDraweeControllerBuilder().
                setUri(Uri.parse(item.getImageUrl())).
                setTapToRetryEnabled(false).
                setOldController(imgView.getController()).
                build();
        imgView.setController(draweeController);

        imgView.setTag(position);

        VolumeView volumeView = viewHolder.getView(R.id.img_playing);
        // The indicator shows only for audio (media type 1) whose id matches the "programId"
        // preference; the default 0 matches no item unless an item's id is 0.
        int id = SpTools.getInt(mContext, "programId", 0);
        if (id == item.getId() && item.getMediaType() == 1) {
            volumeView.setVisibility(View.VISIBLE);
        } else {
            volumeView.setVisibility(View.INVISIBLE);
        }
        final ImageView mTypeImageView = viewHolder.getView(R.id.type_imageView);
        // For program types 1, 2 and 4, only series items show the badge, each with its own image.
        // Type 3 changes the image but never the visibility, so that stays as the layout or the
        // previous binding left it.
        if (mprogramType == 1) {
            if (item.getType() == 1) {
                // isShown is also false when an ancestor is hidden, and then visibility is set
                // again, which does no harm.
                if (!mTypeImageView.isShown()) {
                    mTypeImageView.setVisibility(View.VISIBLE);
                }
                mTypeImageView.setImageResource(R.mipmap.baike_serise_bg);
            } else {
                mTypeImageView.setVisibility(View.INVISIBLE);
                mTypeImageView.setImageResource(R.mipmap.common_movie_bg);
            }
        } else if (mprogramType == 2 || mprogramType == 4) {
            if (item.getType() == 1) {
                if (!mTypeImageView.isShown()) {
                    mTypeImageView.setVisibility(View.VISIBLE);
                }
                mTypeImageView.setImageResource(R.mipmap.cartoon_story_series_bg);
            } else {
                mTypeImageView.setVisibility(View.INVISIBLE);
                mTypeImageView.setImageResource(R.mipmap.common_movie_bg);
            }
        } else if (mprogramType == 3) {
            if (item.getType() == 1) {
                mTypeImageView.setImageResource(R.mipmap.song_sefies_bg);
            } else {
                mTypeImageView.setImageResource(R.mipmap.song_movie_bg);
            }
        }

        final CheckBox mCheckBox = viewHolder.getView(R.id.cb_selector);
        // Only type 2 items get a checkbox, and only while the selector is shown; every other case
        // hides it with GONE, so it takes no space.
        if (isShow && item.getType() == 2) {
            mCheckBox.setVisibility(View.VISIBLE);
            mCheckBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mOnProgramItemSelectListener != null) {
                        // The map is not changed here; the listener gets the checkbox, position
                        // and item and decides the new state.
                        mOnProgramItemSelectListener.onItemSelect(mCheckBox, position, item);
                    }
                }
            });
            // A missing or null entry counts as unchecked, which covers positions of 500 and
            // beyond.
            mCheckBox.setChecked(Boolean.TRUE.equals(getIsSelected().get(position)));
        } else {
            mCheckBox.setVisibility(View.GONE);
        }


        // The "new" badge is pinned to the type badge's top-right corner; only its right margin
        // changes, 8 dp for series and 0 for others under types 1, 2 and 4, and 13 dp otherwise.
        RelativeLayout.LayoutParams newParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        ImageView newImageView = viewHolder.getView(R.id.new_imageview);
        newParams.addRule(RelativeLayout.ALIGN_RIGHT, mTypeImageView.getId());
        newParams.addRule(RelativeLayout.ALIGN_TOP, mTypeImageView.getId());

        if (mprogramType == 1 || mprogramType == 2 || mprogramType == 4) {
            if (item.getType() == 1) {
                newParams.topMargin = paddingTop;
                newParams.rightMargin = newMarginRight;
            } else {
                newParams.topMargin = paddingTop;
                newParams.rightMargin = paddingRightNone;
            }
        } else {
            newParams.topMargin = paddingTop;
            newParams.rightMargin = newMarginRightWide;
        }
        newImageView.setLayoutParams(newParams);
        // The badge shows only when the item's sequencetime is strictly later than
        // TimeUtil.getNewFlagTime().
        if (item.getSequencetime() > TimeUtil.getNewFlagTime()) {
            newImageView.setVisibility(View.VISIBLE);
        } else {
            newImageView.setVisibility(View.INVISIBLE);
        }
    }


    /**
     * Static, so it returns the map shared by all instances, or null before showSelector or
     * setIsSelected.
     */
    public static HashMap<Integer, Boolean> getIsSelected() {
        return isSelected;
    }

    public static void setIsSelected(HashMap<Integer, Boolean> isSelected) {
        MoreGridAdapter.isSelected = isSelected;
    }

    public void setOnProgramItemSelectListener(OnProgramItemSelectListener onProgramItemSelectListener) {
        this.mOnProgramItemSelectListener = onProgramItemSelectListener;
    }

    public interface OnProgramItemSelectListener {
        void onItemSelect(CheckBox view, int position, ProgramList datas);
    }
}
