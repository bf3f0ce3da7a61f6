/*
 * Animates a view's height between zero and its layout height, growing it when type is 0 and
 * shrinking it for any other type, and optionally turns an arrow view alongside. The constructor
 * reads the target height from the layout params and, for an expand, sets the height to zero and
 * shows the view before the first frame. Each frame scales the height by the interpolated time and
 * requests layout, and the last frame leaves the stored height in the params for the next run.
 */
package com.obbevia.celapp.utils;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.Transformation;

public class ExpandCollapseView extends Animation {
	
	private int mType;
    private int mEndHeight;
    private View mAnimatedView;
    private int mDuration;
    private View mBtn;
    public ExpandCollapseView(View view, int duration, int type, View btn) {
        mAnimatedView = view;
        // This height is both the expand target and the collapse start, so it must be a fixed
        // pixel height for the scaling to give real sizes.
        mEndHeight = mAnimatedView.getLayoutParams().height;
        mType = type;
        mBtn = btn;
        if(mType == 0) {
            mAnimatedView.getLayoutParams().height = 0;
            mAnimatedView.setVisibility(View.VISIBLE);
        }
        int minDuration = 500;
        // Durations at or below 500 ms are raised to 500, so 300 becomes 500 while 800 is kept.
        mDuration = duration <= minDuration ? minDuration : duration;
        super.setDuration(mDuration);
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        super.applyTransformation(interpolatedTime, t);
        if(interpolatedTime < 1f) {
            if(mType == 0) {
                mAnimatedView.getLayoutParams().height = (int)(mEndHeight*interpolatedTime);
            } else {
                // Collapse example: with an end height of 200 at time 0.25 the view is 200 - 50 =
                // 150 pixels tall.
                mAnimatedView.getLayoutParams().height = mEndHeight - (int)(mEndHeight*interpolatedTime);
            }
            mAnimatedView.requestLayout();
        } else {
            if(mType == 0) {
                mAnimatedView.getLayoutParams().height = mEndHeight;
                mAnimatedView.requestLayout();
            } else {
                mAnimatedView.getLayoutParams().height = 0;
                mAnimatedView.setVisibility(View.GONE);
                mAnimatedView.requestLayout();
                // The height goes back to the stored value after hiding, so a later expand of the
                // same view reads the full height again.
                mAnimatedView.getLayoutParams().height = mEndHeight;
            }
        }
        float start = mType == 0 ? 0 : 180;
        float end = mType == 0 ? 180 : 0;
        //Below we're setting the rotation of arrow button
        if (mBtn != null){
        	// A new rotation is started on the button each frame, from 0 to 180 degrees on expand
        	// and back on collapse; fill-after keeps the final angle.
        	final Animation rotate = new RotateAnimation(start, end,
								        Animation.RELATIVE_TO_SELF, 0.5f,
								        Animation.RELATIVE_TO_SELF, 0.5f);
			        rotate.setRepeatCount(0);
			        rotate.setInterpolator( new LinearInterpolator() );
			        rotate.setDuration(500);
			        rotate.setFillEnabled(true);
			        rotate.setFillAfter(true);
			        mBtn.startAnimation(rotate);
        }
    }


}
