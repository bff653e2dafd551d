/*
 * Lists local audio downloads with a cover, a name, a duration and a checkbox. Checkbox states
 * live in a static map from list position to Boolean, shared by every instance. The constructor
 * replaces that map and fills it with false for each position. getView only reads the map; a
 * checkbox click just calls the listener, so the map must be changed through getIsSelected or
 * setIsSelected and the list then refreshed.
 */
package com.belmenex.childrensapp.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.belmenex.childrensapp.R;
import com.belmenex.childrensapp.datas.VideoInfoData;
import com.belmenex.childrensapp.util.ScreenUtils;
import com.belmenex.childrensapp.util.TimeUtil;
import com.belmenex.childrensapp.imageloader.VolleyManager;

import java.util.HashMap;
import java.util.List;

/**
 * 本地音频适配器
 */
public class LocalDownloadAudioAdapter extends BaseAdapter {
    private Context mContext = null;
    private AlbumViewHolder viewHolder = null;
    private LayoutInflater inflater = null;
    private ImageLoader mImageLoader = null;
    /**
     * Static, so building another adapter replaces the selection map for every user of
     * getIsSelected.
     */
    private static HashMap<Integer, Boolean> isSelected = null;
    private List<VideoInfoData> videoInfoDatasList = null;
    private OnChannelItemClickListener mOnChannelItemClickListener = null;
    private ScreenUtils mUtils = null;

    public LocalDownloadAudioAdapter(Context mContext,
                                     List<VideoInfoData> videoInfoDatasList) {
        super();
        this.mContext = mContext;
        this.videoInfoDatasList = videoInfoDatasList;
        this.inflater = LayoutInflater.from(this.mContext);
        this.mImageLoader = VolleyManager.getInstance(mContext).getmImageLoaer();
        this.mUtils = new ScreenUtils();
        isSelected = new HashMap<>();
        initCheckBoxState();
    }

    /**
     * 初始化CheckBox状态
     */
    public void initCheckBoxState() {
        // Adds a key for positions 0 to size-1 only. Every position getView binds must have a key,
        // because the stored Boolean is unboxed for setChecked. After setDatas with a longer list,
        // call this again.
        for (int i = 0; i < videoInfoDatasList.size(); i++) {
            getIsSelected().put(i, false);//用于记录状态   默认false， 不勾选
        }
    }

    /**
     * Swaps only the list; the selection map and the view are not touched.
     */
    public void setDatas(List<VideoInfoData> infoDatasList) {
        this.videoInfoDatasList = infoDatasList;
    }

    @Override
    public int getCount() {
        return videoInfoDatasList.size();
    }

    @Override
    public Object getItem(int i) {
        // Always returns null, so callers read items from their own list.
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            viewHolder = new AlbumViewHolder();
            convertView = inflater.inflate(R.layout.local_audio_item_layout, null);
            viewHolder.ivImage = (NetworkImageView) convertView.findViewById(R.id.iv_default_album_image);
            viewHolder.tvProgramName = (TextView) convertView.findViewById(R.id.tv_program_name);
            viewHolder.tvTotalTime = (TextView) convertView.findViewById(R.id.tv_total_time);
            viewHolder.checkBox = (CheckBox) convertView.findViewById(R.id.cb_selector);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (AlbumViewHolder) convertView.getTag();
        }
        // The cover is a square one seventh of the screen width, for example 154 px on a
        // 1080-px-wide screen.
        int width = mUtils.getScreenWidth(mContext);
        mUtils.setImageSize(viewHolder.ivImage, width / 7, width / 7);
        // The default and error images are set before the URL, so a recycled cell shows the
        // default icon while the new image loads or if it fails.
        viewHolder.ivImage.setDefaultImageResId(R.mipmap.default_icon);
        viewHolder.ivImage.setErrorImageResId(R.mipmap.default_icon);
        viewHolder.ivImage.setImageUrl(videoInfoDatasList.get(position).getmImageUrl(), mImageLoader);
        viewHolder.tvProgramName.setText(videoInfoDatasList.get(position).getmVideoName());
        // A duration is shown only when it is non-empty and not exactly "0"; otherwise the text is
        // cleared. The "0" check runs before trim, so " 0" reaches Long.parseLong. A value that is
        // not a whole number makes parseLong throw NumberFormatException.
        if (videoInfoDatasList.get(position).getmDuration() != null &&
                !TextUtils.isEmpty(videoInfoDatasList.get(position).getmDuration())
                && !videoInfoDatasList.get(position).getmDuration().equals("0")) {
            long duration = Long.parseLong(videoInfoDatasList.get(position).getmDuration().trim());
            viewHolder.tvTotalTime.setText(TimeUtil.secondToTimeFormat(duration));
        } else {
            viewHolder.tvTotalTime.setText("");
        }
        final View finalConvertView = convertView;
        // The listener is called without a null check, so it must be set before any checkbox is
        // clicked. It receives the whole row view, not the checkbox.
        viewHolder.checkBox.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                mOnChannelItemClickListener.onItemSelect(finalConvertView, position, videoInfoDatasList.get(position));
            }
        });
        // The checked state is restored from the map on every bind. This overrides whatever the
        // recycled checkbox showed before, including a tick made by a click that never reached the
        // map.
        viewHolder.checkBox.setChecked(getIsSelected().get(position));
        return convertView;
    }

    public void setOnChannelItemClickListener(OnChannelItemClickListener onChannelItemClickListener) {
        this.mOnChannelItemClickListener = onChannelItemClickListener;
    }

    /**
     * Returns the shared static map itself, so changes made through it affect every adapter
     * instance.
     */
    public static HashMap<Integer, Boolean> getIsSelected() {
        return isSelected;
    }

    public static void setIsSelected(HashMap<Integer, Boolean> isSelected) {
        LocalDownloadAudioAdapter.isSelected = isSelected;
    }

    public static class AlbumViewHolder {
        NetworkImageView ivImage;
        TextView tvProgramName;
        TextView tvTotalTime;
        public CheckBox checkBox;
    }

    public interface OnChannelItemClickListener {
        void onItemSelect(View view, int position, VideoInfoData videoInfoData);
    }

}
