/*
 * A NestedScrollView that tells the Pullable contract it can never be pulled down and can be
 * pulled up once scrolled to the bottom.
 */
package com.belmenex.childrensapp.uistytle;

import android.content.Context;
import android.support.v4.widget.NestedScrollView;
import android.util.AttributeSet;

import com.belmenex.childrensapp.common.Pullable;

public class RefreshScrollView extends NestedScrollView implements Pullable {
    public RefreshScrollView(Context context) {
        super(context);
    }

    public RefreshScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RefreshScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean canPullDown() {
        return false;
    }

    @Override
    public boolean canPullUp() {
        // Needs a first child. The bottom is reached when scrollY is at least the child height
        // minus the view height: a 1500 child in a 600 view gives 900, and a child shorter than
        // the view passes at once.
        if (getScrollY() >= (getChildAt(0).getHeight() - getMeasuredHeight()))
            return true;
        else
            return false;
    }
}
