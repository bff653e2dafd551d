/*
 * Renders the rows of a playlist's sublist, each with a numbered name, an optional duration, a
 * play count, and add and download buttons. Views are recycled through a VideoViewHolder kept in
 * the view's tag. The download icon is marked done when the row's id equals selectedVideoId or the
 * AudioDownloads database reports it. setVideos swaps the list and the highlighted row. Taps go to
 * actionListener behind one 400 ms debounce shared by both buttons on every row.
 */
package com.belmenex.childrensapp.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.belmenex.childrensapp.R;
import com.belmenex.childrensapp.datas.VideoInfoData;
import com.belmenex.childrensapp.db.DownloadDb;
import com.belmenex.childrensapp.util.AgeUtil;

import java.util.List;

/**
 * 播放列表相关信息适配器
 */
public final class VideoInfoAdapter extends BaseAdapter {
    private Context context = null;
    private List<VideoInfoData> videos = null;
    private LayoutInflater inflater = null;
    /**
     * Overwritten on every getView; the click handlers do not read it.
     */
    private VideoViewHolder holder = null;// 保存单个item信息的ViewHolder

    public OnVideoActionListener actionListener = null;// 播放列表添加、下载按钮监听接口

    /**
     * One timestamp shared by both buttons on every row, so a tap on any of them blocks the others
     * for 400 ms.
     */
    private long lastClickTime = 0L;// 上次点击事件的时间

    /**
     * Starts at 0, so the first row is highlighted until setVideos supplies another position.
     */
    private int selectedPosition = 0;// 名称标红显示的item位置
    private boolean flag = false;
    private DownloadDb downloadDb = null;// 下载播放列表的数据库
    public int selectedVideoId = 0;// 该id的item显示为已下载

    public VideoInfoAdapter(Context context, List<VideoInfoData> videos) {
        this.context = context;
        this.videos = videos;
        this.inflater = LayoutInflater.from(this.context);
        if (null == this.downloadDb) {
            // One DownloadDb on the AudioDownloads store is created per adapter and queried on
            // each bind.
            this.downloadDb = new DownloadDb(this.context, "AudioDownloads");
        }
    }

    /**
     * Does not notify observers, so the caller must call notifyDataSetChanged for the list to
     * redraw.
     */
    public final void setVideos(List<VideoInfoData> videos, int selectedPosition) {
        this.videos = videos;
        this.selectedPosition = selectedPosition;
    }

    @Override
    public final int getCount() {
        return (videos == null) ? 0 : videos.size();
    }

    @Override
    public final Object getItem(int position) {
        // An out-of-range position is not guarded and throws from List.get.
        return (videos == null) ? null : videos.get(position);
    }

    @Override
    public final long getItemId(int position) {
        return 0L;
    }

    @Override
    public final View getView(final int position, View convertView, ViewGroup parent) {
        // A new view and holder are built only when there is nothing to recycle; otherwise the
        // holder comes back from the tag.
        if (convertView == null) {
            holder = new VideoViewHolder();
            convertView = inflater.inflate(R.layout.expanded_child_item, null);

            holder.nameText = (TextView) convertView.findViewById(R.id.name_textview);
            holder.playCountText = (TextView) convertView.findViewById(R.id.listener_textview);
            holder.timeText = (TextView) convertView.findViewById(R.id.time_textview);
            holder.addImage = (ImageView) convertView.findViewById(R.id.add_imageview);
            holder.downloadImage = (ImageView) convertView.findViewById(R.id.download_imageview);

            convertView.setTag(holder);
        } else {
            holder = (VideoViewHolder) convertView.getTag();
        }
        
        VideoInfoData child = videos.get(position);
        
        //未下载的列表图标显示下载
        if(null != downloadDb){
            // A match with selectedVideoId skips the database lookup.
            if(child.getmVideoId() == selectedVideoId){//显示已下载
                holder.downloadImage.setImageResource(R.mipmap.button_downloaded);
            }else if(downloadDb.isExistById(child.getmVideoId())){//判断是否下载了该文件，已下载显示已下载
                holder.downloadImage.setImageResource(R.mipmap.button_downloaded);
            }else{
                holder.downloadImage.setImageResource(R.mipmap.button_download);
            }
        }else{
            holder.downloadImage.setImageResource(R.mipmap.button_download);
        }

        String number = "";// 列表序号
        /** 列表序号：根据列表长度设置序号长度，长度大于99时，显示3位数，不足3位数则在数字前补0 */
        if (getCount() >= 1000) {
            // With 150 rows the fifth row reads 005-, with 1000 rows it reads 0005-, and with 9
            // rows it reads 5-.
            number = String.format("%04d", position + 1) + "-";
        } else if(getCount() >= 100) {
            number = String.format("%03d", position + 1) + "-";
        } else if(getCount() >= 10) {
            number = String.format("%02d", position + 1) + "-";
        } else {
            number = (position + 1) + "-";
        }
        holder.nameText.setText(number + child.getmVideoName());
        // Both branches set a colour because a recycled view keeps the colour of the row it last
        // showed.
        if (selectedPosition == position) {
            holder.nameText.setTextColor(context.getResources().getColor(R.color.red));
        } else {
            holder.nameText.setTextColor(context.getResources().getColor(R.color.text_black));
        }

        // A non-empty duration other than 0 must be a whole number of seconds, since it is parsed
        // with Long.parseLong after trimming.
        if (null == child.getmDuration() || TextUtils.isEmpty(child.getmDuration()) || child.getmDuration().equals("0")) {
            holder.timeText.setVisibility(View.GONE);
        } else {
            holder.timeText.setVisibility(View.VISIBLE);
            long seconds = Long.parseLong(child.getmDuration().trim());
            holder.timeText.setText(AgeUtil.formatDuration(seconds));
        }
        
        //大于99999，除以10000并保留两位小数
        int playCount = child.getmPlayCount();
        String count;
        // Above 99999 the count is shown in units of 10000 to two decimals, e.g. 250000 becomes
        // 25.00 plus the play_count suffix.
        if (playCount > 99999) {
            count = String.format("%.2f", playCount * 1.0d / 10000) + context.getResources().getString(R.string.play_count);
        } else {
            count = String.valueOf(playCount);
        }
        holder.playCountText.setText(count);

        // Listeners are set again on every bind so a recycled view reports the item at its new
        // position, read from videos at tap time.
        holder.downloadImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                long curTime = System.currentTimeMillis();
                // Taps 400 ms or less after the last accepted tap are ignored and do not move
                // lastClickTime.
                if (curTime - lastClickTime > 400) {
                    lastClickTime = curTime;
                    if (actionListener != null) {
                        actionListener.onChildDownloadClick(videos.get(position));
                    }
                }
            }
        });
        holder.addImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                long curTime = System.currentTimeMillis();
                if (curTime - lastClickTime > 400) {
                    lastClickTime = curTime;
                    if (actionListener != null) {
                        actionListener.onChildAddClick(videos.get(position));
                    }
                }
            }
        });
        return convertView;
    }
    
    /**
     * 播放列表内子列表信息ViewHolder类，包括列表的名称、播放次数、播放时长、添加按钮、下载按钮
     */
    private final class VideoViewHolder {
        TextView nameText = null;// 列表名称TextView
        TextView playCountText = null;// 播放次数TextView
        TextView timeText = null;// 播放时长TextView
        ImageView addImage = null;// 添加按钮ImageView
        ImageView downloadImage = null;// 下载ImageView
        ImageView expandImage = null;// 是否还有子列表的ImageView
    }
    
    /**
     * 添加、下载可操作视图回调接口
     */
    public interface OnVideoActionListener {
        
        /**
         * 下载事件
         * @param child
         */
        void onChildDownloadClick(VideoInfoData child);
        
        /**
         * 添加事件
         * @param child
         */
        void onChildAddClick(VideoInfoData child);
    }
}
