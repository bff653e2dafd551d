/*
 * Extends the pull-to-refresh scroll view and takes over clicks on a supplied GoTopImage. A click
 * swaps in the pressed icon and runs the ScreenUtil go-top animation on the image. Unlike
 * GoTopScrollView, onClick does not scroll the content itself.
 */
package com.belmenex.childrensapp.uistytle;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.belmenex.childrensapp.R;
import com.belmenex.childrensapp.util.ScreenUtil;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;

public class GoTopRefreshScrollView
            extends PullToRefreshScrollView
        implements View.OnClickListener {

    /* Listener */
    public interface OnScrollViewListener {}

    /* Members */
    private GoTopImage goTopImage = null;

    private String text1 = null;
    private String text2 = null;

    private ScreenUtil helper            = null;
    private Context context              = null;
    private GoTopRefreshScrollView.OnScrollViewListener scrollViewListener = null;

    private boolean showCount = false;
    private int count = 0;

    /*
     ctor
    */
    public GoTopRefreshScrollView(Context context) {
        super(context);
        this.context = context;
        this.helper = new ScreenUtil();
    }

    /*
       ctor
     */
    public GoTopRefreshScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        this.helper = new ScreenUtil();
    }

    /**
     * Registers this view as the image's click listener, so the image must be non-null. onClick
     * also reads goTopImage without checking it.
     */
    public void setScrollListener (GoTopImage targetView) {
        this.goTopImage = targetView;
        this.goTopImage.setOnClickListener(this);
    }

    public void setShowCount(boolean show) {
        this.showCount = show;
    }

    /**
     * A null text is ignored, and the earlier value is kept.
     */
    public void setText1(String text) {
        if (null != text)
            this.text1 = text;
    }

    public void setText2(String text) {
        if (null != text)
            this.text2 = text;
    }

    @Override
    public void onClick(View view) {
        // The click is handled only when the clicked view's id is goto_top, so the GoTopImage
        // passed in must carry that id.
        if (view.getId() == R.id.goto_top) {
            goTopImage.setImgResourse(R.mipmap.icon_top2);
            helper.animateGoTop(context, this.goTopImage);
        }
    }

    /* set Listener */
    public void setScrollViewListener(GoTopRefreshScrollView.OnScrollViewListener scrollViewListener) {
        this.scrollViewListener = scrollViewListener;
    }
}
