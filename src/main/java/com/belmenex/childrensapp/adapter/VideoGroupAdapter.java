/*
 * Renders the top level of a playlist as rows that each hold a numbered name, an optional duration
 * and a play count. Rows whose type is 1 lead to a sublist, so they show only an expand arrow.
 * Other rows show add and download buttons. The download icon is marked done when the row's id
 * equals selectedVideoId or the AudioDownloads database reports it. Views are recycled through a
 * GroupViewHolder kept in the view's tag. The three buttons report to actionListener and share one
 * lastClickTime, so a tap within 400 ms of the last accepted tap on any row's button is dropped.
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
 * 播放列表父列表适配器
 */
public final class VideoGroupAdapter extends BaseAdapter {
    private Context context = null;
    /**
     * Public and read at click time, so replacing or changing it after binding changes which item
     * a click reports.
     */
    public List<VideoInfoData> videos = null;
    private LayoutInflater inflater = null;
    /**
     * Overwritten on every getView; the click handlers do not read it.
     */
    private GroupViewHolder holder = null;

    public OnVideoGroupListener actionListener = null;// 下载和添加事件回调接口
    /**
     * One timestamp shared by every row and button of this adapter.
     */
    private long lastClickTime = 0L;// 按钮上次被点击的时间

    /**
     * Positions start at 0, so -1 highlights no row.
     */
    public int selectedPosition = -1;// 名称标红显示的item位置
    private DownloadDb downloadDb = null;
    /**
     * A row with this id shows the downloaded icon without querying the database.
     */
    public int selectedVideoId = 0;// 该id的item显示为已下载

    public VideoGroupAdapter(Context context, List<VideoInfoData> videos) {
        this.context = context;
        this.videos = videos;
        this.inflater = LayoutInflater.from(this.context);
        if (null == this.downloadDb) {
            // One DownloadDb on the AudioDownloads store is created per adapter and queried on
            // each bind of a non-expandable row.
            this.downloadDb = new DownloadDb(this.context, "AudioDownloads");
        }
    }

    @Override
    public final int getCount() {
        return (videos == null) ? 0 : videos.size();
    }

    @Override
    public final Object getItem(int position) {
        // Unlike the null check, an out-of-range position is not guarded and throws from List.get.
        return (videos == null) ? null : videos.get(position);
    }

    @Override
    public final long getItemId(int position) {
        return 0;
    }

    @Override
    public final View getView(final int position, View convertView, ViewGroup parent) {
        // A new view and holder are built only when there is nothing to recycle; otherwise the
        // holder comes back from the tag.
        if (convertView == null) {
            holder = new GroupViewHolder();
            convertView = inflater.inflate(R.layout.expanded_group_item, null);

            holder.nameText = (TextView) convertView.findViewById(R.id.name_textview);
            holder.playCountText = (TextView) convertView.findViewById(R.id.listener_textview);
            holder.timeText = (TextView) convertView.findViewById(R.id.time_textview);
            holder.addImage = (ImageView) convertView.findViewById(R.id.add_imageview);
            holder.downloadImage = (ImageView) convertView.findViewById(R.id.download_imageview);
            holder.expandImage = (ImageView) convertView.findViewById(R.id.expand_imageView);

            convertView.setTag(holder);
        } else {
            holder = (GroupViewHolder) convertView.getTag();
        }

        VideoInfoData child = videos.get(position);
        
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

        //列表类型(二级列表、一级列表)
        if (child.getmType() == 1) {
            // Type 1 rows lead to a sublist, so the add and download buttons are hidden and the
            // arrow is shown.
            holder.downloadImage.setVisibility(View.GONE);
            holder.addImage.setVisibility(View.GONE);
            holder.expandImage.setVisibility(View.VISIBLE);
            holder.expandImage.setImageResource(R.mipmap.icon_arrow_right);
        } else {
            holder.downloadImage.setVisibility(View.VISIBLE);
            holder.addImage.setVisibility(View.VISIBLE);
            holder.expandImage.setVisibility(View.GONE);
            //未下载的列表图标显示下载
            if (null != downloadDb) {
                // A match with selectedVideoId skips the database lookup.
                if (child.getmVideoId() == selectedVideoId) {//显示已下载
                    holder.downloadImage.setImageResource(R.mipmap.button_downloaded);
                } else if (downloadDb.isExistById(child.getmVideoId())) {//判断是否下载了该文件，已下载显示已下载
                    holder.downloadImage.setImageResource(R.mipmap.button_downloaded);
                } else {
                    holder.downloadImage.setImageResource(R.mipmap.button_download);
                }
            } else {
                holder.downloadImage.setImageResource(R.mipmap.button_download);
            }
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

        // Listeners are set again on every bind so a recycled view reports its new position.
        holder.expandImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                long curTime = System.currentTimeMillis();
                // Taps 400 ms or less after the last accepted tap are ignored and do not move
                // lastClickTime.
                if (curTime - lastClickTime > 400) {
                    lastClickTime = curTime;
                    if (actionListener != null) {
                        actionListener.onExpandClick(position, videos.get(position));
                    }
                }
            }
        });
        holder.downloadImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                long curTime = System.currentTimeMillis();
                if (curTime - lastClickTime > 400) {
                    lastClickTime = curTime;
                    if (actionListener != null) {
                        actionListener.onDownloadClick(videos.get(position));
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
                        actionListener.onAddClick(videos.get(position));
                    }
                }
            }
        });
        return convertView;
    }

    /**
     * 播放列表父列表信息ViewHolder类
     */
    private final class GroupViewHolder {
        TextView nameText = null;
        TextView playCountText = null;
        TextView timeText = null;
        ImageView addImage = null;
        ImageView downloadImage = null;
        ImageView expandImage = null;
    }

    /**
     * 播放列表父列表按钮回调接口
     */
    public interface OnVideoGroupListener {
        
        /**
         * 指定序号的展开事件
         * @param position
         * @param group
         */
        void onExpandClick(int position, VideoInfoData group);

        /**
         * 下载事件
         * @param group
         */
        void onDownloadClick(VideoInfoData group);
        
        /**
         * 添加事件
         * @param group
         */
        void onAddClick(VideoInfoData group);
    }
}
