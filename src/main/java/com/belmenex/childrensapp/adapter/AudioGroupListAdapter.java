/*
 * Binds one flat list to expanded_group_item rows. Rows whose type is 1 are drawn as headers with
 * an expand arrow; every other row shows download and add buttons with a download state. Each row
 * also gets a zero-padded index and name, an optional duration and a play count, all computed in
 * getView from mDataList, mCurrentPosition and mDownloadProId. The setters only store this state,
 * so changes show after the list is redrawn. Taps on the arrow, download or add button share one
 * 400 ms throttle and reach the single OnAudioGroupListClickListener.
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
 * Nothing here links an item row to a header row; getmType alone decides how each row is drawn,
 * and the order of mDataList decides where it appears.
 */
public class AudioGroupListAdapter extends BaseAdapter {

    private Context mContext = null;

    private List<VideoInfoData> mDataList = null;

    private LayoutInflater inflater = null;

    /**
     * Reassigned at the start of every getView call to the holder of the row being bound; it
     * carries no state between calls.
     */
    private ViewHolder viewHolder = null;

    private OnAudioGroupListClickListener mOnAudioListClickListener = null;

    //上次点击时间
    private long mLastClictTime = 0;
    //2次点击邻近时间
    private static final int CLICK_TIME = 400;
    //当前播放的位置
    private int mCurrentPosition = -1 ;

    /**
     * Created in the constructor and queried for each item row as it is bound; header rows never
     * query it.
     */
    private DownloadDb mDownloadDB = null;
    //当前下载的ID
    private int mDownloadProId = 0 ;

    /**
     * Opens DownloadDb under the same "AudioDownloads" name as the other audio adapters, so the
     * downloaded icons agree across screens.
     */
    public AudioGroupListAdapter(Context context, List<VideoInfoData> dataList){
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
     * Stores the new list and highlight without redrawing; tap handlers already attached read the
     * new list at their bound position.
     */
    public void setData(List<VideoInfoData> dataList , int position){
        this.mDataList = dataList ;
        mCurrentPosition = position ;
    }

    /**
     * The item with this id shows as downloaded even before DownloadDb has a record of it.
     */
    public void setDownloadId(int proId){
        // Starts at 0, so an item row whose id is 0 also shows as downloaded until a different id
        // is set.
        this.mDownloadProId = proId ;
    }

    @Override
    public int getCount() {
        // A null list reports zero rows, so getView, which indexes mDataList without a null check,
        // is not called for it.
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
        // Only a freshly inflated row looks up its views; a recycled row takes the holder from its
        // tag, including the expand arrow that the child layout lacks.
        if (convertView == null){
            viewHolder = new ViewHolder() ;
            convertView = inflater.inflate(R.layout.expanded_group_item , null) ;
            viewHolder.mNameTextView = (TextView) convertView.findViewById(R.id.name_textview);
            viewHolder.mListenerTextView = (TextView) convertView.findViewById(R.id.listener_textview);
            viewHolder.mTimeTextView = (TextView) convertView.findViewById(R.id.time_textview);
            viewHolder.mAddImageView = (ImageView) convertView.findViewById(R.id.add_imageview);
            viewHolder.mDownloadImageView = (ImageView) convertView.findViewById(R.id.download_imageview);
            viewHolder.mExpandImageView = (ImageView) convertView.findViewById(R.id.expand_imageView);
            convertView.setTag(viewHolder);
        }else{
            viewHolder = (ViewHolder) convertView.getTag() ;
        }

        VideoInfoData videoInfo = mDataList.get(position);
        
        //序号按条目总数补零
        String numberPrefix = "" ;
        // The width comes from the list size: 1500 rows turn position 41 into "0042-", 40 rows
        // turn it into "42-", and lists under 10 add no zeros.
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
        String name = numberPrefix+videoInfo.getmVideoName() ;
        viewHolder.mNameTextView.setText(name);

        // mCurrentPosition starts at -1, so no row is red until a position is set. Non-matching
        // rows are reset to black because recycled views may keep the red.
        if (mCurrentPosition == position){
            viewHolder.mNameTextView.setTextColor(mContext.getResources().getColor(R.color.red));
        }else{
            viewHolder.mNameTextView.setTextColor(mContext.getResources().getColor(R.color.text_black));
        }


        //有时长时显示时长
        if (videoInfo.getmDuration() != null && !TextUtils.isEmpty(videoInfo.getmDuration())  && !videoInfo.getmDuration().equals("0")){
            viewHolder.mTimeTextView.setVisibility(View.VISIBLE);
            // The value is trimmed before parsing; text that is not a whole number makes parseLong
            // throw NumberFormatException.
            long time = Long.parseLong(videoInfo.getmDuration().trim()) ;

            viewHolder.mTimeTextView.setText(TimeUtil.secondToTimeFormat(time));
        }else{
            viewHolder.mTimeTextView.setVisibility(View.GONE);
        }


        int playCount = videoInfo.getmPlayCount();
        String count = "" ;
        // Counts above 99999 show in units of ten thousand with two decimals, e.g. 250000 gives
        // "25.00" plus the play_count string. Counts up to 99999 show as plain digits.
        if(playCount > 99999){
            count = String.format("%.2f" ,  ((playCount)/10000.0))+mContext.getResources().getString(R.string.play_count);
        }else{
            count = playCount+"";
        }
        viewHolder.mListenerTextView.setText(count);


        //一级标题
        if (videoInfo.getmType() == 1){
            // Header rows hide download and add, so their download icon is never looked up in
            // DownloadDb.
            viewHolder.mDownloadImageView.setVisibility(View.GONE);
            viewHolder.mAddImageView.setVisibility(View.GONE);
            // The arrow always shows icon_arrow_right; no expanded state is drawn here.
            viewHolder.mExpandImageView.setVisibility(View.VISIBLE);
            viewHolder.mExpandImageView.setImageResource(R.mipmap.icon_arrow_right);
        }else{
            // Item rows must set visibility explicitly, since a recycled view may come from a
            // header row that hid these buttons.
            viewHolder.mDownloadImageView.setVisibility(View.VISIBLE);
            viewHolder.mAddImageView.setVisibility(View.VISIBLE);
            viewHolder.mExpandImageView.setVisibility(View.GONE);
    
            if (mDownloadDB != null){
            	// The in-progress id is checked before the database, so it shows as downloaded
            	// before DownloadDb has a record of it.
            	if (videoInfo.getmVideoId() == mDownloadProId){
            		viewHolder.mDownloadImageView.setImageResource(R.mipmap.button_downloaded);
            	}else{
            		if (mDownloadDB.isExistById(videoInfo.getmVideoId())){
            			viewHolder.mDownloadImageView.setImageResource(R.mipmap.button_downloaded);
            		}else{
            			viewHolder.mDownloadImageView.setImageResource(R.mipmap.button_download);
            		}
            	}
                
            }else{
            	viewHolder.mDownloadImageView.setImageResource(R.mipmap.button_download);
            }
        }

        // The arrow listener is attached on item rows too, but the arrow is GONE there, so
        // onExpandClick only comes from header rows.
        viewHolder.mExpandImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                long currentTime = System.currentTimeMillis();
                // One mLastClictTime covers all three buttons on all rows: a tap within 400 ms of
                // the last accepted one, on any row, is dropped without resetting the timer.
                if (currentTime - mLastClictTime > CLICK_TIME){
                    mLastClictTime = currentTime;
                    if (mOnAudioListClickListener != null){
                        mOnAudioListClickListener.onExpandClick(view, position, mDataList.get(position));
                    }
                }
            }
        });

        // The download and add listeners are likewise set on header rows, where those buttons are
        // GONE and cannot be tapped.
        viewHolder.mDownloadImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                long currentTime = System.currentTimeMillis();
                if (currentTime - mLastClictTime > CLICK_TIME){
                    mLastClictTime = currentTime;
                    if (mOnAudioListClickListener != null){
                        mOnAudioListClickListener.onGroupDownloadClick(view, position, mDataList.get(position));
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
                        mOnAudioListClickListener.onGroupAddClick(view, position, mDataList.get(position));
                    }
                }
            }
        });

        return convertView;
    }

    /**
     * Holds a single listener; a later call replaces it, and passing null silences all three
     * callbacks.
     */
    public void setOnAudioGroupListClickListener(AudioGroupListAdapter.OnAudioGroupListClickListener listener){
        this.mOnAudioListClickListener = listener ;
    }

    /**
     * Callbacks receive the tapped view, its row position and the item fetched from mDataList at
     * tap time.
     */
    public interface OnAudioGroupListClickListener{
        void onExpandClick(View view, int position, VideoInfoData videoInfo);
        void onGroupDownloadClick(View view , int position , VideoInfoData videoInfo);
        void onGroupAddClick(View view , int position , VideoInfoData videoInfo);
    }

    private class ViewHolder{
        TextView mNameTextView = null ;
        TextView mTimeTextView = null ;
        TextView mListenerTextView = null ;
        ImageView mAddImageView = null ;
        ImageView mDownloadImageView = null ;
        ImageView mExpandImageView = null ;
    }
}
