/*
 * Lays children out left to right in rows, starting a new row whenever the next child plus its
 * margins would exceed the width inside the padding. onMeasure runs this wrapping pass to size the
 * layout. onLayout repeats it against the actual width, rebuilds the lines and lineHeights fields,
 * and places each child. Within a row, a child is aligned to the top, centre or bottom by its own
 * layout_gravity, or by the layout's gravity when its own is unset (-1). Children must carry
 * FluidLayout.LayoutParams, which the generateLayoutParams overrides supply.
 */
package com.belmenex.childrensapp.uistytle;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewDebug;
import android.view.ViewGroup;

import com.belmenex.childrensapp.R;

import java.util.ArrayList;
import java.util.List;

public class FluidLayout extends ViewGroup {
    private List<List<View>> lines = new ArrayList<>();
    private List<Integer> lineHeights = new ArrayList<>();
    private int gravity = Gravity.TOP;
    
    @Override
    protected ViewGroup.LayoutParams generateDefaultLayoutParams() {
        return new FluidLayout.LayoutParams();
    }

    @Override
    public ViewGroup.LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new FluidLayout.LayoutParams(getContext(), attrs);
    }

    @Override
    protected ViewGroup.LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
        return new FluidLayout.LayoutParams(p);
    }

    public FluidLayout(Context context) {
        this(context, null);
    }
    public FluidLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }
    /**
     * Without a gravity attribute the value -1 is read, and the default Gravity.TOP is kept.
     */
    public FluidLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray attributes = context.obtainStyledAttributes(attrs, R.styleable.FluidLayout);
        int gravityAttr = attributes.getInt(R.styleable.FluidLayout_gravity, -1);
        if (gravityAttr >= 0) {
            setGravity(gravityAttr);
        }
        attributes.recycle();
    }
    
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int width = 0;
        int height = 0;
        int linewidth = 0;
        int lineheight = 0;
 
        for (int index = 0, count = getChildCount(); index < count; index++) {
            View child = getChildAt(index);
 
            // 测量每一个child的宽和高
            if (child.getVisibility() != GONE) {
                // measureChild does not subtract the child's margins from the available width; the
                // margins are added to the child's size afterwards, when wrapping.
                measureChild(child, widthMeasureSpec, heightMeasureSpec);

                FluidLayout.LayoutParams layoutParams = (FluidLayout.LayoutParams) child.getLayoutParams();
                
                int childWidth = child.getMeasuredWidth() + layoutParams.leftMargin + layoutParams.rightMargin;
                int childHeight = child.getMeasuredHeight() + layoutParams.topMargin + layoutParams.bottomMargin;

                // Take 300px inside the padding and children 120, 120 and 100 wide, margins
                // included. The third child gives 240+100 > 300, so row one closes at width 240
                // and the third child opens row two.
                if (linewidth + childWidth > widthSize - getPaddingLeft() - getPaddingRight()) {
                    width = Math.max(width, linewidth);
                    height += lineheight;
                    // 换行，当前child开始新的一行
                    linewidth = childWidth;
                    lineheight = childHeight;
                } else {
                    lineheight = Math.max(lineheight, childHeight);
                    linewidth += childWidth;
                }
            }

            // The last index closes the open row even when that child is GONE. With no children
            // the loop never runs, and only the padding is measured.
            if (index == count - 1) {
                width = Math.max(linewidth, width);
                height += lineheight;
            }
        }

        // Only EXACTLY uses the spec size. AT_MOST and UNSPECIFIED take the content size plus
        // padding, with no clamping to the spec.
        widthSize = (widthMode == MeasureSpec.EXACTLY) ? widthSize : width + getPaddingLeft() + getPaddingRight();
        heightSize = (heightMode == MeasureSpec.EXACTLY) ? heightSize : height + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(widthSize, heightSize);
    }
    
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // The row lists are cleared because onLayout rebuilds them on every pass.
        lines.clear();
        lineHeights.clear();
        int width = getWidth();
 
        int lineWidth = 0;
        int lineHeight = 0;
 
        List<View> lineViews = new ArrayList<>();
        for (int index = 0, count = getChildCount(); index < count; index++) {
            View child = getChildAt(index);
            if (child.getVisibility() == GONE) {
                continue;
            }
            FluidLayout.LayoutParams layoutParams = (FluidLayout.LayoutParams) child.getLayoutParams();
 
            int childWidth = child.getMeasuredWidth();
            int childHeight = child.getMeasuredHeight();
 
            // If the first child alone is wider than the row, an empty row of height 0 is recorded
            // before it, which moves nothing.
            if (childWidth + lineWidth + layoutParams.leftMargin + layoutParams.rightMargin > width - getPaddingLeft() - getPaddingRight()) {
                lineHeights.add(lineHeight);
                lines.add(lineViews);
                lineWidth = 0;
                lineHeight = childHeight + layoutParams.topMargin + layoutParams.bottomMargin;
                lineViews = new ArrayList<>();
            }
            lineWidth += childWidth + layoutParams.leftMargin + layoutParams.rightMargin;
            lineHeight = Math.max(lineHeight, childHeight + layoutParams.topMargin + layoutParams.bottomMargin);
            lineViews.add(child);
        }
        // The final row is never closed inside the loop, so it is added here.
        lineHeights.add(lineHeight);
        lines.add(lineViews);
 
        int left = getPaddingLeft();
        int top = getPaddingTop();
 
        int lineNum = lines.size();
        for (int i = 0; i < lineNum; i++) {
            lineViews = lines.get(i);
            lineHeight = lineHeights.get(i);
            final int lineChildrenCount = lineViews.size();
            for (int j = 0; j < lineChildrenCount; j++) {
                View child = lineViews.get(j);
                if (child.getVisibility() != GONE) {
                    FluidLayout.LayoutParams lp = (FluidLayout.LayoutParams) child.getLayoutParams();
                    int gravity = lp.gravity;
                    if (gravity < 0) {
                        gravity = this.gravity;
                    }
                    int cTop;
                    // Only the exact Gravity.CENTER and Gravity.BOTTOM values change placement;
                    // any other value, including combined flags, aligns to the row top. For
                    // example, take a row height of 60 and a child 30 tall with margins of 5 and
                    // 5. CENTER gives (60-10-30)/2 = 10, plus the top margin, so 15 below the row
                    // top. BOTTOM gives 20+5 = 25.
                    if (gravity == Gravity.CENTER) {
                        cTop = top + (lineHeight - lp.topMargin - lp.bottomMargin - child.getMeasuredHeight()) / 2;
                    } else if (gravity == Gravity.BOTTOM) {
                        cTop = top + (lineHeight - lp.topMargin - lp.bottomMargin - child.getMeasuredHeight());
                    } else {
                        cTop = top;
                    }
                    int cLeft = left + lp.leftMargin;
                    cTop += lp.topMargin;
                    child.layout(cLeft, cTop, cLeft + child.getMeasuredWidth(), cTop + child.getMeasuredHeight());
                    left += child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
                }
            }
            // Each row restarts at the left padding and moves down by the height of its tallest
            // child, margins included.
            left = getPaddingLeft();
            top += lineHeight;
        }
    }
    /**
     * Layout is requested only when the value actually changes, and children with their own
     * gravity are unaffected.
     */
    public void setGravity(int gravity) {
        if (this.gravity != gravity) {
            this.gravity = gravity;
            requestLayout();
        }
    }

    public static class LayoutParams extends ViewGroup.MarginLayoutParams {

        /**
         * -1 means unset, so the child falls back to the layout's gravity.
         */
        @ViewDebug.ExportedProperty(category = "layout", mapping = {
                @ViewDebug.IntToString(from = Gravity.TOP, to = "TOP"),
                @ViewDebug.IntToString(from = Gravity.BOTTOM, to = "BOTTOM"),
                @ViewDebug.IntToString(from = Gravity.CENTER, to = "CENTER")})
        public int gravity = -1;

        public LayoutParams() {
            super(WRAP_CONTENT, WRAP_CONTENT);
        }

        public LayoutParams(Context c, AttributeSet attrs) {
            super(c, attrs);
            TypedArray a = c.obtainStyledAttributes(attrs, R.styleable.FluidLayout_Layout);
            gravity = a.getInt(R.styleable.FluidLayout_Layout_layout_gravity, -1);
            a.recycle();
        }

        /**
         * gravity stays -1, so the child follows the layout's gravity.
         */
        public LayoutParams(ViewGroup.LayoutParams p) {
            super(p);
        }

    }
}
