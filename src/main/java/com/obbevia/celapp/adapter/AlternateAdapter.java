/*
 * Stripes an ArrayAdapter's rows by giving even positions one background resource and odd
 * positions another, on top of the row the base adapter builds.
 */
package com.obbevia.celapp.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import java.util.List;

public class AlternateAdapter<T> extends ArrayAdapter<T>
{
	private int backGround1 = 0;
	private int backGround2 = 0;

	public AlternateAdapter(Context context, int rowId, int textId,
			List<T> items, int bg1, int bg2) {
		super(context, rowId, textId, items);
		backGround1 = bg1;
		backGround2 = bg2;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
        // get the view made by the  default Adapter
		View v = super.getView(position, convertView, parent);
		// Positions 0, 2, 4 get bg1 and 1, 3, 5 get bg2; both branches set a background because a
		// recycled row keeps its old one.
		if( (position % 2) == 0)
			v.setBackgroundResource(backGround1);
		else
			v.setBackgroundResource(backGround2);
		return v;
	}
}
