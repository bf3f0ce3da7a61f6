/*
 * Helpers shared by the media tests. They read a list screen's rows by asking its adapter for
 * every item's view, and pull the text of one view id out of a row or a whole window. They also
 * fetch the replacement server's rows of a table, which the tests compare with what the screens
 * show.
 */
package com.obbevia.celapp.tvf.activity;

import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.app.ListActivity;
import android.view.View;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Helpers of the media tests: reading rows.
 */
public abstract class MediaTestBase extends AppTestBase {
	/** The rows of a list screen as its adapter binds them. */
	protected static List<View> rows(ListActivity a) {
		return rows(a.getListView());
	}

	/**
	 * Each view is built fresh from the adapter with no recycled view passed in, so the result
	 * holds every item and not only those laid out on screen. An empty adapter gives an empty
	 * list.
	 */
	protected static List<View> rows(AdapterView<?> list) {
		Adapter ad = list.getAdapter();
		List<View> l = new ArrayList<View>();
		for (int i = 0; i < ad.getCount(); i++) {
			l.add(ad.getView(i, null, list));
		}
		return l;
	}

	/** The text of view id in each row. */
	protected static List<String> texts(List<View> rows, int id) {
		List<String> l = new ArrayList<String>();
		for (View r : rows) {
			l.add(text(r, id));
		}
		return l;
	}

	/**
	 * Fails the test when the root holds no view of that id, instead of returning null to the
	 * caller.
	 */
	protected static String text(View root, int id) {
		TextView t = (TextView)root.findViewById(id);
		assertNotNull(t);
		return t.getText().toString();
	}

	protected static String text(Activity a, int id) {
		return text(a.getWindow().getDecorView(), id);
	}

	/** The replacement server's live rows of a table. */
	protected static List<Map<String, Object>> stored(String table) {
		return server.cms.rows(table);
	}
}
