/*
 * A Robolectric shadow of Activity that sends showDialog(id, args), dismissDialog and removeDialog
 * on to the framework's own Activity code through a reflector, so the activity's real dialog
 * bookkeeping runs and onCreateDialog gets the args Bundle. The ListDialogs subclass declares the
 * same shadow for ListActivity.
 */
package com.obbevia.celapp.tvf.activity;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.app.Activity;
import android.app.ListActivity;
import android.os.Bundle;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

/**
 * The host's part, for every test (robolectric.properties): Robolectric's showDialog(id, args) creates the
 * dialog with onCreateDialog(id) and drops args; Android's own Activity code (run here) creates it with
 * onCreateDialog(id, args), as the app's screens expect.
 */
@Implements(Activity.class)
public class AndroidDialogs extends ShadowActivity {
	@ForType(Activity.class)
	interface Real {
		@Direct
		boolean showDialog(int id, Bundle args);

		@Direct
		void dismissDialog(int id);

		@Direct
		void removeDialog(int id);
	}

	@Implementation
	protected boolean showDialog(int id, Bundle args) {
		// The boolean is Activity's own result, so callers see what the framework decided for this
		// id and args.
		return reflector(Real.class, realActivity).showDialog(id, args);
	}

	@Implementation
	protected void dismissDialog(int id) {
		reflector(Real.class, realActivity).dismissDialog(id);
	}

	@Implementation
	protected void removeDialog(int id) {
		reflector(Real.class, realActivity).removeDialog(id);
	}

	/** The same for list screens, whose shadow Robolectric makes in ListActivity's constructor. */
	@Implements(ListActivity.class)
	public static class ListDialogs extends AndroidDialogs {
	}
}
