package com.belmenex.childrensapp.uistytle;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.belmenex.childrensapp.common.Checkable;
import com.belmenex.childrensapp.common.Pullable;

/**
 * 上拉加载更多的布局：内容滚动到底部后继续上拉，显示加载进度并通知OnRefreshListener.onLoadMore，
 * 加载结束后调用loadMoreFinish收起
 */
public class PullToRefreshLayout extends FrameLayout {

	public interface OnRefreshListener {
		void onLoadMore();
	}

	private OnRefreshListener listener = null;
	private ProgressBar loadingView = null;
	private final int pullDistance;
	private boolean loading = false;
	private float downY = 0;

	public PullToRefreshLayout(Context context) {
		this(context, null);
	}

	public PullToRefreshLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		pullDistance = ViewConfiguration.get(context).getScaledTouchSlop() * 4;
		loadingView = new ProgressBar(context);
		loadingView.setVisibility(View.GONE);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// Added after the content from the layout file, so it is drawn over it.
		int size = (int) (36 * getResources().getDisplayMetrics().density);
		LayoutParams params = new LayoutParams(size, size, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
		params.bottomMargin = size / 3;
		addView(loadingView, params);
	}

	public void setOnRefreshListener(OnRefreshListener listener) {
		this.listener = listener;
	}

	/**
	 * 结束加载更多
	 *
	 * @param state 0加载成功，6没有更多数据
	 */
	public void loadMoreFinish(int state) {
		loading = false;
		loadingView.setVisibility(View.GONE);
	}

	/** The content is the child from the layout file. */
	private boolean canPullUp() {
		View content = getChildAt(0);
		if (content instanceof Pullable) {
			return ((Pullable) content).canPullUp();
		}
		if (content instanceof Checkable) {
			return ((Checkable) content).isChecked();
		}
		return content != null && !content.canScrollVertically(1);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downY = event.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			// An upward drag beyond pullDistance while the content is at its bottom loads more.
			if (!loading && listener != null && downY - event.getY() > pullDistance && canPullUp()) {
				loading = true;
				loadingView.setVisibility(View.VISIBLE);
				listener.onLoadMore();
			}
			break;
		default:
			break;
		}
		return super.dispatchTouchEvent(event);
	}
}
