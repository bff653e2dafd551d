/*
 * Shows one grid cell per downloadable episode, with the episode number and a download marker,
 * drawn from a list of SeriesDownloadData. getCount and getItem read the current list, and getView
 * binds each recycled cell through a ViewHolder kept in the view's tag. The marker shows when the
 * item is flagged as already in the database or as newly added for download, and is hidden
 * otherwise.
 */
package com.belmenex.childrensapp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.belmenex.childrensapp.R;
import com.belmenex.childrensapp.common.Constans;
import com.belmenex.childrensapp.datas.SeriesDownloadData;
import com.belmenex.childrensapp.db.DownloadDb;

import java.util.List;

public class SeriesDownloadGridViewAdapter extends BaseAdapter implements Constans{

    private Context mContext = null;

    private List<SeriesDownloadData> mSeriesDownloadDataList = null;

    private ViewHolder viewHolder = null;

    private LayoutInflater inflater = null;

    private DownloadDb mDownLoadDB = null;

    /**
     * Creates a DownloadDb named "VideoDownloads" once for this adapter; the field is always null
     * at this point, so the check always passes.
     */
    public SeriesDownloadGridViewAdapter(Context context,List<SeriesDownloadData> seriesList){
        this.mContext = context;
        this.mSeriesDownloadDataList = seriesList;
        inflater = LayoutInflater.from(context);
        if (mDownLoadDB == null) {
            mDownLoadDB = new DownloadDb(mContext, "VideoDownloads");
        }
    }

    /**
     * Only swaps the list reference and does not call notifyDataSetChanged, so the grid redraws
     * only when the caller asks it to.
     */
    public void setData(List<SeriesDownloadData> list){
        this.mSeriesDownloadDataList = list;
    }


    @Override
    public int getCount() {
        // A null list gives zero cells, so getItem and getView are never asked for a position.
        return mSeriesDownloadDataList != null ? mSeriesDownloadDataList.size(): 0;
    }

    @Override
    public Object getItem(int position) {
        return mSeriesDownloadDataList != null ? mSeriesDownloadDataList.get(position): null;
    }

    @Override
    public long getItemId(int position) {
        // Every item reports id 0, so ids cannot tell cells apart.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A new cell is inflated only when there is no recycled view; otherwise the holder stored
        // in its tag is reused, which skips the findViewById lookups.
        if(convertView == null){
            viewHolder = new ViewHolder();
            convertView = inflater.inflate(R.layout.series_download_item_layout,null);
            viewHolder.numText = (TextView)convertView.findViewById(R.id.img_view);
            viewHolder.mDownLoadIcon = (ImageView) convertView.findViewById(R.id.select);
            convertView.setTag(viewHolder);
        }else{
            viewHolder = (ViewHolder)convertView.getTag();
        }
        SeriesDownloadData data = (SeriesDownloadData) getItem(position);
        // The background and number are set on every bind because a recycled cell still holds the
        // previous item's values.
        viewHolder.numText.setBackgroundResource(R.mipmap.series_list_bg);
        viewHolder.numText.setText(data.getmNumber()+"");
        /** 如果数据库有 则优先显示 */
        if(data.ismIsExistDb()){
            viewHolder.mDownLoadIcon.setVisibility(View.VISIBLE);
        }else{
            /**如果增加了下载，则显示下载图标 */
            if(data.ismIsDownLoad()){
                viewHolder.mDownLoadIcon.setVisibility(View.VISIBLE);
            }else{
                viewHolder.mDownLoadIcon.setVisibility(View.GONE);
            }
        }
        return  convertView;
    }

    /**
     * Caches the two child views of one cell so each bind can reach them without searching the
     * layout again.
     */
    class ViewHolder{
        TextView numText = null;
        ImageView mDownLoadIcon = null;
    }
}
