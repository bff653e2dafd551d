/*
 * Shows episode numbers as cells from a SeriesList, painting the cell at selectedIndex red.
 * layoutStyle decides both how many cells appear and their background and text colour.
 */
package com.belmenex.childrensapp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.belmenex.childrensapp.R;
import com.belmenex.childrensapp.common.PathConstants;
import com.belmenex.childrensapp.datas.SeriesList;

import java.util.List;

public final class SeriesAdapter extends BaseAdapter implements PathConstants {
   private Context context = null;// 上下文
   private List<SeriesList> seriesList = null;// 剧集列表
   /**
    * A single field reassigned on every getView call rather than a local per cell.
    */
   private SeriesViewHolder holder = null;// 视图缓存类
   private LayoutInflater inflater = null;// 加载布局管理类
   /**
    * Starts at 0, so the first episode is highlighted until a caller changes it.
    */
   public int selectedIndex = 0;// 当前选中索引
   private int layoutStyle = -1;//自定义布局样式

   public SeriesAdapter(Context context, List<SeriesList> seriesList, int layoutStyle) {
      this.context = context;
      this.seriesList = seriesList;
      inflater = LayoutInflater.from(context);
      this.layoutStyle = layoutStyle;
      this.selectedIndex = 0;
   }

   @Override
   public final int getCount() {

      // Style 3 caps the count at 15, so 40 episodes give 15 cells and 9 give 9; other styles show
      // all; a null list gives 0.
      return seriesList != null ? (layoutStyle == 3 ? (seriesList.size() >= 15 ? 15 : seriesList.size()) : seriesList.size())
			   : 0;
   }

   @Override
   public final Object getItem(int position) {
      return seriesList != null ? seriesList.get(position) : null;
   }

   @Override
   public final long getItemId(int position) {
      // Every row reports id 0, so ids cannot tell rows apart.
      return 0;
   }

   @Override
   public final View getView(int position, View convertView, ViewGroup parent) {
      // A cell is inflated only when no reusable view is offered; its TextView is cached in the
      // tag for later binds.
      if (convertView == null) {
         holder = new SeriesViewHolder();
         convertView = inflater.inflate(R.layout.series_item_layout, null);
         holder.textView = (TextView) convertView.findViewById(R.id.num_textView);
         convertView.setTag(holder);
      } else {
         holder = (SeriesViewHolder) convertView.getTag();
      }
      // Colours are set on every bind because views are reused; style 1 gets white text, styles 0
      // and 3 black, and any other style keeps what the reused view had.
      if (layoutStyle == 1) {
         holder.textView.setBackgroundResource(R.mipmap.button_series);
         holder.textView.setTextColor(context.getResources().getColor(R.color.white));
      } else if (layoutStyle == 0 || layoutStyle == 3) {
         holder.textView.setBackgroundResource(R.mipmap.series_list_bg);
         holder.textView.setTextColor(context.getResources().getColor(R.color.text_black));
      }
      // Applied after the base colour so it overrides it; because styles 0, 1 and 3 reset the
      // colour first, a reused cell does not stay red.
      if (position == selectedIndex) {
         holder.textView.setTextColor(context.getResources().getColor(R.color.red));
      }
      // Concatenation turns the number into a String, so the text overload of setText is used.
      holder.textView.setText("" + seriesList.get(position).getNumber());
      return convertView;
   }

   final class SeriesViewHolder {
      TextView textView = null;
   }
}
