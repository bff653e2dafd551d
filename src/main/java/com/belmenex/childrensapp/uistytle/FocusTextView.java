package com.belmenex.childrensapp.uistytle;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * 跑马灯文字：不需要获得焦点也会滚动，setHasFocus(false)时停止
 */
public class FocusTextView extends TextView {

	private boolean hasFocus = true;

	public FocusTextView(Context context) {
		this(context, null);
	}

	public FocusTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setSingleLine(true);
		setEllipsize(TextUtils.TruncateAt.MARQUEE);
		setMarqueeRepeatLimit(-1);
		setSelected(true);
	}

	public void setHasFocus(boolean hasFocus) {
		this.hasFocus = hasFocus;
		// The marquee runs while the view is selected.
		setSelected(hasFocus);
	}

	@Override
	public boolean isFocused() {
		return hasFocus;
	}
}
