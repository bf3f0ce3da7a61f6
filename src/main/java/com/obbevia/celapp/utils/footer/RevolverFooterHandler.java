/*
 * Footer drawn as a revolver cylinder image with six positions 60 degrees apart, each standing for
 * a screen. Swipes on the footer layout and the left and right buttons turn the cylinder, and the
 * fire button navigates to the screen it points at. The angle lives in mCurrentRotation and is
 * turned into a page offset by dividing by 60, which feeds the base class's offset-driven
 * navigation. The last selected page is kept in a static field, so a newly built footer starts
 * rotated to it. onDestroy must be called to stop the timer and release the two sound pools.
 */
package com.obbevia.celapp.utils.footer;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Vibrator;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.obbevia.celapp.utils.OnSwipeListener;
import com.obbevia.celapp.utils.R;
import com.obbevia.celapp.utils.TimedActivity;

public class RevolverFooterHandler extends FooterHandler implements View.OnTouchListener {
	
	/**
	 * Static, so the value outlives one screen and is shared by every instance. It is updated only
	 * when the fire button is pressed.
	 */
	private static int mCurrentPageOffset = 0;
	private Button mFooterBtn;
	private Button mHdrFooterRebornBtn;
	private ImageView mImgView;

	private RelativeLayout mMainScreen;
	private View mFooterLayout;
	private Button mFooterLeftBtn;
	private Button mFooterRightBtn;
	private Button mShowFooter;
	private Button mScreenName;
	private Vibrator vibe;
	private final SoundPool mSoundPoolClick;
	private final int mSoundClick;
	private final SoundPool mSoundPoolSwipe;
	private final int mSoundSwipe;
	private TimedActivity mTimer;
	
	/**
	 * Alternates between 0 and 1 on each header button tap.
	 */
	private int mToggleRebornActive;
	
	/**
	 * Angle in degrees, always a multiple of 60. Java's % keeps the sign of the dividend, so the
	 * angle stays within -360 to 360; for example, -300 - 60 = -360, and -360 % 360 gives -0.
	 */
	private float 		mCurrentRotation;
	
	/**
	 * When bUseRebornBtn is false, the show button is hidden and the reference is nulled, so no
	 * click can match it.
	 */
	public RevolverFooterHandler(Activity act, boolean bUseRebornBtn) {
		super(act);
		
		mShowFooter = (Button)act.findViewById(R.id.footer_reborn);
		if(mShowFooter != null) {
			if(bUseRebornBtn) {
				mShowFooter.setOnClickListener(this);
			} else {
				mShowFooter.setVisibility(View.GONE);
				mShowFooter = null;
			}
		}
		
		mMainScreen = (RelativeLayout)act.findViewById(R.id.main_screen);
		if (mMainScreen != null) {
			mMainScreen.setOnClickListener(this);
		}
		mHdrFooterRebornBtn = (Button)act.findViewById(R.id.footer_reborn_header);
		if (mHdrFooterRebornBtn != null) {
			mHdrFooterRebornBtn.setOnClickListener(this);
		}
		
		mFooterBtn = (Button)act.findViewById(R.id.footer_btn);
		if (mFooterBtn != null) {
			mFooterBtn.setOnClickListener(this);
		}
		mFooterLeftBtn = (Button)act.findViewById(R.id.footer_left_btn);
		if (mFooterLeftBtn != null) {
			mFooterLeftBtn.setOnClickListener(this);
		}
		mFooterRightBtn = (Button)act.findViewById(R.id.footer_right_btn);
		if (mFooterRightBtn != null) {
			mFooterRightBtn.setOnClickListener(this);
		}
		mFooterLayout = act.findViewById(R.id.footer_layout);
		// The layout must contain footer_layout, because this line uses it without a null check.
		mFooterLayout.setOnTouchListener(this);
		
		mScreenName = (Button)act.findViewById((R.id.screen_name));
		vibe = (Vibrator) getMaster().getSystemService(Context.VIBRATOR_SERVICE);
        
		// Each pool plays one stream at a time, and the click and swipe sounds have separate
		// pools.
		mSoundPoolClick = new SoundPool(1, AudioManager.STREAM_MUSIC, 0);
		mSoundClick = mSoundPoolClick.load(getMaster(), R.raw.gun_fire, 1);

		mSoundPoolSwipe = new SoundPool(1, AudioManager.STREAM_MUSIC, 0);
		mSoundSwipe = mSoundPoolSwipe.load(getMaster(), R.raw.gun_loader_spin, 1);
		
		mToggleRebornActive = 0;
		
		mImgView = (ImageView)act.findViewById(R.id.revolver);
		
		// rotate the revolver to the last selected page
		mImgView.setVisibility(View.INVISIBLE);
		// For example, a stored offset of -2 gives -120 degrees. The cylinder turns from 0 to that
		// angle over 500 ms, and fill-after keeps the image at the final angle.
		mCurrentRotation = mCurrentPageOffset * 60;
		Animation animation = new RotateAnimation(0.0f, mCurrentRotation, Animation.RELATIVE_TO_SELF, (float)0.5, Animation.RELATIVE_TO_SELF, (float)0.5);
		animation.setRepeatCount(0);
		animation.setInterpolator(new LinearInterpolator());
		animation.setDuration(500);
		animation.setFillEnabled(true);
		animation.setFillAfter(true);
		mImgView.startAnimation(animation);

		mSoundPoolSwipe.play(mSoundSwipe, 1, 1, 0, 0, 1);
		
		mImgView.setVisibility(View.VISIBLE);
		changeScreenNameOnSwipe(mCurrentPageOffset);		// set first screen name
		
		mTimer = new TimedActivity(getMaster());
		mTimer.startIdleTimer(mFooterLayout, mShowFooter, 2, null, 0);
		
		// A view keeps only one touch listener, so this swipe listener replaces the one set above
		// and resets the idle timer itself.
		mFooterLayout.setOnTouchListener(new OnSwipeListener() {
			@Override
			public void onSwipe(View v, MotionEvent event) {
				float nFinalRotation = 0;
				
				// Swipe value 1 turns the cylinder by -60 degrees and value 2 by +60. Any other
				// value leaves the target at 0, which rotates it back to home.
				switch(getSwipedTo()) {
				case 1:
					nFinalRotation = (mCurrentRotation - 60) % 360;
					break;
				case 2:
					nFinalRotation = (mCurrentRotation + 60) % 360;
					break;
				default:
					break;
				}
				RotateTo(nFinalRotation);
				mTimer.onTouch();
			}
		});
		
	} //RevolverFooterHandler

	@Override
	public void onClick(View v) {
		// Every click restarts the idle countdown before it is handled.
		mTimer.onTouch();
		if(v == mShowFooter || v == mMainScreen) {
			mFooterLayout.setVisibility(View.VISIBLE);
			mTimer.startIdleTimer(mFooterLayout, mShowFooter, 8, null, 0);
			
		} else if(v == mHdrFooterRebornBtn) {
			mFooterLayout.setVisibility(View.VISIBLE);
			mTimer.startIdleTimer(mFooterLayout, mShowFooter, 8, null, 0);
			// The first header tap restarts the timer with 8 and the next with 1, and the footer
			// is made visible either way.
			if (mToggleRebornActive == 0) {
				mFooterLayout.setVisibility(View.VISIBLE);
				mTimer.startIdleTimer(mFooterLayout, mShowFooter, 8, null, 0);
				mToggleRebornActive = 1;
			} else {
				mFooterLayout.setVisibility(View.VISIBLE);
				mTimer.startIdleTimer(mFooterLayout, mShowFooter, 1, null, 0);
				mToggleRebornActive = 0;
			}
		} else if(v == mFooterBtn) {
			vibe.vibrate(500);
			mSoundPoolClick.play(mSoundClick, 1, 1, 0, 0, 1);
			// The cast happens before the division, so the result is integer division. For
			// example, -120 gives -2 (funda session), 300 gives 5 (hate wall), and -0.0 gives 0.
			mCurrentPageOffset = (int)mCurrentRotation/60;
			if (mCurrentPageOffset == 0) {		// reset to the exact home rotation
				mCurrentRotation = 0;
				RotateTo(0);
			}
			// The offset must be set before super.onClick: the fire button is not one of the base
			// buttons, so the base handler picks the target from the offset alone.
			super.setFooterOffset(mCurrentPageOffset);
			super.onClick(v);
		} else if(v == mFooterLeftBtn) {
			// Left turns the cylinder +60 degrees and right turns it -60, the same steps the two
			// swipe values produce.
			RotateTo((mCurrentRotation + 60) % 360);
		} else if(v == mFooterRightBtn) {
			RotateTo((mCurrentRotation - 60) % 360);
		}
	} //onClick
	
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		mTimer.onTouch();
		// Returning false leaves the event unconsumed, so other handling of the touch still
		// happens.
		return false;
	}

	@Override
	public void onDestroy() {
		// Call this once, when the screen goes away; the sound pools cannot play after release.
		mTimer.onDestroy();
		mSoundPoolClick.release();
		mSoundPoolSwipe.release();
	}

	/**
	 * Uses the same offset-to-screen mapping as the base onClick. Offsets outside -5 to 5 leave
	 * the label unchanged.
	 */
	public void changeScreenNameOnSwipe(int nSwipeOffset) {
		
		if (mScreenName != null) {
			if (nSwipeOffset == 0) { // home
				mScreenName.setBackgroundResource(R.drawable.home_txt);
			} else if (nSwipeOffset == 1 || nSwipeOffset == -5) { // fanwall
				mScreenName.setBackgroundResource(R.drawable.fanwall_txt);
			} else if (nSwipeOffset == 2 || nSwipeOffset == -4) { // more
				mScreenName.setBackgroundResource(R.drawable.more_txt);
			} else if (nSwipeOffset == 3 || nSwipeOffset == -3) { // news
				mScreenName.setBackgroundResource(R.drawable.news_txt);
			} else if (nSwipeOffset == 4 || nSwipeOffset == -2) { // funda_session 
				mScreenName.setBackgroundResource(R.drawable.funda_txt);
			} else if (nSwipeOffset == 5 || nSwipeOffset == -1) { // hate wall
				mScreenName.setBackgroundResource(R.drawable.hatewall_txt);
			}
		}
	} //changeScreen

	public void RotateTo(float nFinalRotation) {
		
		// mCurrentRotation is updated before the animation starts, so the next call starts from
		// this target. The label then comes from the angle divided by 60; for example, 240 degrees
		// gives 4, the funda session.
		Animation animation = new RotateAnimation(mCurrentRotation, nFinalRotation, Animation.RELATIVE_TO_SELF, (float)0.5, Animation.RELATIVE_TO_SELF, (float)0.5);
		mCurrentRotation = nFinalRotation;
		animation.setRepeatCount(0);
		animation.setInterpolator(new LinearInterpolator());
		animation.setDuration(200);
		animation.setFillEnabled(true);
		animation.setFillAfter(true);
		mImgView.startAnimation(animation);
		changeScreenNameOnSwipe((int) (mCurrentRotation/60));
	}
}
