/*
 * Stand-in for the handmark PullToRefresh library (com.handmark.pulltorefresh.library), which no
 * registry serves. Written from the app's calls: a vertical layout that wraps a refreshable view
 * and shows a footer with labels and a spinner. Dragging up past the end of the refreshable view
 * and releasing calls the OnRefreshListener; onRefreshComplete() hides the footer again. Every
 * listener of the app loads the next page, so pulling from the end is the default mode.
 */
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

    public enum Mode {
        DISABLED, PULL_FROM_END
    }

    public interface OnRefreshListener<V extends View> {
        void onRefresh(PullToRefreshBase<V> refreshView);
    }

    /** The footer shown while pulling and refreshing; its labels follow the pull state. */
    public static class LoadingLayout extends LinearLayout {
        private final TextView label;
        private final ProgressBar progress;
        private CharSequence pullLabel = "";
        private CharSequence releaseLabel = "";
        private CharSequence refreshingLabel = "";

        LoadingLayout(Context context) {
            super(context);
            setGravity(Gravity.CENTER);
            int padding = (int) (10 * context.getResources().getDisplayMetrics().density);
            setPadding(padding, padding, padding, padding);
            progress = new ProgressBar(context);
            progress.setIndeterminate(true);
            addView(progress, new LayoutParams(padding * 2, padding * 2));
            label = new TextView(context);
            label.setPadding(padding, 0, 0, 0);
            addView(label);
            setVisibility(GONE);
        }

        public void setPullLabel(CharSequence text) {
            pullLabel = text;
        }

        public void setReleaseLabel(CharSequence text) {
            releaseLabel = text;
        }

        public void setRefreshingLabel(CharSequence text) {
            refreshingLabel = text;
        }

        void show(boolean ready, boolean refreshing) {
            setVisibility(VISIBLE);
            progress.setVisibility(refreshing ? VISIBLE : GONE);
            label.setText(refreshing ? refreshingLabel : (ready ? releaseLabel : pullLabel));
        }
    }

    private final T refreshableView;
    private final LoadingLayout footer;
    private final int touchSlop;
    private final int pullDistance;
    private Mode mode = Mode.PULL_FROM_END;
    private OnRefreshListener<T> listener = null;
    private boolean scrollingWhileRefreshing = false;
    private boolean refreshing = false;
    private boolean pulling = false;
    private float startY = 0;

    public PullToRefreshBase(Context context) {
        this(context, null);
    }

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        pullDistance = (int) (60 * context.getResources().getDisplayMetrics().density);
        refreshableView = createRefreshableView(context, attrs);
        refreshableView.setId(View.NO_ID);
        addView(refreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
        footer = new LoadingLayout(context);
        addView(footer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    protected abstract T createRefreshableView(Context context, AttributeSet attrs);

    public final T getRefreshableView() {
        return refreshableView;
    }

    public final LoadingLayout getLoadingLayoutProxy() {
        return footer;
    }

    /** There is only the end footer, so both flags lead to it. */
    public final LoadingLayout getLoadingLayoutProxy(boolean includeStart, boolean includeEnd) {
        return footer;
    }

    public final void setMode(Mode mode) {
        this.mode = mode;
        if (mode == Mode.DISABLED && !refreshing) {
            footer.setVisibility(GONE);
        }
    }

    public final void setOnRefreshListener(OnRefreshListener<T> listener) {
        this.listener = listener;
    }

    public final void setScrollingWhileRefreshingEnabled(boolean enabled) {
        this.scrollingWhileRefreshing = enabled;
    }

    public final void onRefreshComplete() {
        refreshing = false;
        pulling = false;
        footer.setVisibility(GONE);
    }

    /** True when the refreshable view can scroll no further down. */
    private boolean isReadyForPull() {
        return mode != Mode.DISABLED && !refreshableView.canScrollVertically(1);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (refreshing) {
            return !scrollingWhileRefreshing;
        }
        switch (event.getActionMasked()) {
        case MotionEvent.ACTION_DOWN:
            startY = event.getY();
            pulling = false;
            break;
        case MotionEvent.ACTION_MOVE:
            if (startY - event.getY() > touchSlop && isReadyForPull()) {
                pulling = true;
            }
            break;
        default:
            break;
        }
        return pulling;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (refreshing) {
            return !scrollingWhileRefreshing;
        }
        float distance = startY - event.getY();
        boolean ready = distance > pullDistance;
        switch (event.getActionMasked()) {
        case MotionEvent.ACTION_DOWN:
            startY = event.getY();
            return isReadyForPull();
        case MotionEvent.ACTION_MOVE:
            if (!pulling && distance > touchSlop && isReadyForPull()) {
                pulling = true;
            }
            if (pulling) {
                footer.show(ready, false);
            }
            return pulling;
        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_CANCEL:
            if (!pulling) {
                return false;
            }
            pulling = false;
            if (ready && event.getActionMasked() == MotionEvent.ACTION_UP) {
                refreshing = true;
                footer.show(true, true);
                if (listener != null) {
                    listener.onRefresh(this);
                }
            } else {
                footer.setVisibility(GONE);
            }
            return true;
        default:
            return pulling;
        }
    }
}
