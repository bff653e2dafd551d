/*
 * Pairs a ScrollView with a GoTopImage button. Clicking the button smooth-scrolls to the top and
 * animates the image, and scroll offsets are forwarded to an optional listener. handleTouch
 * switches the button to a page-number display while the user touches, using the texts set through
 * setText1 and setText2. isChecked reports whether the view is scrolled to the bottom.
 * setScrollListener must be called before clicks are handled and before handleTouch has any
 * effect.
 */
package com.belmenex.childrensapp.uistytle;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ScrollView;

import com.belmenex.childrensapp.R;
import com.belmenex.childrensapp.common.Checkable;
import com.belmenex.childrensapp.util.ScreenUtil;

public class GoTopScrollView
            extends ScrollView
        implements View.OnClickListener,
                         Checkable {

    /* Listener */
    public interface OnScrollChangedListener {
        void onScrollChanged(GoTopScrollView scrollView, int l, int t);
    }

    /* Members */
	private GoTopImage goTopImage = null;

    private String text1 = null;
    private String text2 = null;

    private ScreenUtil helper            = null;
    private Context context              = null;
    private OnScrollChangedListener scrollListener = null;

    private boolean showCount = false;
    private int count = 0;

   /*
      ctor
    */
	public GoTopScrollView(Context context) {
		super(context);
        this.context = context;
        this.helper = new ScreenUtil();
	}

    /*
       ctor
     */
	public GoTopScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        this.helper = new ScreenUtil();
    }

    /*
       ctor
     */
    public GoTopScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        this.helper = new ScreenUtil();
    }

    public void setScrollListener (GoTopImage targetView) {
        this.goTopImage = targetView;
        this.goTopImage.setOnClickListener(this);
    }

    public void setShowCount(boolean show) {
        this.showCount = show;
    }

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
        if (view.getId() == R.id.goto_top) {
            // smoothScrollTo animates rather than jumping, and the image swap and the ScreenUtil
            // animation follow immediately.
            this.smoothScrollTo(0,0);
            goTopImage.setImgResourse(R.mipmap.icon_top2);
            helper.animateGoTop(context, this.goTopImage);
        }
    }

    /* set Listener */
    public void setScrollViewListener(OnScrollChangedListener scrollViewListener) {
        this.scrollListener = scrollViewListener;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        // The listener is optional, and offsets are passed on only after the ScrollView's own
        // handling.
        if (null != this.scrollListener) {
            this.scrollListener.onScrollChanged(this, l, t);
        }
    }

    /**
     * show the page texts while touching, restore the top image on release
     */
	public final boolean handleTouch(MotionEvent event) {
        // Events are ignored until a GoTopImage is attached, and the page texts are shown only
        // after setShowCount(true).
        if (event != null && goTopImage != null) {
            if (event.getAction() == MotionEvent.ACTION_DOWN || event.getAction() == MotionEvent.ACTION_MOVE) {
                if (this.showCount) {
                    goTopImage.setImgResourse(R.mipmap.pagenumber_bg);

                    goTopImage.setText1(text1);
                    goTopImage.setText2(text2);
                }
            }
            if (event.getAction() == MotionEvent.ACTION_UP) {
                goTopImage.setImgResourse(R.mipmap.icon_top);
                goTopImage.hideTexts();
            }
        }

		// Returning false leaves the event unconsumed, so when this is called from an
		// OnTouchListener the ScrollView still scrolls normally.
		return false;
	}

    /**
     * determine whether the ScrollView reach the bottom
     */
    @Override
	public final boolean isChecked() {
        // The bottom is reached once scrollY covers the child's height minus the view height. For
        // example, with a child of 2000 and a view of 600, a scrollY of 1400 returns true. A child
        // at index 0 must exist.
        int sc = this.getScrollY();
        int childHeight = this.getChildAt(0).getHeight();
        int chH = this.getMeasuredHeight();

        if (sc >= childHeight - chH) {
            return true;
        }

        return false;
    }
}
