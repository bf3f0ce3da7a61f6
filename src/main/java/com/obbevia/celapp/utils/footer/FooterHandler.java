/*
 * Bottom navigation bar shared by the app's screens: it finds the footer buttons in the given
 * activity, makes itself their click listener, and marks the current screen by showing that
 * screen's selection image. onClick either finishes the current activity after setting a go-home
 * or go-more flag, or asks the activity to launch another screen. Both go through
 * ActivityInterfaceWithFooter, which the master activity must implement. Besides the clicked view,
 * a page offset set with setFooterOffset can pick the target: 0 home, 1 or -5 fan wall, 2 or -4
 * more, 3 or -3 news, 4 or -2 funda session, 5 or -1 hate wall.
 */
package com.obbevia.celapp.utils.footer;

import android.app.Activity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.obbevia.celapp.activity.BookingActivity;
import com.obbevia.celapp.activity.CelAppMainActivity;
import com.obbevia.celapp.activity.CounselingActivity;
import com.obbevia.celapp.activity.FanWallActivity;
import com.obbevia.celapp.activity.FundaSessionActivity;
import com.obbevia.celapp.activity.HateWallActivity;
import com.obbevia.celapp.activity.MoreActivity;
import com.obbevia.celapp.activity.NewsActivity;
import com.obbevia.celapp.activity.OneVideoActivity;
import com.obbevia.celapp.activity.QuotesActivity;
import com.obbevia.celapp.activity.TextReadActivity;
import com.obbevia.celapp.utils.ActivityInterfaceWithFooter;
import com.obbevia.celapp.utils.R;

public class FooterHandler implements View.OnClickListener {

	private Activity master;
	/**
	 * Page offset used by onClick. The constructor sets it to -10, which matches no offset branch,
	 * so only the clicked button decides until setFooterOffset is called.
	 */
	private int mOffset;
	private Button mHomeBtn;
	private Button mCounselBtn;
	private Button mFanWallBtn;
	private Button mNewsBtn;
	private Button mVideoBtn;
	private Button mTextReadBtn;
	private Button mMsgBtn   ;
	private Button mMoreBtn  ;
	private Button mBookingBtn;
	
	private Button mGotoMoreBtn;
	
	public Activity getMaster() {
		return master;
	}

	/**
	 * Leaves master unset, leaves mOffset at 0 and wires no buttons; subclasses using it must set
	 * up their own views.
	 */
	public FooterHandler() {
		//nothing to do here
	}
	
	/**
	 * A lookup returns null when the layout lacks that button, and only buttons that were found
	 * get this listener.
	 */
	public FooterHandler(Activity act) {
		mHomeBtn = (Button)act.findViewById(R.id.home_btn);
		mCounselBtn = (Button)act.findViewById(R.id.counsel_btn);
		mFanWallBtn = (Button)act.findViewById(R.id.fan_wall_btn);
		mNewsBtn = (Button)act.findViewById(R.id.news_btn);
		mVideoBtn = (Button)act.findViewById(R.id.video_btn);
		mTextReadBtn = (Button)act.findViewById(R.id.text_read_btn);
		mMsgBtn = (Button)act.findViewById(R.id.msg_btn);
		mMoreBtn = (Button)act.findViewById(R.id.more_btn);
		mBookingBtn = (Button)act.findViewById(R.id.booking_btn);
		mGotoMoreBtn = (Button)act.findViewById(R.id.backToMore);
		master        = act;
		mOffset       = -10;
		
		if(mHomeBtn != null ) {
			mHomeBtn.setOnClickListener(this);
		}
		if(mCounselBtn != null ) {
			mCounselBtn.setOnClickListener(this);
		}
		if(mFanWallBtn != null) {
			mFanWallBtn.setOnClickListener(this);
		}
		if(mNewsBtn != null) {
			mNewsBtn.setOnClickListener(this);
		}
		if(mVideoBtn != null) {
			mVideoBtn.setOnClickListener(this);
		}
		if(mTextReadBtn != null) {
			mTextReadBtn.setOnClickListener(this);
		}
		if(mMsgBtn != null) {
			mMsgBtn.setOnClickListener(this);
		}
		if(mMoreBtn != null) {
			mMoreBtn.setOnClickListener(this);
		}
		if(mBookingBtn != null) {
			mBookingBtn.setOnClickListener(this);
		}
		if(mGotoMoreBtn != null) {
			mGotoMoreBtn.setOnClickListener(this);
		}
		
		// The first matching activity type wins, so the order of checks matters when one activity
		// class extends another.
		ImageView sel = null;
		if(master instanceof CelAppMainActivity) {
			sel = (ImageView)act.findViewById(R.id.home_btn_sel);
		} else if (master instanceof MoreActivity) {
			sel = (ImageView)act.findViewById(R.id.more_btn_sel);
		} else if (master instanceof NewsActivity) {
			sel = (ImageView)act.findViewById(R.id.news_btn_sel);
		} else if (master instanceof FanWallActivity) {
			sel = (ImageView)act.findViewById(R.id.fanwall_btn_sel);
		} else if (master instanceof CounselingActivity) {
			sel = (ImageView)act.findViewById(R.id.counsel_btn_sel);
		} else if (master instanceof OneVideoActivity) {
			sel = (ImageView)act.findViewById(R.id.video_btn_sel);
		} else if (master instanceof TextReadActivity) {
			sel = (ImageView)act.findViewById(R.id.text_read_btn_sel);
		} else if (master instanceof QuotesActivity) {
			sel = (ImageView)act.findViewById(R.id.msg_btn_sel);
		} else if (master instanceof BookingActivity) {
			sel = (ImageView)act.findViewById(R.id.booking_btn_sel);
		} 
		if(sel != null) {
			sel.setVisibility(View.VISIBLE);
			// An int alpha of 150 out of 255 draws the selection marker partly transparent.
			sel.setAlpha(150);
		}

	} //FooterHandler
	
	/**
	 * The value persists until it is set again. Because the home branch in onClick tests mOffset
	 * == 0 first, an offset of 0 sends every click home.
	 */
	public void setFooterOffset(int nOffsetToInc) {
		mOffset = nOffsetToInc;
	}

	@Override
	public void onClick(View v) {
		
		// Branch order decides ties: a set offset can win over a button checked in a later branch.
		// A click that targets the screen already shown does nothing.
		if(v == mHomeBtn || mOffset == 0) {
			if(master instanceof CelAppMainActivity) {
				// current activity - do nothing
			} else {
				((ActivityInterfaceWithFooter)master).setGoHome(true);
				master.finish();
			}
		} else if(v == mCounselBtn) {
			if(master instanceof CounselingActivity) {
				// current activity - do nothing
			} else {
				// When leaving the main activity, finishCurrent is false, so the main activity
				// stays underneath the new screen. Any other screen is replaced.
				boolean finishCurrent = true;
				if(master instanceof CelAppMainActivity) {
					finishCurrent = false;
				}
				((ActivityInterfaceWithFooter)master).launchActivity(CounselingActivity.class, finishCurrent);
			}
		} else if(mOffset == 4 || mOffset == -2) {
			if(master instanceof FundaSessionActivity) {
				// current activity - do nothing
			} else {
				boolean finishCurrent = true;
				if(master instanceof CelAppMainActivity) {
					finishCurrent = false;
				}
				((ActivityInterfaceWithFooter)master).launchActivity(FundaSessionActivity.class, finishCurrent);
			}
		} else if (v == mFanWallBtn || mOffset == 1 || mOffset == -5) {
			// The hate wall is excluded, so pressing fan wall from the hate wall screen still
			// launches the fan wall.
			if(master instanceof FanWallActivity && !(master instanceof HateWallActivity)) {
				// current activity - do nothing
			} else {
				boolean finishCurrent = true;
				if(master instanceof CelAppMainActivity) {
					finishCurrent = false;
				}
				((ActivityInterfaceWithFooter)master).launchActivity(FanWallActivity.class, finishCurrent);
			}
		} else if (v == mNewsBtn || mOffset == 3 || mOffset == -3) {
			if(master instanceof NewsActivity) {
				// current activity - do nothing
			} else {
				boolean finishCurrent = true;
				if(master instanceof CelAppMainActivity) {
					finishCurrent = false;
				}
				((ActivityInterfaceWithFooter)master).launchActivity(NewsActivity.class, finishCurrent);
			}
		} else if (v == mVideoBtn) {
			if(master instanceof OneVideoActivity) {
				// current activity - do nothing
			} else {
				boolean finishCurrent = true;
				if(master instanceof CelAppMainActivity) {
					finishCurrent = false;
				}
				((ActivityInterfaceWithFooter)master).launchActivity(OneVideoActivity.class, finishCurrent);
			}
		} else if (v == mTextReadBtn) {
			if(master instanceof TextReadActivity) {
				// current activity - do nothing
			} else {
				boolean finishCurrent = true;
				if(master instanceof CelAppMainActivity) {
					finishCurrent = false;
				}
				((ActivityInterfaceWithFooter)master).launchActivity(TextReadActivity.class, finishCurrent);
			}
		} else if (v == mMsgBtn  ) {
			if(master instanceof QuotesActivity) {
				// current activity - do nothing
			} else {
				boolean finishCurrent = true;
				if(master instanceof CelAppMainActivity) {
					finishCurrent = false;
				}
				((ActivityInterfaceWithFooter)master).launchActivity(QuotesActivity.class, finishCurrent);
			}
		} else if (v == mBookingBtn) {
			if(master instanceof BookingActivity) {
				// current activity - do nothing
			} else {
				boolean finishCurrent = true;
				if(master instanceof CelAppMainActivity) {
					finishCurrent = false;
				}
				((ActivityInterfaceWithFooter)master).launchActivity(BookingActivity.class, finishCurrent);
			}
		} else if (v == mMoreBtn || mOffset == 2 || mOffset == -4) {
			if(master instanceof MoreActivity) {
				// current activity - do nothing
			} else {
				boolean finishCurrent = true;
				if(master instanceof CelAppMainActivity) {
					finishCurrent = false;
				}
				((ActivityInterfaceWithFooter)master).launchActivity(R.app_specific.objectManager.getActivity(R.ObjectManager.MORE_ACTIVITY),finishCurrent);
			}
		} else if (mOffset == 5 || mOffset == -1) { //hate 
			if(master instanceof HateWallActivity) {
				// current activity - do nothing
			} else {
				boolean finishCurrent = true;
				if(master instanceof CelAppMainActivity) {
					finishCurrent = false;
				}
				((ActivityInterfaceWithFooter)master).launchActivity(HateWallActivity.class, finishCurrent);
			}
		}else if (v == mGotoMoreBtn) {
			((ActivityInterfaceWithFooter)master).setGoMore(true);
			// The go-more flag is set before finish, so it is already in place when the activity
			// ends.
			master.finish();
		}
	} //onclick

	public void onDestroy() {
		// nothing to do - handlers that need cleanups can override
	}
} //FooterHandler
