package com.obbevia.celapp.adapter.dynamic;

import android.view.View;

/**
 * UI Controlling wrapper
 */
public class ViewHolder {
	/**
	 * The view being wrapped
	 */
	public final View view;
	/**
	 * The resource id of this view.
	 * Internally used for recycling
	 */
	public final int resourceId;
	/**
	 * Can be used to reduce lookup time
	 */
	public Object tag = null;
	
	/**
	 * Construct
	 * 
	 * @param v The view
	 * @param resId The resource id
	 */
	public ViewHolder(View v, int resId) {
		view = v;
		resourceId = resId;
		// Stores this holder as the view's tag so it can be fetched back from the view; this
		// replaces any earlier tag.
		v.setTag(this);
	}
	
	/**
	 * it can be used to render the obj as required by UI
	 * 
	 * @param obj The information to render
	 */
	public void render(AdapterItem obj) {
	}
}
