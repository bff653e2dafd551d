package com.belmenex.childrensapp.uistytle;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * 左侧图标和文字一起居中显示的TextView
 */
public class DrawableTextView extends TextView {

	public DrawableTextView(Context context) {
		super(context);
	}

	public DrawableTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		Drawable left = getCompoundDrawables()[0];
		if (left != null) {
			// The icon and the text are drawn from the left edge; shifting the canvas by half of
			// the free width centres the pair.
			float contentWidth = getPaint().measureText(getText().toString())
					+ left.getIntrinsicWidth() + getCompoundDrawablePadding();
			float free = getWidth() - getPaddingLeft() - getPaddingRight() - contentWidth;
			canvas.save();
			canvas.translate(Math.max(0, free / 2), 0);
			super.onDraw(canvas);
			canvas.restore();
		} else {
			super.onDraw(canvas);
		}
	}
}
