/*
 * A HorizontalScrollView that hands each scroll position change to one optional listener, after
 * the normal scroll handling has run.
 */
package com.belmenex.childrensapp.uistytle;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;

public class CustomerHorizontalScrollView extends HorizontalScrollView {
    private ScrollViewListener scrollViewListener = null;
    public CustomerHorizontalScrollView(Context context) {
        super(context);
    }

    public CustomerHorizontalScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomerHorizontalScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        //自定义的监听
        if (scrollViewListener != null) {
            // Passes this view along with the new and old horizontal and vertical scroll offsets.
            scrollViewListener.onScrollChanged(this, l, t, oldl, oldt);
        }
    }
    /**
     * Only one listener is kept: a new one replaces the previous, and null turns forwarding off.
     */
    public void setScrollViewListener(ScrollViewListener scrollViewListener) {
        this.scrollViewListener = scrollViewListener;
    }
    public interface ScrollViewListener {
        void onScrollChanged(CustomerHorizontalScrollView scrollView, int x, int y, int oldx, int oldy);
    }

}
