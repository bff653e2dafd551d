/*
 * Binds recorded works to grid cells: a cover image via Fresco, the author name, the play count,
 * the recording time, and either a not-released marker or a like count with a liked or unliked
 * icon. setIsShowDelete toggles an edit button on every cell and redraws. While delete mode is on,
 * taps on the like area are ignored and taps on the edit button go to onChannelItemEdit. The
 * listener set through setOnBookClickListener receives both kinds of tap, with the cell's item and
 * position, and the record list can be replaced through the notifyDataSetChanged overload.
 */
package com.belmenex.childrensapp.adapter;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belmenex.childrensapp.R;
import com.belmenex.childrensapp.datas.RecordPageList;
import com.belmenex.childrensapp.util.CommonUtil;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.AbstractDraweeController;
import com.facebook.drawee.view.SimpleDraweeView;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class MyworksGridAdapter extends BaseAdapter {

    private Context mContext = null;

    /**
     * Holds the holder of the cell bound last; getView reassigns it on each call, so it only means
     * something within a single call.
     */
    private ViewHolder viewHolder = null;

    private List<RecordPageList> mRecordPageList = null;

    private LayoutInflater inflater = null;

    private OnBookClickListener mBookListener = null;
    private boolean isDelete = false;//是否显示删除按钮

    public MyworksGridAdapter(Context context, List<RecordPageList> datalist) {
        mContext = context;
        mRecordPageList = datalist;
        inflater = LayoutInflater.from(mContext);
        this.isDelete = false;
    }

    public void setIsShowDelete(boolean isDelete) {
        this.isDelete = isDelete;
        notifyDataSetChanged();
    }

    /**
     * Replaces the list and redraws; a null list gives an empty grid, since getCount and getItem
     * check for it.
     */
    public void notifyDataSetChanged(List<RecordPageList> recordList) {
        this.mRecordPageList = recordList;
        notifyDataSetChanged();
    }


    @Override
    public int getCount() {
        return mRecordPageList == null ? 0 : mRecordPageList.size();
    }

    @Override
    public Object getItem(int position) {
        return mRecordPageList == null ? null : mRecordPageList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = inflater.inflate(R.layout.works_grid_item, null);

            viewHolder.image = (SimpleDraweeView) convertView.findViewById(R.id.list_img);
            viewHolder.userName = (TextView) convertView.findViewById(R.id.book_user_name);
            viewHolder.recordTime = (TextView) convertView.findViewById(R.id.book_record_time);
            viewHolder.playCount = (TextView) convertView.findViewById(R.id.book_play_count);
            viewHolder.likeImage = (ImageView) convertView.findViewById(R.id.book_like_image);
            viewHolder.likeCount = (TextView) convertView.findViewById(R.id.book_like_count);
            viewHolder.likeLinear = (LinearLayout) convertView.findViewById(R.id.book_like_linear);
            viewHolder.editImage = (ImageView) convertView.findViewById(R.id.img_edit);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        final RecordPageList item = (RecordPageList) getItem(position);
        if (item != null) {
            String image = item.getImage();
            // An empty URL falls back to a fixed placeholder. Spaces are encoded only when the URL
            // also contains Chinese characters; a URL with spaces but no Chinese text is parsed as
            // it is.
            if (image == null || TextUtils.isEmpty(image)) {
                image = "http://test/test.jpg";
            }
            if (image != null && CommonUtil.isContainChinese(image)) {
                image = CommonUtil.charEncodeToUtf_8(image);
                if (image.contains(" ")) {
                    image = CommonUtil.spaceToUtf8(image);
                }
            }
            Uri uri = Uri.parse(image);
            AbstractDraweeController controller = Fresco.newDraweeControllerBuilder().
                    setUri(uri).setTapToRetryEnabled(false)
                    .setOldController(viewHolder.image.getController())
                    .build();
            viewHolder.image.setController(controller);
            // Stores the position on the image view's tag; the cell's own holder sits on
            // convertView's tag, so the two do not clash.
            viewHolder.image.setTag(position);
            viewHolder.userName.setText(item.getInfoName());
            viewHolder.playCount.setText(item.getPlayCount() + "");
            // The record date is taken as epoch milliseconds and shown in the device's default
            // time zone as two-digit month/day and 24-hour time.
            long time = item.getRecordDate();
            DateFormat f = new SimpleDateFormat("MM/dd HH:mm");
            String timpstr = f.format(new Date(time));
            viewHolder.recordTime.setText(timpstr);
            // An unpublished work shows the unpublished icon and a not-released label instead of
            // likes; any other publish value counts as published.
            if (item.getIsPublish() == 0) {//待发布
                viewHolder.likeImage.setImageResource(R.mipmap.book_icon_unpublished);
                viewHolder.likeCount.setText(R.string.not_release);
            } else {
                viewHolder.likeCount.setText(String.valueOf(item.getLikeCount()));
                if (item.getClicked() == 1) {//已经点赞
                    viewHolder.likeImage.setImageResource(R.mipmap.book_icon_good_sel);
                } else {
                    viewHolder.likeImage.setImageResource(R.mipmap.book_icon_good);
                }
            }
        }
        // In delete mode the edit listener is set on every bind, because the holder and its button
        // are reused across positions; the captured item and position are those of this bind.
        if (isDelete) {
            viewHolder.editImage.setVisibility(View.VISIBLE);
            viewHolder.editImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mBookListener != null) {
                        mBookListener.onChannelItemEdit(v, item, position);
                    }
                }
            });
        } else {
            viewHolder.editImage.setVisibility(View.GONE);
        }

        // Like taps are dropped while delete mode is on; the flag is read when the tap happens,
        // not when the listener is set.
        viewHolder.likeLinear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isDelete && mBookListener != null) {
                    mBookListener.onBookLikeClick(v, item, position);
                }
            }
        });

        return convertView;
    }

    /**
     * 给子项Item添加监听事件
     *
     * @param listener
     */
    public void setOnBookClickListener(OnBookClickListener listener) {
        this.mBookListener = listener;
    }

    /**
     * Callbacks for taps inside a cell; both receive the tapped view, that cell's record and its
     * position.
     */
    public interface OnBookClickListener {

        void onBookLikeClick(View v, RecordPageList data, int position);

        void onChannelItemEdit(View v, RecordPageList data, int position);
    }


    /**
     * Child views looked up once per inflated cell and kept in its tag.
     */
    class ViewHolder {
        ImageView editImage = null;
        SimpleDraweeView image = null;
        TextView userName = null;
        TextView recordTime = null;
        TextView playCount = null;
        ImageView likeImage = null;
        TextView likeCount = null;
        LinearLayout likeLinear = null;

    }
}
