/*
 * Fills each row's voice_search_text view from a String array by position; the TextView items in
 * the list are not read, and the text comes from strings[position].
 */
package com.belmenex.childrensapp.adapter;

import android.content.Context;
import android.support.annotation.LayoutRes;
import android.widget.TextView;

import com.belmenex.childrensapp.R;
import com.belmenex.childrensapp.common.ViewHolder;

import java.util.List;

public class VoiceSearchAdapter extends CommonAdapter<TextView>{

    private String[] strings = null;

    public VoiceSearchAdapter(Context context, String[] strings, List<TextView> list, @LayoutRes int LayoutId ) {
        super(context, list, LayoutId);
        this.strings = strings;
    }

    @Override
    public void convert(ViewHolder holder, TextView textView, int position) {
        TextView wordView = holder.getView(R.id.voice_search_text);
        // The array needs at least as many entries as the list; a null or empty array leaves
        // recycled text unchanged.
        if (strings != null && strings.length > 0)
            wordView.setText(strings[position]);
    }
}
