/*
 * Binds a list of VideoInfoData items to expanded_child_item rows, each showing a zero-padded
 * index and name, an optional duration, a play count, and download and add buttons. The hosting
 * screen supplies the list and the playing position through the constructor, setData or
 * setCurrentPosition, and can mark one id as downloaded with setDownloadId. getView reads all of
 * this state each time a row is bound, taking the download icon from that id or from a DownloadDb
 * lookup. Taps on both buttons pass one 400 ms throttle and go to the single registered
 * OnAudioChildListClickListener.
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
 * 儿歌二级列表适配器
 */
public class AudioChildListAdapter extends BaseAdapter {

    private Context mContext = null;

    private List<VideoInfoData> mDataList = null;

    private LayoutInflater inflater = null;

    /**
     * Scratch holder that each getView call reassigns to the row being bound; it carries nothing
     * from one call to the next.
     */
    private ViewHolder viewHolder = null;

    private OnAudioChildListClickListener mOnAudioListClickListener = null;

    //上次点击时间
    private long mLastClictTime = 0;
    //2次点击邻近时间
    private static final int CLICK_TIME = 400;
    //当前播放的位置
    private int mCurrentPosition = 0 ;

    private boolean mIsAdd = false ;

    private DownloadDb mDownloadDB = null;
    
    /**
     * Starts at 0, so an item whose id is 0 also shows as downloaded until another id is set.
     */
    private int mDownloadProId = 0 ;

    /**
     * Opens DownloadDb under the name "AudioDownloads", the same name the group and play-list
     * adapters use. All three therefore show the same downloaded state.
     */
    public AudioChildListAdapter(Context context, List<VideoInfoData> dataList){
        this.mContext = context;
        this.mDataList = dataList;
        this.inflater = LayoutInflater.from(mContext);
        if (mDownloadDB == null){
            mDownloadDB = new DownloadDb(mContext, "AudioDownloads");
        }
    }
    /**
     * Only stores the index; the red highlight moves when the list is next redrawn.
     */
    public void setCurrentPosition(int position){
        this.mCurrentPosition = position ;
    }

    /**
     * Replaces the list and the highlighted index together without redrawing. Click handlers
     * already attached read the new list at their bound position.
     */
    public void setData(List<VideoInfoData> dataList , int position){
        this.mDataList = dataList ;
        mCurrentPosition = position ;
    }

    /**
     * The item with this id shows as downloaded even when DownloadDb has no record of it yet.
     */
    public void setDownloadId(int proId){
        this.mDownloadProId = proId ;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the list view asks getView for no rows and the unchecked
        // mDataList.get there is not reached.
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
        // Inflates and looks up the child views only for a new row; a recycled row reuses the
        // holder stored in its tag.
        if (convertView == null){
            viewHolder = new ViewHolder() ;
            convertView = inflater.inflate(R.layout.expanded_child_item , null) ;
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
        if (mDownloadDB != null){
        	// The in-progress id is checked first and skips the database lookup. Every other row
        	// queries DownloadDb each time it is bound.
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
        
        //序号按条目总数补零
        String numberPrefix = "" ;
        // The padding width follows the total count, not the position. With 250 items, position 4
        // becomes "005-"; with 9 items it stays "5-". Indexes above 9999 print in full.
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

        // Every other row is set back to black, because a recycled view may still carry the red
        // color.
        if (mCurrentPosition == position){
            viewHolder.mNameTextView.setTextColor(mContext.getResources().getColor(R.color.red));
        }else{
            viewHolder.mNameTextView.setTextColor(mContext.getResources().getColor(R.color.text_black));
        }


        //有时长时显示时长
        if (videoInfo.getmDuration() != null && !TextUtils.isEmpty(videoInfo.getmDuration()) && !videoInfo.getmDuration().equals("0")){
            viewHolder.mTimeTextView.setVisibility(View.VISIBLE);
            // trim lets a padded value such as " 185 " parse. Text that is not a whole number
            // makes parseLong throw NumberFormatException.
            long time = Long.parseLong(videoInfo.getmDuration().trim()) ;

            viewHolder.mTimeTextView.setText(TimeUtil.secondToTimeFormat(time));
        }else{
            viewHolder.mTimeTextView.setVisibility(View.GONE);
        }

        int playCount = videoInfo.getmPlayCount();
        String count = "" ;
        // Counts above 99999 are divided by 10000 and shown with two decimals plus the play_count
        // string, so 123456 gives "12.35" followed by that string, while 99999 stays "99999".
        // String.format uses the default locale, so the decimal separator can vary.
        if(playCount > 99999){
            count = String.format("%.2f" ,  ((playCount)/10000.0) )+mContext.getResources().getString(R.string.play_count);
        }else{
            count = playCount+""  ;
        }
        viewHolder.mListenerTextView.setText(count);

        // Listeners are attached again on every bind, replacing those of a recycled row so that
        // they capture this row's position.
        viewHolder.mDownloadImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                long currentTime = System.currentTimeMillis();
                // mLastClictTime is shared by both buttons on every row. A tap within 400 ms of
                // the last accepted tap anywhere in the list is dropped, a gap of exactly 400 ms
                // is dropped too, and a dropped tap does not move the timestamp.
                if (currentTime - mLastClictTime > CLICK_TIME){
                    mLastClictTime = currentTime;
                    if (mOnAudioListClickListener != null){
                        mOnAudioListClickListener.onChildDownloadClick(view, position, mDataList.get(position));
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
                        mOnAudioListClickListener.onChildAddClick(view, position, mDataList.get(position));
                    }
                }
            }
        });

        return convertView;
    }

    /**
     * Only one listener is held; a later call replaces it, and null stops the callbacks.
     */
    public void setOnAudioChildListClickListener(OnAudioChildListClickListener listener){
        this.mOnAudioListClickListener = listener ;
    }

    /**
     * Each callback receives the tapped view, the row position and the item read from mDataList at
     * tap time.
     */
    public interface OnAudioChildListClickListener{

        void onChildDownloadClick(View view, int position, VideoInfoData videoInfo);
        void onChildAddClick(View view, int position, VideoInfoData videoInfo);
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
