/*
 * Binds episode numbers into grid cells, reusing views through a ViewHolder stored in each cell's
 * tag. getCount decides how many cells appear, applying a 15-item cap only for type 3. getView
 * first applies the base colours for the type and then overrides the text colour for the selected
 * position. setCurrentPosition moves that highlight but does not redraw, so the caller must
 * refresh the grid afterwards.
 */
package com.belmenex.childrensapp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.belmenex.childrensapp.R;
import com.belmenex.childrensapp.common.Constans;
import com.belmenex.childrensapp.datas.SeriesList;

import java.util.List;

/**
 * Grid of episode numbers. mType picks the style and the entry at selectedIndex is drawn in
 * red.
 */
public class SeriesGridViewAdapter extends BaseAdapter implements Constans{

    private Context mContext = null;

    private List<SeriesList> mSeriesList = null;

    private ViewHolder viewHolder = null;

    private LayoutInflater inflater = null;

    /**
     * Starts at 0, so the first episode is highlighted until setCurrentPosition or a direct write
     * changes it.
     */
    public int selectedIndex = 0;

    /**
     * Only 0, 1 and 3 are acted on; with any other value getView sets no background or base text
     * colour.
     */
    private int mType = -1;

    public SeriesGridViewAdapter(Context context, List<SeriesList> seriesList,int type){
        this.mContext = context;
        this.mSeriesList = seriesList;
        inflater = LayoutInflater.from(context);
        this.mType = type;
        selectedIndex = 0;
    }

    /**
     * Does not notify the grid, so the new highlight appears only after the caller triggers a
     * redraw.
     */
    public void setCurrentPosition(int position){
        this.selectedIndex = position;
    }

    @Override
    public int getCount() {
        // Worked cases: type 3 with 20 items gives 15 and with 8 items gives 8; type 1 with 20
        // items gives 20; a null list gives 0.
        int count = 15;
        if (mSeriesList != null) {
            // type 3 shows at most 15 items
            if (mType == 3) {
                if (mSeriesList.size() < 15) {
                    count = mSeriesList.size();
                }
            } else {
                count = mSeriesList.size();
            }
        } else {
            count = 0;
        }
        return count;
    }

    @Override
    public Object getItem(int position) {
        return mSeriesList != null ? mSeriesList.get(position): null;
    }

    @Override
    public long getItemId(int position) {
        // All items share id 0.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if(convertView == null){
            viewHolder = new ViewHolder();
            convertView = inflater.inflate(R.layout.series_item_layout,null);
            viewHolder.numText = (TextView)convertView.findViewById(R.id.num_textView);
            convertView.setTag(viewHolder);
        }else{
            viewHolder = (ViewHolder)convertView.getTag();
        }
        // Type 1 draws white text on the button background, while types 0 and 3 draw black text on
        // the list background.
        if(mType == 1){//专辑页 选集
            viewHolder.numText.setBackgroundResource(R.mipmap.button_series);
            viewHolder.numText.setTextColor(mContext.getResources().getColor(R.color.white));
        }else if(mType == 0 || mType == 3){
            viewHolder.numText.setBackgroundResource(R.mipmap.series_list_bg);
            viewHolder.numText.setTextColor(mContext.getResources().getColor(R.color.text_black));
        }
        // This runs after the base colour is applied, so red wins for the selected cell; every
        // other cell's colour is reset above, which clears red left on a recycled view when the
        // type is 0, 1 or 3.
        if(position == selectedIndex){
            viewHolder.numText.setTextColor(mContext.getResources().getColor(R.color.red));
        }
        // Concatenating with an empty string turns the number into text before display.
        viewHolder.numText.setText(mSeriesList.get(position).getNumber()+"");
        return  convertView;
    }

    class ViewHolder{
        TextView numText = null;
    }
}
