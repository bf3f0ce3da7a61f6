/*
 * Application setup that initializes the generated resource holder before the base initialization,
 * then builds the shared menu manager from the raw menu resource, logging any failure.
 */
package com.obbevia.celapp.tvf.activity;

import android.util.Log;

import com.obbevia.celapp.app.CelApplication;
import com.obbevia.lib.utils.MenuManager;

public class TVFApplication extends CelApplication {
	private Gen_R r = null;

	@Override
	public void initialize() {
		r = new Gen_R();
		r.initialize();
		super.initialize();

		try {
			com.obbevia.celapp.utils.R.app_specific.menuManager = new MenuManager(this, R.raw.menu);
		} catch (Exception e) {
			Log.e("Application", e.getMessage(), e);
		}
	}
}
