/*
 * Fills each side-menu row from SlidingMenuData with its name, icon and a fixed arrow, while
 * BaseDataAdapter handles the row layout and reuse. showTip adds a tip badge to one row.
 */
package com.belmenex.childrensapp.adapter;

import android.content.Context;
import android.view.View;

import com.belmenex.childrensapp.R;
import com.belmenex.childrensapp.common.ViewHolder;
import com.belmenex.childrensapp.datas.SlidingMenuData;

import java.util.List;

/*侧滑菜单适配器*/
public final class SlidingMenuAdapter extends BaseDataAdapter {
    /**
     * Read on every bind, so a change shows once the list redraws its rows.
     */
    public boolean showTip = false;

    public SlidingMenuAdapter(Context context, List<SlidingMenuData> list) {
       super(context, list, R.layout.sliding_menu_item_layout);
    }

    @Override
    public final void bindView(ViewHolder holder, Object item, int position) {
       final SlidingMenuData menuData = (SlidingMenuData) item;
       holder.setText(R.id.name_textView, menuData.getmName());
       holder.setImageResource(R.id.icon_imageview, menuData.getmIconId());
       holder.setImageResource(R.id.expand_imageView, R.mipmap.sliping_icon_arrow);
	   // Only the row at position 5, the sixth, shows the badge, and only when showTip is set;
	   // every other case hides it with GONE, which also clears a badge from a reused row.
	   if(position==5&&showTip)
	   {
		
        holder.setImageResource(R.id.tip_imageView, R.mipmap.icon_tips);
		holder.findView(R.id.tip_imageView).setVisibility(View.VISIBLE);
	   }
	   else
	   {
		holder.findView(R.id.tip_imageView).setVisibility(View.GONE);
	   }
	   
    }
}
