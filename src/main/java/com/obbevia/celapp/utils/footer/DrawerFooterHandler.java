/*
 * Shows and hides a footer drawer view and expands or collapses sub-footer panels inside it, one
 * panel at a time. The header toggle button, the main screen area and the footer button are wired
 * to this handler's onClick, which routes each click by comparing the view with the stored
 * references. The drawer's open state is kept in mFooterActive, so openFooter and closeFooter
 * change visibility only when the state actually changes. Clicks on any other view go to the base
 * handler first, and then the drawer and the first two sub-footers are folded away.
 */
package com.obbevia.celapp.utils.footer;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.obbevia.celapp.utils.ExpandCollapseView;
import com.obbevia.celapp.utils.R;
import com.obbevia.celapp.view.DrawerFooterView;

public class DrawerFooterHandler extends FooterHandler {

	private View mFooterDrawer;
	private View mSubFooter1;
	private View mSubFooter2;
	private View mSubFooter3;
	private Button mScreenName;
	/**
	 * Mirrors whether mFooterDrawer is visible; each sub-footer flag likewise mirrors whether that
	 * panel is expanded.
	 */
	private boolean mFooterActive;
	private boolean mSubFooter1Active;
	private boolean mSubFooter2Active;
	private boolean mSubFooter3Active;
	
	private RelativeLayout mMainScreen;
	private ImageView mFooterTag;
	
	private Button mFooterBtn; // closes the drawer
	private Button mSubFooter1Btn;
	private Button mSubFooter2Btn;
	private Button mSubFooter3Btn;
	private Button mHdrFooterRebornBtn; // toggles the drawer
	

	/**
	 * Calls the no-argument base constructor, so the base footer buttons are not looked up or
	 * wired here, and the base master activity and offset keep their defaults.
	 */
	public DrawerFooterHandler(Activity act) {
		
		DrawerFooterView drawerTray = (DrawerFooterView)act.findViewById(R.id.l_footer);
		if (drawerTray != null) {
			// Passes the activity to the tray view when the layout has one.
			drawerTray.setMaster(act);
		}
		
		// Each view lookup may return null in a layout without that view, so listeners are
		// attached only to views that were found.
		mHdrFooterRebornBtn = (Button)act.findViewById(R.id.footer_reborn_header);
		if (mHdrFooterRebornBtn != null) {
			mHdrFooterRebornBtn.setOnClickListener(this);
		}
		
		mFooterDrawer = act.findViewById(R.id.footer_main);

		mScreenName = (Button)act.findViewById((R.id.screen_name));
				
		mFooterBtn = (Button)act.findViewById(R.id.footer_btn);
		if (mFooterBtn != null) {
			mFooterBtn.setOnClickListener(this);
		}
		
		mMainScreen = (RelativeLayout)act.findViewById(R.id.main_screen);
		if (mMainScreen != null) {
			mMainScreen.setOnClickListener(this);
		}
		
		// Extras exist only when the launching intent carried some. A missing TAG_ICON makes
		// getInt return 0, and a resource id of 0 clears the tag image's background.
		Bundle extras = act.getIntent().getExtras();
		if (extras != null) {
			extras.getString("TAG_TEXT");
			int tag_background = extras.getInt("TAG_ICON");
			
			mFooterTag = (ImageView)act.findViewById(R.id.footer_tag);
			if(mFooterTag != null) {
				mFooterTag.setBackgroundResource(tag_background);
			}
		}
	} //DrawerFooterHandler
	
	/**
	 * mFooterDrawer must be non-null here, so the layout needs a footer_main view before the
	 * drawer is opened.
	 */
	public void openFooter() {
		if(mFooterActive == false) {
			mFooterActive = true;
			mFooterDrawer.setVisibility(View.VISIBLE);
		}
	}

	public void closeFooter() {
		if(mFooterActive == true) {
			mFooterActive = false;
			mFooterDrawer.setVisibility(View.GONE);
		}
	}
	
	/**
	 * The header button and the main screen both flip the drawer through here, while the footer
	 * button can only close it.
	 */
	public void toggleFooter() {
		if(mFooterActive) {
			closeFooter();
		} else {
			openFooter();
		}
	}
	
	@Override
	public void onClick(View v) {
		// The branches are checked in order, and the first one that matches handles the click.
		if(v == mHdrFooterRebornBtn) {
			toggleFooter();
		} else if(v == mFooterBtn) {
			closeFooter();
		} else if(v == mMainScreen) {
			toggleFooter();
		} else if(v == mSubFooter1Btn && mSubFooter1 != null) {
			if(mSubFooter2 != null) {
				mSubFooter2.setVisibility(View.GONE);
			}
			mSubFooter2Active = false;
			if(mSubFooter3 != null) {
				mSubFooter3.setVisibility(View.GONE);
			}
			mSubFooter3Active = false;
			
			ExpandCollapseView animation;
			if(mSubFooter1Active) {
				animation = new ExpandCollapseView(mSubFooter1, 500, 1, null);
				mSubFooter1Active = false;
			} else {
				animation = new ExpandCollapseView(mSubFooter1, 500, 0, null);
				mSubFooter1Active = true;
			}
			mSubFooter1.startAnimation(animation);
		} else if(v == mSubFooter2Btn && mSubFooter2 != null) {
			if(mSubFooter1 != null) {
				mSubFooter1.setVisibility(View.GONE);
			}
			mSubFooter1Active = false;
			if(mSubFooter3 != null) {
				mSubFooter3.setVisibility(View.GONE);
			}
			mSubFooter3Active = false;
			
			ExpandCollapseView animation;
			if(mSubFooter2Active) {
				animation = new ExpandCollapseView(mSubFooter2, 500, 1, null);
				mSubFooter2Active = false;
			} else {
				animation = new ExpandCollapseView(mSubFooter2, 500, 0, null);
				mSubFooter2Active = true;
			}
			mSubFooter2.startAnimation(animation);
		} else if(v == mSubFooter3Btn && mSubFooter3 != null) {
			if(mSubFooter1 != null) {
				mSubFooter1.setVisibility(View.GONE);
			}
			mSubFooter1Active = false;
			if(mSubFooter2 != null) {
				mSubFooter2.setVisibility(View.GONE);
			}
			mSubFooter2Active = false;
			
			ExpandCollapseView animation;
			if(mSubFooter3Active) {
				animation = new ExpandCollapseView(mSubFooter3, 500, 1, null);
				mSubFooter3Active = false;
			} else {
				animation = new ExpandCollapseView(mSubFooter3, 500, 0, null);
				mSubFooter3Active = true;
			}
			mSubFooter3.startAnimation(animation);
		} else {
			// The base handler navigates first, and then the drawer is closed by setting its
			// visibility directly, bypassing closeFooter's state check.
			super.onClick(v);
			mFooterDrawer.setVisibility(View.GONE);
			mFooterActive = false;
			if(mSubFooter1 != null) {
				mSubFooter1.setVisibility(View.GONE);
			}
			mSubFooter1Active = false;
			if(mSubFooter2 != null) {
				mSubFooter2.setVisibility(View.GONE);
			}
			mSubFooter2Active = false;
		}
	}
}
