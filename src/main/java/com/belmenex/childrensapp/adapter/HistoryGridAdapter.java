/*
 * Shows up to four cover images of history items as grid cells, each a square whose side is the
 * width given to the constructor. getView reuses inflated views through a private holder stored in
 * the view's tag. It loads each image with Fresco, passing the cell's previous controller to the
 * builder. setDatas only swaps the list, so the grid changes only after the caller asks it to
 * refresh.
 */
package com.belmenex.childrensapp.adapter;

import android.content.Context;
import android.net.Uri;
import android.support.annotation.LayoutRes;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.android.volley.toolbox.ImageLoader;
import com.belmenex.childrensapp.R;
import com.belmenex.childrensapp.datas.VideoInfoData;
import com.belmenex.childrensapp.util.ScreenUtils;
import com.belmenex.childrensapp.imageloader.VolleyManager;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.List;

public class HistoryGridAdapter extends BaseAdapter {
    private int mLayoutId;
    private Context mContext = null;
    private ScreenUtils mScrrnUtils = null;
    /**
     * Computed in the constructor but not used for sizing; getView uses mItemWidth.
     */
    private int mScreenWidth = 0;
    private List<VideoInfoData> mDatas = null;
    private ImageLoader mImageLoader = null;
    private LayoutInflater mInflater = null;
    /**
     * Overwritten on every getView call, so it only refers to the holder of the most recently
     * bound cell.
     */
    private ViewHolder mViewHolder = null;
    private int mItemWidth = 0;

    public HistoryGridAdapter(Context mContext, int itemWidth, List<VideoInfoData> datas, @LayoutRes int mLayoutId) {
        this.mDatas = datas;
        this.mContext = mContext;
        this.mLayoutId = mLayoutId;
        mItemWidth = itemWidth;
        mScrrnUtils = new ScreenUtils();
        mScreenWidth = mScrrnUtils.getScreenWidth(mContext);
        mImageLoader = VolleyManager.getInstance(mContext).getmImageLoaer();
        mInflater = LayoutInflater.from(mContext);
    }

    public void setDatas(List<VideoInfoData> datas) {
        this.mDatas = datas;
    }

    @Override
    public int getCount() {
        int size = 0;
        if (mDatas != null) {
            // The count is capped at four: 7 items give 4, 2 give 2, and a null list gives 0.
            size = mDatas.size() > 4 ? 4 : mDatas.size();
        }
        return size;
    }

    @Override
    public Object getItem(int position) {
        // Reads the list directly, with no cap and no null check.
        return mDatas.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            mViewHolder = new ViewHolder();
            convertView = mInflater.inflate(mLayoutId, null);
            mViewHolder.mNetImageView = (SimpleDraweeView) convertView.findViewById(R.id.img_history);
            convertView.setTag(mViewHolder);
        } else {
            mViewHolder = (ViewHolder) convertView.getTag();
        }
        String imageUrl = mDatas.get(position).getmImageUrl();
        // A null URL is passed as a null Uri instead of being parsed.
        DraweeController mController = Fresco.newDraweeControllerBuilder().setUri(imageUrl == null ? null : Uri.parse(imageUrl)).setTapToRetryEnabled(false)
                .setOldController(mViewHolder.mNetImageView.getController()).build();
        //给mImageView设置可以承载的控制器
        mViewHolder.mNetImageView.setController(mController);
        // Each cell is forced to a square of mItemWidth on both sides.
        mScrrnUtils.setImageSize(mViewHolder.mNetImageView, mItemWidth, mItemWidth);
        return convertView;
    }

    private class ViewHolder {
        private SimpleDraweeView mNetImageView;
    }
}
