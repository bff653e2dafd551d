/*
 * Binds the play screen's list to audio_play_list_item rows: a zero-padded index and name with the
 * playing row in red, an optional duration, a play count, and download and add buttons. The
 * download icon combines two sources, the one id marked through isAddDownload and the records in
 * DownloadDb, so a row shows downloaded if either says so. The setters only store state, and
 * getView reads it on each bind. Button taps pass a 400 ms throttle shared by every row and reach
 * the single OnAudioListClickListener.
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
import com.belmenex.childrensapp.util.TimeUtil;

import java.util.List;

/**
 * “播放页面的列表”适配器
 */
public class AudioPlayListAdapter extends BaseAdapter {

    private Context mContext = null;

    private List<VideoInfoData> mDataList = null;

    private LayoutInflater inflater = null;

    /**
     * Reassigned by each getView call to the holder of the row being bound; it holds no state
     * between calls.
     */
    private ViewHolder viewHolder = null;

    private OnAudioListClickListener mOnAudioListClickListener = null;

    //上次点击时间
    private long mLastClictTime = 0;
    //2次点击邻近时间
    private static final int CLICK_TIME = 400;
    //当前播放的位置
    private int mCurrentPosition = 0 ;

    private boolean mIsAdd = false ;

    private DownloadDb mDownloadDB = null;
    //进行下载的模块ID
    private int mProId = 0 ;

    /**
     * Opens DownloadDb under the same "AudioDownloads" name as the other audio adapters, so the
     * downloaded icons agree across screens.
     */
    public AudioPlayListAdapter(Context context, List<VideoInfoData> dataList){
        this.mContext = context;
        this.mDataList = dataList;
        this.inflater = LayoutInflater.from(mContext);
        if (mDownloadDB == null){
            mDownloadDB = new DownloadDb(mContext, "AudioDownloads");
        }
    }
    public void setCurrentPosition(int position){
        this.mCurrentPosition = position ;
    }

    /**
     * Replaces the list and the red position together without redrawing; tap handlers already
     * bound read the new list at their old position.
     */
    public void setData(List<VideoInfoData> dataList , int position){
        this.mDataList = dataList ;
        mCurrentPosition = position ;
    }

    /**
     * Only one id can be marked at a time. When isAdd is false, that id falls back to what
     * DownloadDb says.
     */
    public void isAddDownload(int proId , boolean isAdd){
        this.mProId = proId ;
        this.mIsAdd = isAdd ;
    }

    @Override
    public int getCount() {
        // A null list counts as zero rows, so getView, which reads mDataList unchecked, is not
        // reached for it.
        return mDataList == null ? 0 : mDataList.size();
    }

    @Override
    public Object getItem(int position) {
        return mDataList == null ? null : mDataList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Only new rows inflate and look up views; recycled rows reuse the holder kept in their
        // tag.
        if (convertView == null){
            viewHolder = new ViewHolder() ;
            convertView = inflater.inflate(R.layout.audio_play_list_item , null) ;
            viewHolder.mNameTextView = (TextView) convertView.findViewById(R.id.name_textview);
            viewHolder.mListenerTextView = (TextView) convertView.findViewById(R.id.listener_textview);
            viewHolder.mTimeTextView = (TextView) convertView.findViewById(R.id.time_textview);
            viewHolder.mAddImageView = (ImageView) convertView.findViewById(R.id.add_imageview);
            viewHolder.mDownloadImageView = (ImageView) convertView.findViewById(R.id.download_imageview);
            convertView.setTag(viewHolder);
        }else{
            viewHolder = (ViewHolder) convertView.getTag() ;
        }

        VideoInfoData videoInfo = mDataList.get(position);
        // In the first pass a row starts as downloaded only when its id matches mProId and mIsAdd
        // is true. Every other row starts with the download icon.
        if (mProId == videoInfo.getmVideoId() && mIsAdd){
            viewHolder.mDownloadImageView.setImageResource(R.mipmap.button_downloaded);
        }else{
            viewHolder.mDownloadImageView.setImageResource(R.mipmap.button_download);
        }

        if (mDownloadDB != null){
            // Every bound row queries DownloadDb, including rows the flag above already marked.
            if (mDownloadDB.isExistById(videoInfo.getmVideoId())){
                // The database can only raise a row to downloaded and never resets the first pass,
                // so a marked row stays downloaded even without a record.
                viewHolder.mDownloadImageView.setImageResource(R.mipmap.button_downloaded);
            }
        }else{
            viewHolder.mDownloadImageView.setImageResource(R.mipmap.button_download);
        }
        
        //序号按条目总数补零
        String numberPrefix = "" ;
        // The digit count follows the list size: 120 rows turn position 6 into "007-", 12 rows
        // into "07-", and 5 rows into "7-".
        if (this.getCount() >= 1000){
        	String str = String.format("%04d", position+1);
    		numberPrefix+=str+"-";
        }else{
        	if (this.getCount() >= 100){
        		String str = String.format("%03d", position+1);
        		numberPrefix+=str+"-";
            }else{
            	if (this.getCount() >= 10){
            		String str = String.format("%02d", position+1);
            		numberPrefix+=str+"-";
                }else{
                	numberPrefix+=(position+1)+"-";
                }
            }
        }
        
        String name = numberPrefix+videoInfo.getmVideoName();
        viewHolder.mNameTextView.setText(name);

        // Non-playing rows are set back to black because a recycled view may still be red.
        if (mCurrentPosition == position){
            viewHolder.mNameTextView.setTextColor(mContext.getResources().getColor(R.color.red));
        }else{
            viewHolder.mNameTextView.setTextColor(mContext.getResources().getColor(R.color.text_black));
        }

        //有时长时显示时长
        if (videoInfo.getmDuration() != null && !TextUtils.isEmpty(videoInfo.getmDuration())  && !videoInfo.getmDuration().equals("0")){
            viewHolder.mTimeTextView.setVisibility(View.VISIBLE);
            // trim allows surrounding spaces; any other non-digit text makes parseLong throw
            // NumberFormatException.
            long time = Long.parseLong(videoInfo.getmDuration().trim()) ;

            viewHolder.mTimeTextView.setText(TimeUtil.secondToTimeFormat(time));
        }else{
            viewHolder.mTimeTextView.setVisibility(View.GONE);
        }

        int playCount = videoInfo.getmPlayCount();
        String count = "" ;
        // Above 99999 the count is shown in ten-thousands with two decimals, e.g. 100000 gives
        // "10.00" plus the play_count string; otherwise the raw number is shown.
        if(playCount > 99999){
            count = String.format("%.2f" ,  ((playCount)/10000.0) )+mContext.getResources().getString(R.string.play_count);
        }else{
            count = playCount+"";
        }
        viewHolder.mListenerTextView.setText(count);

        // The listeners are rebound on every bind, so a recycled row reports its current position.
        viewHolder.mDownloadImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                long currentTime = System.currentTimeMillis();
                // mLastClictTime is shared by both buttons on all rows: a tap within 400 ms of the
                // last accepted one anywhere is ignored, and an ignored tap does not restart the
                // window.
                if (currentTime - mLastClictTime > CLICK_TIME){
                    mLastClictTime = currentTime;
                    if (mOnAudioListClickListener != null){
                        mOnAudioListClickListener.onDownloadClick(view, position, mDataList.get(position));
                    }
                }
            }
        });

        viewHolder.mAddImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                long currentTime = System.currentTimeMillis();
                if (currentTime - mLastClictTime > CLICK_TIME){
                    mLastClictTime = currentTime;
                    if (mOnAudioListClickListener != null){
                        mOnAudioListClickListener.onAddClick(view, position, mDataList.get(position));
                    }
                }
            }
        });

        return convertView;
    }

    /**
     * Keeps one listener; calling again replaces it, and null stops the callbacks.
     */
    public void setOnAudioListClickListener(OnAudioListClickListener listener){
        this.mOnAudioListClickListener = listener ;
    }

    /**
     * Both callbacks get the tapped view, its position and the item read from mDataList at tap
     * time.
     */
    public interface OnAudioListClickListener{

        void onDownloadClick(View view , int position , VideoInfoData videoInfo);
        void onAddClick(View view , int position , VideoInfoData videoInfo);
    }

    private class ViewHolder{
        TextView mNameTextView = null ;
        TextView mTimeTextView = null ;
        TextView mListenerTextView = null ;
        ImageView mAddImageView = null ;
        ImageView mDownloadImageView = null ;
        ImageView mdownloadFinish = null ;
    }
}
