/*
 * Base list screen that gives list activities the shared footer, shake-to-help, background music,
 * analytics and the login and message dialogs. Setup happens in the overridden setContentView
 * rather than in onCreate, so a subclass must call setContentView before the activity resumes:
 * onResume, onPause and onDestroy use the footer handler and shake detector it creates. Navigation
 * across screens is steered by two static flags on R.app_specific; while either is set, this
 * activity finishes itself as soon as it resumes.
 */
package com.obbevia.celapp.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ListActivity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;
import android.widget.Toast;

import com.obbevia.celapp.utils.ActivityInterfaceWithFooter;
import com.obbevia.celapp.utils.BGMusic;
import com.obbevia.celapp.utils.R;
import com.obbevia.celapp.utils.ShakeDetector;
import com.obbevia.celapp.utils.fb.FacebookConnector;
import com.obbevia.celapp.utils.footer.DrawerFooterHandler;
import com.obbevia.celapp.utils.footer.FooterHandler;
import com.obbevia.lib.utils.Utils;
import com.google.analytics.tracking.android.EasyTracker;

public class ListActivityWithFooter extends ListActivity implements ActivityInterfaceWithFooter {
	/**
	 * Dialog ids for showDialog; onCreateDialog builds a dialog only for these two and returns
	 * null for any other id.
	 */
	protected static final int DIALOG_SHOW_LOGIN = 1;
	protected static final int DIALOG_SHOW_MSG = 2;
	
	private FooterHandler handler = null;
	
	/**
	 * Default kept until setContentView finds intent extras.
	 */
	private R.app_specific.LikePropertyType likeProperty = R.app_specific.LikePropertyType.DEFAULT_BLOTC_LINK;
	private ShakeDetector shakeDetector = null;
	
	@Override
	public int getHelpImgId() {
		return R.drawable.help_general_with_header;
	}

	@Override
	public R.app_specific.LikePropertyType getLikeProperty() {
		return likeProperty;
	}
	
	@Override
	public void networkCheck() {
		if (!Utils.isNetworkAvailable(this)) {
			Utils.showToast("Network Unvailable - Some feature might not work as expected.",
					Toast.LENGTH_LONG);
		}
	}
	
	@Override
	public void setContentView(int layoutResID) {
		super.setContentView(layoutResID);
		
		// Created only after the layout is inflated, so they can reach its views; the shake
		// detector is handed this screen's help image.
		this.handler = R.app_specific.objectManager.createFooterHandler(this);
		this.shakeDetector = new ShakeDetector(this, getHelpImgId());
		
		networkCheck();
		
		// With extras present, HEADER_TEXT (as MoreActivity puts it) replaces the header label,
		// and likeProperty is always replaced by parseLikeProperty's result, even when
		// "like_property" is absent and the string passed is null.
		Bundle b = getIntent().getExtras();
		
		if (b != null) {
			String hdrText = b.getString("HEADER_TEXT");
			TextView header = (TextView) findViewById(R.id.moreCategory);
			
			if (header != null && hdrText != null) {
				header.setText(hdrText);
			}
			
			String likeProp = b.getString("like_property");
			likeProperty = ActivityWithFooter.parseLikeProperty(likeProp);
		}	
	}
	
	@Override
	public FooterHandler getFooterHandler() {
		return handler;
	}
	
	@Override
	public void launchActivity(Class<?> newActClass, boolean finishCurrent) {
		launchActivity(newActClass, finishCurrent, null);
	}
	
	@Override
	public void launchActivity(Class<?> newActClass, boolean finishCurrent, 
			Bundle b) {
		// Built on the application context; extras are copied only when a bundle is given, and
		// finishCurrent closes this screen after the new one has been started.
		Intent i = new Intent(getApplicationContext(), newActClass);
		
		if (b != null) {
			i.putExtras(b);
		}
		
		startActivity(i);
		
		if (finishCurrent) {
			finish();
		}
	}
	
	@Override
	protected void onActivityResult(int request, int result, Intent data) {
		super.onActivityResult(request, result, data);
		// Every activity result is also passed on to FacebookConnector.
		FacebookConnector.getInst().onActivityResult(this, request, result, data);
	}
	
	@Override
	public boolean goHome() {
		// Shared static flags, not per-instance state; setting one affects every screen that
		// checks it when resuming.
		return R.app_specific._goHome;
	}

	@Override
	public void setGoHome(boolean value) {
		R.app_specific._goHome = value;
	}
	
	@Override
	public boolean goMore() {
		return R.app_specific._goMore;
	}

	@Override
	public void setGoMore(boolean value) {
		R.app_specific._goMore = value;
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		// Either flag closes this screen without clearing the flag, so the next screen below that
		// also checks it closes in turn.
		if (goHome()) {
			finish();
		}
		else if (goMore()) {
			finish();
		}
		else{
			shakeDetector.start();
			
			BGMusic bgm = BGMusic.getInst();
			if(bgm!= null)
				bgm.start();
		}
	}
	
	@Override
	protected void onPause() {
		// Shake detection stops and a drawer-style footer is closed before pausing, so neither
		// stays active while the screen is hidden; music is paused after super.onPause.
		shakeDetector.stop();
		
		if (handler instanceof DrawerFooterHandler) {
			DrawerFooterHandler dh = (DrawerFooterHandler) handler;
			dh.closeFooter();
		}
		
		super.onPause();
		BGMusic bgm = BGMusic.getInst();
		if(bgm!= null)
			bgm.pause();
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		
		// Analytics start and stop are paired across onStart and onStop and gated by the same
		// flag.
		if (R.app_specific.hasAnalytics) {
			EasyTracker.getInstance().activityStart(this);
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		
		if (R.app_specific.hasAnalytics) {
			EasyTracker.getInstance().activityStop(this);
		}
	}
	
	@Override
	protected void onDestroy() {
		handler.onDestroy();
		
		super.onDestroy();
	}
	
	@Override
	public void showLoginMsg(String why) {
		// The reason travels to onCreateDialog in the args bundle under "why".
		Bundle b = new Bundle();
		b.putString("why", why);
		
		showDialog(DIALOG_SHOW_LOGIN, b);
	}
	
	@Override
	protected Dialog onCreateDialog(int id, Bundle args) {
		Dialog ret = null;
		
		switch (id) {
			case DIALOG_SHOW_LOGIN: {
				// args must be non-null here, as it is when the dialog is shown through
				// showLoginMsg.
				String why = args.getString("why");
				
				AlertDialog.Builder b = new AlertDialog.Builder(this);
				b.setMessage("Login: " + why);
				b.setCancelable(false);
				
				b.setPositiveButton("Sign In", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						// removeDialog discards the cached dialog so the next showLoginMsg builds
						// a fresh one with its new reason; otherwise Android reuses the first
						// dialog and its first message.
						removeDialog(DIALOG_SHOW_LOGIN);
						
						launchActivity(AccountsActivity.class, false);
					}
				});
				b.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						removeDialog(DIALOG_SHOW_LOGIN);
					}
				});
				
				ret = b.create();
				break;
			}
			case DIALOG_SHOW_MSG: {
				// Expects the text under "msg" in args; the title names the celebrity from
				// R.app_specific.CELEB_NAME.
				String msg = args.getString("msg");
				String celName = R.app_specific.CELEB_NAME;
				
				ret = Utils.customAlertDialog(this, android.R.style.Theme_Translucent_NoTitleBar, 
						R.layout.alert_dialog, R.id.title_msg, R.id.alert_msg, R.id.dismiss_btn,
						"Message From " + celName + "!", msg, null);
				break;
			}
		}
		
		return ret;
	}
}
