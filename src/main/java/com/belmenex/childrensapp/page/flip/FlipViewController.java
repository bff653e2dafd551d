package com.belmenex.childrensapp.page.flip;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Adapter;
import android.widget.FrameLayout;

/**
 * Shows one adapter view at a time and turns pages by dragging across it (when flipping by touch
 * is enabled). cards keeps the flip state; the listener hears when a flip starts and which page
 * shows after it. The page-curl picture itself is drawn by an OpenGL renderer that is not part of
 * this build: surfaceView only paces the frames of a running flip.
 */
public class FlipViewController extends FrameLayout {

	public interface OnViewFlipListener {
		void onPageChanged(int newPageIndex);

		void onFlipStart();
	}

	public final FlipPageCard cards;
	public final FlipSurface surfaceView;
	public boolean flipByTouchEnabled = true;
	public boolean overFlipEnabled = true;
	private Adapter adapter = null;
	private View shownView = null;
	private OnViewFlipListener onViewFlipListener = null;
	private final int touchSlop;

	private final DataSetObserver adapterObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			setSelection(cards.frontCards.index);
		}
	};

	public FlipViewController(Context context, AttributeSet attrs) {
		super(context, attrs);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		cards = new FlipPageCard(this);
		surfaceView = new FlipSurface(context);
		surfaceView.setVisibility(View.INVISIBLE);
		addView(surfaceView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	public void setAdapter(Adapter adapter) {
		if (this.adapter != null) {
			this.adapter.unregisterDataSetObserver(adapterObserver);
		}
		this.adapter = adapter;
		adapter.registerDataSetObserver(adapterObserver);
		setSelection(0);
	}

	public void setSelection(int position) {
		if (adapter != null) {
			cards.resetSelection(Math.max(0, Math.min(position, adapter.getCount() - 1)), adapter.getCount());
			showPage(cards.frontCards.view);
		}
	}

	public void setFlipByTouchEnabled(boolean enabled) {
		flipByTouchEnabled = enabled;
	}

	public void setOnViewFlipListener(OnViewFlipListener listener) {
		onViewFlipListener = listener;
	}

	public int getTouchSlop() {
		return touchSlop;
	}

	public int getContentWidth() {
		return getWidth();
	}

	public int getContentHeight() {
		return getHeight();
	}

	public FlipSurface getSurfaceView() {
		return surfaceView;
	}

	public void showFlipAnimation() {
		surfaceView.setVisibility(View.VISIBLE);
	}

	public void flippedToView(int index) {
		showPage(cards.frontCards.view);
		if (onViewFlipListener != null) {
			onViewFlipListener.onPageChanged(index);
		}
	}

	void flipStarted() {
		if (onViewFlipListener != null) {
			onViewFlipListener.onFlipStart();
		}
	}

	View viewAt(int index) {
		return adapter != null && index >= 0 && index < adapter.getCount() ? adapter.getView(index, null, this) : null;
	}

	private void showPage(View view) {
		if (shownView != null) {
			removeView(shownView);
		}
		shownView = view;
		if (view != null) {
			addView(view, 0, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		return flipByTouchEnabled && cards.handleTouchEvent(event, false);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return flipByTouchEnabled && cards.handleTouchEvent(event, true);
	}

	/**
	 * Where the page curl would be drawn. requestRender() runs the next frame of a released flip
	 * about 60 times a second until the page settles; while paused no frames run.
	 */
	public class FlipSurface extends View {
		private boolean paused = false;
		private final Runnable frame = new Runnable() {
			@Override
			public void run() {
				if (cards.settle()) {
					requestRender();
				} else if (cards.state == 0) {
					setVisibility(View.INVISIBLE);
				}
			}
		};

		FlipSurface(Context context) {
			super(context);
		}

		public void requestRender() {
			removeCallbacks(frame);
			if (!paused) {
				postDelayed(frame, 16);
			}
		}

		public void onPause() {
			paused = true;
			removeCallbacks(frame);
		}

		public void onResume() {
			paused = false;
			requestRender();
		}
	}
}
