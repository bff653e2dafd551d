/*
 * A fixed-size hint popup, 109 by 69.3 dp converted to pixels, shown beside an anchor view and
 * dismissed on request. Both calls check isShowing first, so repeated calls do nothing.
 */
package com.belmenex.childrensapp.uistytle;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.PopupWindow;

import com.belmenex.childrensapp.R;
import com.belmenex.childrensapp.util.DensityUtil;

public class RecordRemindWindow extends PopupWindow {
    private View convertView = null;
    private Context mContext = null;

    public RecordRemindWindow(Context context) {
        mContext = context;
        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        convertView = inflater.inflate(R.layout.record_remind_layout, null);
        setContentView(convertView);
        setWidth(DensityUtil.dp2px(mContext, 109));
        setHeight(DensityUtil.dp2px(mContext, 69.3f));
        setAnimationStyle(R.style.recordRemidAnim);
    }

    /**
     * 显示提示窗口
     *
     * @param view
     */
    public void showRemindWindow(View view) {
        if (!isShowing()){
            // An x offset of the anchor's width puts the window at the anchor's right edge, and
            // the negative half height lifts it to the anchor's middle. For example, a 200 by 80
            // px anchor gives offsets of 200 and -40.
            showAsDropDown(view,view.getWidth(),-(view.getHeight()/2));
        }
    }

    /**
     * 取消提示窗口
     *
     */

    public void dismissRemindWindow(){
        if (isShowing()){
            dismiss();
        }
    }
}
