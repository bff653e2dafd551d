/*
 * Lists the tracks of an audio album, one row each, with a numbered name, duration, play count, a
 * download icon and a playing indicator. Add and download buttons pass the row's item to
 * OnSeriesActionListener. Outside code sets the public allDownloaded, downloading and
 * downloadingId fields and calls setPlayingState. getView reads these values when binding, so new
 * values appear only on rows bound afterwards. The download icon depends on state only when the
 * loginWay read from preferences in the constructor is 4; in that case a DownloadDb lookup decides
 * it per row.
 */
package com.belmenex.childrensapp.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belmenex.childrensapp.R;
import com.belmenex.childrensapp.common.PathConstants;
import com.belmenex.childrensapp.datas.SeriesList;
import com.belmenex.childrensapp.db.DownloadDb;
import com.belmenex.childrensapp.uistytle.VolumeView;
import com.belmenex.childrensapp.util.AgeUtil;
import com.belmenex.childrensapp.util.PreferenceUtil;

import java.util.List;

/**
 * 定义专辑列表适配器
 *
 */
public final class SeriesListAdapter extends BaseAdapter  implements PathConstants  {
    public interface OnSeriesActionListener {
        void onAddClick(SeriesList data);
        void onDownloadClick(SeriesList data);
    }

    /**
     * Caches a row's child views; it is stored as the row view's tag and fetched again when the
     * view is reused.
     */
    final class SeriesViewHolder {
        TextView nameText = null;
        TextView durationText = null;
        TextView playCountText = null;
        ImageView downloadIcon = null;
        VolumeView playingView = null;
        LinearLayout playLayout = null;
        LinearLayout downloadLayout = null;
        LinearLayout addLayout = null;
    }

    private Context context = null;
    public List<SeriesList> series = null;
    private LayoutInflater inflater = null;
    /**
     * Replaced on every getView call, so it refers only to the row being bound.
     */
    private SeriesViewHolder holder = null;
    public OnSeriesActionListener listener = null;
    /**
     * When true, every row shows the downloaded icon without a database lookup.
     */
    public boolean allDownloaded = false;
    public boolean downloading = false;
    /**
     * Together with downloading, marks one track id whose row shows the downloaded icon while it
     * downloads.
     */
    public int downloadingId = 0;
    private DownloadDb downloadDb = null;
    private int playingId = 0;//0:没有播放中
    private boolean playing = false;
    private int loginWay = 1;
    /**
     * 构造器
     */
    public SeriesListAdapter(Context context, List<SeriesList> list) {
        this.context = context;
        this.series = list;
        this.inflater = LayoutInflater.from(this.context);
        if(this.downloadDb == null){
            this.downloadDb = new DownloadDb(context, "AudioDownloads");
        }
        // Read once, so a later change to the stored loginWay is not seen by this adapter.
        this.loginWay = PreferenceUtil.getInt(context, "loginWay", 1);
    }

    /**
     * Only stores the values; rows show them once they are bound again.
     */
    public void setPlayingState(int id , boolean isPlaying){
        this.playingId = id;
        this.playing = isPlaying;
    }
    @Override
    public int getCount() {
        return (this.series == null) ? 0 : this.series.size();
    }

    @Override
    public Object getItem(int position) {
        return (this.series == null) ? null : this.series.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            this.holder = new SeriesViewHolder();
            convertView = this.inflater.inflate(R.layout.activity_compilation_item, null);
            this.holder.nameText = (TextView) convertView.findViewById(R.id.tv_name);
            this.holder.playCountText = (TextView) convertView.findViewById(R.id.tv_listen_num);
            this.holder.durationText = (TextView) convertView.findViewById(R.id.tv_total_time);
            this.holder.downloadIcon = (ImageView) convertView.findViewById(R.id.iv_download);
            this.holder.playingView = (VolumeView) convertView.findViewById(R.id.iv_compilation_play_view);
            this.holder.playLayout = (LinearLayout) convertView.findViewById(R.id.ll_compilation_play);
            this.holder.downloadLayout = (LinearLayout) convertView.findViewById(R.id.layout_download);
            this.holder.addLayout = (LinearLayout) convertView.findViewById(R.id.layout_add);
            convertView.setTag(this.holder);
        } else {
            this.holder = (SeriesViewHolder) convertView.getTag();
        }
        final SeriesList data = this.series.get(position);
        if (this.loginWay == 4){ //只有 loginWay 为 4 时显示下载状态
            if(allDownloaded){  //全部已下载
                this.holder.downloadIcon.setImageResource(R.mipmap.button_downloaded);
            }else {
                if(downloadDb!= null){
                    // A track in progress gets the same downloaded icon as a finished one.
                    if(downloadingId == data.getId() && downloading == true){  //正在下载的
                        this.holder.downloadIcon.setImageResource(R.mipmap.button_downloaded);
                    }else {
                        // The database is queried by track id each time a row is bound in this
                        // branch.
                        if (downloadDb.isExistById(data.getId())){   //已经下载的
                            this.holder.downloadIcon.setImageResource(R.mipmap.button_downloaded);
                        }else{  //未下载
                            this.holder.downloadIcon.setImageResource(R.mipmap.button_download);
                        }
                    }
                }else{  //建立数据库失败
                   this.holder.downloadIcon.setImageResource(R.mipmap.button_download);
                }
            }
        }else{
            this.holder.downloadIcon.setImageResource(R.mipmap.button_download);
        }




        // The number prefix is used as-is when the number is null, empty, or the text
        // "null". A null number falls back to position + 1; for example, position 0 gives "1-".
        String name =null;

        //语音专辑列表序号
        if(data.getNumber() == null||data.getNumber().equals("null") || TextUtils.isEmpty(data.getNumber())){
            if(data.getNumber() != null){
                name = data.getNumber() + "-";
            }else{
                name = position + 1 + "-";
            }
        }else{
            //序号大于等于10,则两位数字,前面补齐0
            if(getCount() >= 10 ){
                // The pad width follows the total row count, not the number itself: with 120 rows,
                // the number " 7" is trimmed, parsed and printed as "007-". A number that is not
                // an integer makes parseInt throw.
                if(getCount() >= 100 ){
                    if(getCount() >= 1000 ){
                        name = String.format("%04d", Integer.parseInt(data.getNumber().trim())) + "-";
                    }else{
                        name = String.format("%03d", Integer.parseInt(data.getNumber().trim())) + "-";
                    }
                }else{
                    name = String.format("%02d", Integer.parseInt(data.getNumber().trim())) + "-";
                }

            }else{
                // With fewer than ten rows the number is used untrimmed.
                name = data.getNumber() + "-";
            }
        }
        this.holder.nameText.setText(name + data.getName());

        //语音专辑时长
        if(data.getDuration() == null || TextUtils.isEmpty(data.getDuration()) || data.getDuration().equals("0")){
            this.holder.durationText.setVisibility(View.GONE);
        }else{
            this.holder.durationText.setVisibility(View.VISIBLE);
            long duration = Long.parseLong(data.getDuration());
            String show = AgeUtil.formatDuration(duration);
            this.holder.durationText.setText(show);
        }

        //语音专辑播放次数
        int playCount = data.getPlaycount();
        String play;
        // Counts above 99999 are shown in ten-thousands with two decimals and the play_count
        // suffix; 250000 becomes "25.00" plus that suffix.
        if (playCount > 99999) {
            play = String.format("%.2f", playCount / 10000.0) +context.getResources().getString(R.string.play_count);
        } else {
            play = String.valueOf(playCount);
        }
        this.holder.playCountText.setText(play);

        // Click listeners are set on every bind and look up series.get(position) only when
        // clicked, so they report whatever item sits at that position at click time.
        this.holder.addLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onAddClick(series.get(position));
                }
            }
        });

        this.holder.downloadLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onDownloadClick(series.get(position));
                }
            }
        });

        //volume view
        if (playingId == this.series.get(position).getId() && playing == true){
            this.holder.playLayout.setVisibility(View.VISIBLE);
            this.holder.playingView.setVisibility(View.VISIBLE);
            this.holder.playingView.setPlaying(true);
        }else  if (playingId == this.series.get(position).getId() && playing == false){
            this.holder.playLayout.setVisibility(View.VISIBLE);
            this.holder.playingView.setVisibility(View.VISIBLE);
            this.holder.playingView.setPlaying(false);
        }else{
            this.holder.playLayout.setVisibility(View.GONE);
            this.holder.playingView.setVisibility(View.GONE);
            this.holder.playingView.setPlaying(false);
        }

        return convertView;
    }
}
