/*
 * Turns a press-and-release pair into a left or right swipe. ACTION_DOWN records the start point
 * and ACTION_UP compares the end point with it. On a swipe the direction is stored before onSwipe
 * is called, so onSwipe can read it through getSwipedTo.
 */
package com.obbevia.celapp.utils;

import android.view.MotionEvent;
import android.view.View;

/**
 * Touch listener that reports horizontal swipes. The direction is measured from the press to the
 * release, and onSwipe runs only when the finger moved more sideways than up or down, by at least
 * MIN_DISTANCE pixels.
 */
public abstract class OnSwipeListener implements View.OnTouchListener {

	private static final int SWIPED_LEFT = 1;
	private static final int SWIPED_RIGHT = 2;
	private static final float MIN_DISTANCE = 100;

	private float downX, downY;
	private int swipedTo = 0;

	public abstract void onSwipe(View v, MotionEvent event);

	/**
	 * 1 for a swipe to the left, 2 for one to the right, 0 before the first swipe.
	 */
	public int getSwipedTo() {
		return swipedTo;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downX = event.getX();
			downY = event.getY();
			// The press is consumed, or the release would not reach this listener.
			return true;
		case MotionEvent.ACTION_UP:
			float dx = event.getX() - downX;
			float dy = event.getY() - downY;
			// Example: dx -150 with dy 40 is a left swipe. dx 120 with dy 130 is not, because it
			// moved more vertically. dx 99 is too short.
			if (Math.abs(dx) >= MIN_DISTANCE && Math.abs(dx) > Math.abs(dy)) {
				swipedTo = (dx < 0) ? SWIPED_LEFT : SWIPED_RIGHT;
				onSwipe(v, event);
				return true;
			}
			break;
		}
		return false;
	}
}
