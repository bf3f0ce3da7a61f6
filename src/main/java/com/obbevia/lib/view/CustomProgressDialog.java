/*
 * A Dialog whose three constructors pass straight to Dialog's, plus a postProgress hook that
 * callers report percentages to; the base version discards them, so nothing shows until a subclass
 * overrides it.
 */
package com.obbevia.lib.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * A Dialog that takes progress reports. Subclasses show the progress their own way by overriding
 * postProgress, which may be called from any thread.
 */
public class CustomProgressDialog extends Dialog {
	
	public CustomProgressDialog(Context context) {
		super(context);
	}
	
	public CustomProgressDialog(Context context, int theme) {
		super(context, theme);
	}
	
	public CustomProgressDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
		super(context, cancelable, cancelListener);
	}
	
	/**
	 * Shows nothing here.
	 */
	public void postProgress(int percent) {
	}
}
