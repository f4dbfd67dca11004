/* Stand-in for AndEngine (GLES2), written from this project's callers; no GL drawing. */
package org.andengine.input.touch.detector;

import org.andengine.input.touch.TouchEvent;

/**
 * Follows one pointer from its touch down. Once it has moved further than the trigger distance on
 * either axis, the scroll starts; each later move reports the distance since the last report, and
 * lifting or cancelling finishes it.
 */
public class ScrollDetector {
	private static final int NO_POINTER = -1;

	private final IScrollDetectorListener mScrollDetectorListener;
	private final float mTriggerScrollMinimumDistance;
	private boolean mEnabled = true;
	private boolean mTriggering;
	private int mPointerID = NO_POINTER;
	private float mLastX;
	private float mLastY;

	public ScrollDetector(final float pTriggerScrollMinimumDistance, final IScrollDetectorListener pScrollDetectorListener) {
		this.mTriggerScrollMinimumDistance = pTriggerScrollMinimumDistance;
		this.mScrollDetectorListener = pScrollDetectorListener;
	}

	public boolean isEnabled() {
		return this.mEnabled;
	}

	public void setEnabled(final boolean pEnabled) {
		this.mEnabled = pEnabled;
	}

	public boolean onTouchEvent(final TouchEvent pTouchEvent) {
		if (!this.mEnabled) {
			return false;
		}
		final float x = pTouchEvent.getX();
		final float y = pTouchEvent.getY();
		switch (pTouchEvent.getAction()) {
			case TouchEvent.ACTION_DOWN:
				this.begin(pTouchEvent);
				return true;
			case TouchEvent.ACTION_MOVE:
				if (this.mPointerID == NO_POINTER) {
					this.begin(pTouchEvent);
					return true;
				}
				if (pTouchEvent.getPointerID() != this.mPointerID) {
					return false;
				}
				final float distanceX = x - this.mLastX;
				final float distanceY = y - this.mLastY;
				if (this.mTriggering) {
					this.mScrollDetectorListener.onScroll(this, this.mPointerID, distanceX, distanceY);
				} else if (Math.abs(distanceX) > this.mTriggerScrollMinimumDistance || Math.abs(distanceY) > this.mTriggerScrollMinimumDistance) {
					this.mTriggering = true;
					this.mScrollDetectorListener.onScrollStarted(this, this.mPointerID, distanceX, distanceY);
				} else {
					return true;
				}
				this.mLastX = x;
				this.mLastY = y;
				return true;
			case TouchEvent.ACTION_UP:
			case TouchEvent.ACTION_CANCEL:
				if (pTouchEvent.getPointerID() != this.mPointerID) {
					return false;
				}
				if (this.mTriggering) {
					this.mScrollDetectorListener.onScrollFinished(this, this.mPointerID, x - this.mLastX, y - this.mLastY);
				}
				this.mTriggering = false;
				this.mPointerID = NO_POINTER;
				return true;
			default:
				return false;
		}
	}

	private void begin(final TouchEvent pTouchEvent) {
		this.mPointerID = pTouchEvent.getPointerID();
		this.mTriggering = false;
		this.mLastX = pTouchEvent.getX();
		this.mLastY = pTouchEvent.getY();
	}

	public static interface IScrollDetectorListener {
		public void onScrollStarted(ScrollDetector pScollDetector, int pPointerID, float pDistanceX, float pDistanceY);
		public void onScroll(ScrollDetector pScollDetector, int pPointerID, float pDistanceX, float pDistanceY);
		public void onScrollFinished(ScrollDetector pScollDetector, int pPointerID, float pDistanceX, float pDistanceY);
	}
}
