package com.belmenex.childrensapp.page.flip;

import android.view.MotionEvent;
import android.view.View;

import com.belmenex.childrensapp.page.util.StringUtils;

/**
 * Flip state of a FlipViewController. Every page takes 180 degrees: accumulatedAngle / 180 is the
 * page in front, and the cards hold that page (frontCards) and the one after it (backCards).
 * State 0 rests, 1 follows the finger, 2 settles on the page the flip was heading for.
 */
public class FlipPageCard {
	private static final float SETTLE_STEP = 15.0F;

	public final FlipViewController controller;
	public Cards frontCards;
	public Cards backCards;
	public float accumulatedAngle = 0.0F;
	public boolean forward = true;
	public boolean vertical = false;
	public int state = 0;
	public int maxIndex = 0;
	public int lastPageIndex = 0;
	public float lastPosition = -1.0F;

	public FlipPageCard(FlipViewController controller) {
		this.controller = controller;
		frontCards = new Cards();
		backCards = new Cards();
	}

	/**
	 * One page of the pair: its index in the adapter and the view the adapter gave for it.
	 */
	public final class Cards {
		public int index = -1;
		View view = null;

		public void resetWithIndex(int index) {
			this.index = index;
			view = controller.viewAt(index);
		}
	}

	public void setState(int state) {
		if (this.state != state) {
			this.state = state;
			if (state == 1) {
				controller.flipStarted();
			}
		}
	}

	public void swapCards() {
		Cards cards = frontCards;
		frontCards = backCards;
		backCards = cards;
	}

	void resetSelection(int index, int count) {
		maxIndex = count;
		accumulatedAngle = index * 180;
		frontCards.resetWithIndex(index);
		backCards.resetWithIndex(index + 1);
		state = 0;
	}

	/**
	 * Follows a drag: moving against the reading direction by at least a touch slop starts the flip,
	 * and every further move turns the page by the share of the content size it covers.
	 */
	boolean handleTouchEvent(MotionEvent event, boolean isOnTouchEvent) {
		float position = vertical ? event.getY() : event.getX();
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				lastPageIndex = (int) accumulatedAngle / 180;
				lastPosition = position;
				return isOnTouchEvent;
			case MotionEvent.ACTION_MOVE:
				float delta = lastPosition - position;
				if (Math.abs(delta) >= controller.getTouchSlop()) {
					setState(1);
					forward = delta > 0.0F;
				}
				if (state == 1) {
					if (Math.abs(delta) > 4.0F) {
						forward = delta > 0.0F;
					}
					controller.showFlipAnimation();
					float angleDelta = 180.0F * delta
							/ (vertical ? controller.getContentHeight() : controller.getContentWidth()) * 1.5F;
					if (Math.abs(angleDelta) > 15.0F) {
						angleDelta = Math.signum(angleDelta) * 15.0F;
					}
					if (Math.abs((int) (accumulatedAngle + angleDelta) / 180 - lastPageIndex) <= 1) {
						accumulatedAngle += angleDelta;
					}
					if (frontCards.index == maxIndex - 1 && accumulatedAngle > frontCards.index * 180) {
						accumulatedAngle = Math.min(accumulatedAngle, controller.overFlipEnabled
								? frontCards.index * 180 + 60 : frontCards.index * 180);
					}
					if (accumulatedAngle < 0.0F) {
						accumulatedAngle = Math.max(accumulatedAngle, controller.overFlipEnabled ? -60.0F : 0.0F);
					}
					updateCards();
					lastPosition = position;
					controller.getSurfaceView().requestRender();
					return true;
				}
				return isOnTouchEvent;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				if (state == 1) {
					if (accumulatedAngle < 0.0F) {
						forward = true;
					} else if (accumulatedAngle >= frontCards.index * 180 && frontCards.index == maxIndex - 1) {
						forward = false;
					}
					setState(2);
					controller.getSurfaceView().requestRender();
					return true;
				}
				return false;
			default:
				return isOnTouchEvent;
		}
	}

	/**
	 * Moves a released flip one frame on towards the page boundary in its direction; returns
	 * whether it still moves.
	 */
	boolean settle() {
		if (state != 2) {
			return false;
		}
		float target = (float) (forward ? Math.ceil(accumulatedAngle / 180) : Math.floor(accumulatedAngle / 180)) * 180;
		target = Math.max(0.0F, Math.min(target, (maxIndex - 1) * 180));
		if (Math.abs(target - accumulatedAngle) <= SETTLE_STEP) {
			accumulatedAngle = target;
		} else {
			accumulatedAngle += Math.signum(target - accumulatedAngle) * SETTLE_STEP;
		}
		updateCards();
		if (accumulatedAngle == target) {
			setState(0);
			return false;
		}
		return true;
	}

	/**
	 * Once the angle crosses into a neighbouring page, front and back swap, the freed card takes
	 * the page beyond, and the controller shows the new page.
	 */
	private void updateCards() {
		int anglePageIndex = (int) accumulatedAngle / 180;
		if (accumulatedAngle >= 0.0F && anglePageIndex != frontCards.index) {
			if (anglePageIndex == frontCards.index - 1) {
				swapCards();
				frontCards.resetWithIndex(backCards.index - 1);
			} else if (anglePageIndex == frontCards.index + 1) {
				swapCards();
				backCards.resetWithIndex(frontCards.index + 1);
			} else {
				throw new RuntimeException(StringUtils.format("Inconsistent states: anglePageIndex: %d, accumulatedAngle %.1f, frontCards %d, backCards %d",
						anglePageIndex, accumulatedAngle, frontCards.index, backCards.index));
			}
			controller.flippedToView(anglePageIndex);
		}
	}
}
