package com.obbevia.celapp.tvf.activity;

import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.app.ListActivity;
import android.content.Intent;
import android.view.View;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.TextView;

import com.obbevia.lib.utils.MenuManager;
import com.obbevia.lib.utils.MenuManager.MenuItem;

import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Helpers of the media tests (job 6): opening a menu.json item as the user does, reading rows.
 */
public abstract class MediaTestBase extends AppTestBase {
	/**
	 * Opens a menu.json item from the More screen: its row there, or in the drawer (opened by the
	 * footer button) its section's row and then its own row.
	 */
	@SuppressWarnings("unchecked")
	protected static <T extends Activity> T open(String id) {
		MenuManager mgr = com.obbevia.celapp.utils.R.app_specific.menuManager;
		MenuItem m = mgr.getMenuItem(id);
		Activity more = launch(BabaMoreActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), BabaMoreActivity.class).putExtra("MENU_ID", "more"));
		if (m.inFooter) {
			click(more.findViewById(R.id.footer_reborn_header));
			return fromMenu(more, id, (Class<T>)m.toOpen);
		}
		click(more.findViewById(m.element));
		return follow(more, (Class<T>)m.toOpen);
	}

	/** The rows of a list screen as its adapter binds them. */
	protected static List<View> rows(ListActivity a) {
		return rows(a.getListView());
	}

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
