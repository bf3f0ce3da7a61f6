/*
 * Keeps one horizontal LinearLayout of adapter views inside the scroll view. setAdapter moves the
 * observer to the new adapter, and each change notice runs fill again.
 */
package com.obbevia.celapp.view;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;

/**
 * Scrolling row of the adapter's views. The row is rebuilt whenever the adapter reports a change,
 * handing the view already at each position back to the adapter for reuse.
 */
public class HorizontalListView extends HorizontalScrollView {

	private LinearLayout row;
	private ListAdapter adapter = null;

	private DataSetObserver observer = new DataSetObserver() {
		@Override
		public void onChanged() {
			fill();
		}

		@Override
		public void onInvalidated() {
			fill();
		}
	};

	public HorizontalListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		row = new LinearLayout(context);
		row.setOrientation(LinearLayout.HORIZONTAL);
		addView(row);
	}

	/**
	 * adapter must not be null: it is registered right away and fill calls it.
	 */
	public void setAdapter(ListAdapter adapter) {
		if (this.adapter != null)
			this.adapter.unregisterDataSetObserver(observer);
		this.adapter = adapter;
		adapter.registerDataSetObserver(observer);
		fill();
	}

	private void fill() {
		int count = adapter.getCount();
		for (int i = 0; i < count; i++) {
			View old = row.getChildAt(i);
			View v = adapter.getView(i, old, row);
			// A view returned unchanged stays in place. Otherwise the old view at i is replaced,
			// or, past the current end, the new view is appended.
			if (v != old) {
				if (old != null)
					row.removeViewAt(i);
				row.addView(v, i);
			}
		}
		// Drops views for positions the adapter no longer has: 5 children with count 3 removes the
		// two at positions 3 and 4.
		if (row.getChildCount() > count)
			row.removeViews(count, row.getChildCount() - count);
	}
}
