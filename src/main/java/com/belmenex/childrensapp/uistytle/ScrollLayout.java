package com.belmenex.childrensapp.uistytle;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.Scroller;

/**
 * 可折叠头部的布局：第一个子View是头部，第二个是内容。向上滑动把头部收起，内容占满整个布局；
 * 内容已在顶部（由OnGiveUpTouchEventListener判断）时向下滑动把头部展开
 */
public class ScrollLayout extends LinearLayout {

	public interface OnGiveUpTouchEventListener {
		/** 内容是否已在顶部，true时下拉交给本布局展开头部 */
		boolean giveUpTouchEvent(MotionEvent event);
	}

	public interface OnUpTouchCompleteListener {
		/** 头部已收起 */
		void upTouchComplete();

		/** 头部已展开 */
		void downTouchComplete();
	}

	private OnGiveUpTouchEventListener giveUpListener = null;
	private OnUpTouchCompleteListener completeListener = null;
	private final Scroller scroller;
	private final int touchSlop;
	private float lastY = 0;
	private boolean dragging = false;
	private boolean collapsed = false;

	public ScrollLayout(Context context) {
		this(context, null);
	}

	public ScrollLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		scroller = new Scroller(context);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void setOnGiveUpTouchEventListener(OnGiveUpTouchEventListener listener) {
		this.giveUpListener = listener;
	}

	public void setOnUpTouchCompleteListener(OnUpTouchCompleteListener listener) {
		this.completeListener = listener;
	}

	private int headerHeight() {
		return getChildCount() > 1 ? getChildAt(0).getHeight() : 0;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// The content is as tall as the whole layout, so it fills it once the header is scrolled
		// away.
		if (getChildCount() > 1) {
			getChildAt(1).measure(widthMeasureSpec,
					MeasureSpec.makeMeasureSpec(getMeasuredHeight(), MeasureSpec.EXACTLY));
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			lastY = event.getY();
			dragging = false;
			if (!scroller.isFinished()) {
				scroller.abortAnimation();
			}
			break;
		case MotionEvent.ACTION_MOVE:
			float dy = event.getY() - lastY;
			if (Math.abs(dy) > touchSlop) {
				boolean up = dy < 0 && getScrollY() < headerHeight();
				boolean down = dy > 0 && getScrollY() > 0 && giveUpListener != null
						&& giveUpListener.giveUpTouchEvent(event);
				if (up || down) {
					dragging = true;
					lastY = event.getY();
				}
			}
			break;
		default:
			break;
		}
		return dragging;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			lastY = event.getY();
			return true;
		case MotionEvent.ACTION_MOVE:
			int target = (int) (getScrollY() - (event.getY() - lastY));
			scrollTo(0, Math.max(0, Math.min(headerHeight(), target)));
			lastY = event.getY();
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			dragging = false;
			// Settles at whichever end is nearer.
			int end = getScrollY() > headerHeight() / 2 ? headerHeight() : 0;
			scroller.startScroll(0, getScrollY(), 0, end - getScrollY(), 300);
			invalidate();
			return true;
		default:
			return true;
		}
	}

	@Override
	public void computeScroll() {
		if (scroller.computeScrollOffset()) {
			scrollTo(0, scroller.getCurrY());
			postInvalidate();
		} else if (headerHeight() > 0) {
			notifyIfSettled();
		}
	}

	private void notifyIfSettled() {
		if (getScrollY() >= headerHeight() && !collapsed) {
			collapsed = true;
			if (completeListener != null) {
				completeListener.upTouchComplete();
			}
		} else if (getScrollY() == 0 && collapsed) {
			collapsed = false;
			if (completeListener != null) {
				completeListener.downTouchComplete();
			}
		}
	}
}
