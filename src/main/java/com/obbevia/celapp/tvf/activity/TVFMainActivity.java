/*
 * Main screen that supplies its own full-screen loading dialog, which swaps among eight progress
 * images as percentages are posted. postProgress records the percent and sends a message, and the
 * dialog's handler then picks the image for the latest percent.
 */
package com.obbevia.celapp.tvf.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.obbevia.celapp.activity.CelAppMainActivity;
import com.obbevia.lib.view.CustomProgressDialog;

public class TVFMainActivity extends CelAppMainActivity {
	private RelativeLayout mainScreen = null;
	private Bitmap mainImg = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mainScreen = (RelativeLayout) findViewById(R.id.main_screen);
		int colorA = Integer.parseInt("b8860f", 16) - 0x1000000;
		int colorB = Integer.parseInt("85610a", 16) - 0x1000000;
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();

		mainScreen.setBackgroundColor(Color.TRANSPARENT);
	}

	/**
	 * Loading dialog that switches between progress images according to the
	 * posted percentage.
	 */
	private class WaitDialog extends CustomProgressDialog {
		/**
		 * Set by postProgress and cleared by the handler, so when several posts arrive before one
		 * message is handled, only the latest percent is shown and the later messages change
		 * nothing.
		 */
		boolean needsRefresh = false;
		int percent = 0;
		ImageView img = null;
		int[] imgArray = { R.drawable.bg_load_progress1,
				R.drawable.bg_load_progress2, R.drawable.bg_load_progress3,
				R.drawable.bg_load_progress4, R.drawable.bg_load_progress5,
				R.drawable.bg_load_progress6, R.drawable.bg_load_progress7,
				R.drawable.bg_load_progress8 };

		public WaitDialog(Context context) {
			super(context);
		}

		public WaitDialog(Context context, int theme) {
			super(context, theme);
		}

		public WaitDialog(Context context, boolean cancelable,
				DialogInterface.OnCancelListener cancelListener) {
			super(context, cancelable, cancelListener);
		}

		@Override
		public void setContentView(int layoutResID) {
			// img is only looked up here, so setContentView with a layout containing loading_img
			// must run before any progress is posted.
			super.setContentView(layoutResID);
			img = (ImageView) findViewById(R.id.loading_img);
		}

		/**
		 * Created with no looper argument, the handler runs handleMessage on the looper of the
		 * thread that constructs the dialog.
		 */
		final Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				Log.d("CPD", "Update");
				if (!needsRefresh) {
					if (percent == 100) {
						Log.d("CPD", "Done");
					}
				} else {
					// Cleared before percent is read, so a post that arrives meanwhile is shown by
					// its own message.
					needsRefresh = false;
					double ratio = 100.0 / imgArray.length;
					double p = percent;
					double idxD = p / ratio;
					Double idxObj = new Double(idxD);
					// Because idx starts one below the truncated value, the check below always
					// adds the one back for percent from 0 to 100, giving floor(percent / 12.5):
					// 30 gives 2.4 and index 2, while 100 gives 8, which the next check caps at 7.
					int idx = idxObj.intValue() - 1;
					if (idxObj - idx > 0) {
						idx++;
					}
					if (idx >= imgArray.length) {
						idx = imgArray.length - 1;
					}
					int res = imgArray[idx];
					img.setBackgroundResource(res);
				}
			}
		};

		@Override
		public void postProgress(int percent) {
			this.percent = percent;
			needsRefresh = true;
			handler.sendEmptyMessage(2);
			Log.d("CPD", "Progress " + percent);
		}
	}

	@Override
	public Dialog createWaitDialog() {
		Dialog d = new WaitDialog(this,
				android.R.style.Theme_Translucent_NoTitleBar);
		// The layout must be set here because this call also binds the progress image view.
		d.setContentView(R.layout.loading);
		WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
		// Copies the window's current attributes so that only width and height change, stretching
		// the dialog over the whole screen.
		lp.copyFrom(d.getWindow().getAttributes());
		lp.width = WindowManager.LayoutParams.MATCH_PARENT;
		lp.height = WindowManager.LayoutParams.MATCH_PARENT;
		d.getWindow().setAttributes(lp);
		return d;
	}
}
