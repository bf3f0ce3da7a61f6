/*
 * Hides a view after a number of idle seconds and can show another in its place, and touches
 * restore the original. The number of times the effect is offered is limited per tag, across app
 * runs. The owner forwards its touch and destroy events to onTouch and onDestroy. A single Timer
 * ticks once a second, hops to the UI thread and shares the idle counter with onTouch.
 */
package com.obbevia.celapp.utils;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;

import java.util.Timer;
import java.util.TimerTask;

public class TimedActivity  {
	private boolean mBoolInitialized = false;
	private Timer mTimerSeconds;
	private int mIntIdleSeconds;
	private View mHideView, mShowView;
	private int mExpiryTimeLimit;
	
	protected void onCreate(Bundle savedInstanceState) {

	}
	
	public void onDestroy() {
		if (mTimerSeconds != null)
			mTimerSeconds.cancel();
		mIntIdleSeconds = 0;
	}

	/**
	 * Does nothing until startIdleTimer has got past the display-count check, since mHideView is
	 * set only there.
	 */
	public void onTouch() {
		if (mHideView == null)
			return;
		mIntIdleSeconds = 0;
		mHideView.setVisibility(View.VISIBLE); 
		if (mShowView != null)	
			mShowView.setVisibility(View.INVISIBLE);	
	}
	
	private Activity act = null;
	public TimedActivity(Activity act) {
		this.act = act;
	}
	
	/**
	 * Counts shows per tag in a private SharedPreferences file named by the tag; a null tag means
	 * no limit. Example with displayTimes 3: the first three calls store 1, 2 and 3 and return
	 * true, and the fourth reads 3 and returns false.
	 */
	private boolean checkAndIncCallCount(String tag, int displayTimes) {
		boolean result = true;
		
		if(tag != null) {
			int count = act.getSharedPreferences(tag, Context.MODE_PRIVATE).getInt("count", 0);
			if(count >= displayTimes) {
				result = false;
			} else {
				count++;
				SharedPreferences.Editor e = 
						act.getSharedPreferences(tag, Context.MODE_PRIVATE).edit();
				e.putInt("count", count);
				e.commit();
			}
		}
		
		return result;
	}

	public void startIdleTimer(View hideView, View showView, int timeLimit
			, String tag, int displayTimes) {
		
		if(!checkAndIncCallCount(tag, displayTimes)) {
			hideView.setVisibility(View.GONE);
			return;
		}
		
		mHideView = hideView;
		mShowView = showView;
		mExpiryTimeLimit = timeLimit;

		// Later calls only swap the views and the limit; the one timer keeps running, so ticks are
		// never doubled.
		if (mBoolInitialized)
			return;
		else
			mBoolInitialized = true;

		mIntIdleSeconds = 0;

		mTimerSeconds = new Timer();
		mTimerSeconds.schedule(new TimerTask() {
			public void run() {
				// Timer runs its tasks on a background thread, so the view changes are posted to
				// the activity's UI thread.
				act.runOnUiThread(new Runnable() {
					public void run() 
					{
						timerSecondsCounter();
					}
				});
			}
		}, 0, 1000);
	}

	private void timerSecondsCounter() {
		mIntIdleSeconds++;
		// Testing equality rather than >= makes the hide happen once per idle stretch, and onTouch
		// resets the count to zero to arm it again. Example: with timeLimit 5 the view hides at
		// the fifth tick after the count was zeroed.
		if (mIntIdleSeconds == mExpiryTimeLimit) {
			Animation fadeOut = new AlphaAnimation(1, 0);
			fadeOut.setInterpolator(new AccelerateInterpolator());
			fadeOut.setStartOffset(1000);
			fadeOut.setDuration(1000);
		
			AnimationSet animation = new AnimationSet(false);
			animation.addAnimation(fadeOut);
			mHideView.startAnimation(animation);
			
			mHideView.setVisibility(View.GONE);
			if (mShowView != null)
				mShowView.setVisibility(View.VISIBLE);	
		}
	}
	


}
