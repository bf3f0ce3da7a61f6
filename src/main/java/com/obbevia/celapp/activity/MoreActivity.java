/*
 * Builds the More menu from the shared MenuManager: each main, non-footer menu item whose element
 * id exists in this layout is mapped from its view. A click on that view or its children is
 * resolved back to the item, which launches its target screen with the item's arguments. itemMap
 * is filled once in onCreate and read by onClick.
 */
package com.obbevia.celapp.activity;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import com.obbevia.celapp.utils.R;
import com.obbevia.lib.utils.MenuManager;
import com.obbevia.lib.utils.MenuManager.MenuItem;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class MoreActivity extends ActivityWithFooter implements View.OnClickListener {
	private Map<View, MenuItem> itemMap = new HashMap<View, MenuItem>();
	
	private void populateMenuJsonItems(Map<View, MenuItem> itemMap) {
		final MenuManager mgr = R.app_specific.menuManager;
		Iterator<MenuItem> iter = mgr.getAllMenuItemIterator();

		while (iter.hasNext()) {
			MenuItem m = iter.next();

			if (m.isMain && !m.inFooter) {
				View v = findViewById(m.element);
				
				if (v != null) {
					itemMap.put(v, m);
					setClickListenerOnChildren(v);
				}
			}
		}
	}

	/**
	 * Only the view and its direct children get listeners.
	 */
	private void setClickListenerOnChildren(View view) {
		view.setOnClickListener(this);

		if (view instanceof ViewGroup) {
			ViewGroup vg = (ViewGroup) view;
			int cnt = vg.getChildCount();

			for (int i = 0; i < cnt; i++) {
				View v = vg.getChildAt(i);
				v.setOnClickListener(this);
			}
		}
	}

	/**
	 * Walks up the parents until it reaches a mapped view. It returns null when the walk hits a
	 * parent that is not a View, such as the window root, meaning the tap was outside any menu
	 * item.
	 */
	private View findAncestor(View v, Map<View, MenuItem> itemMap) {
		while (v != null) {
			if (itemMap.containsKey(v)) {
				break;
			}
			
			ViewParent vp = v.getParent();

			if (vp instanceof View) {
				v = (View) vp;
			}
			else {
				v = null;
			}
		}

		return v;
	}
	
	@Override
	public int getHelpImgId() {
		return R.drawable.help_general;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.more);
		
		populateMenuJsonItems(itemMap);
	}

	@Override
	public void onClick(View v) {
		View item = findAncestor(v, itemMap);

		if (item != null) {
			MenuItem m = itemMap.get(item);
			
			if (m.toOpen != null) {
				Bundle b = new Bundle();
				
				// Item args are copied first, so the three fixed keys put afterwards overwrite any
				// arg of the same name; HEADER_TEXT is what ListActivityWithFooter shows as the
				// header.
				if (m.args != null) {
					Iterator<String> iter = m.args.keySet().iterator();
						
					while (iter.hasNext()) {
						String k = iter.next();
						String val = m.args.get(k);
						
						b.putString(k, val);
					}
				}
				
				b.putString("HEADER_TEXT", m.header);
				b.putInt("TAG_ICON", m.tagIcon);
				b.putString("TAG_TEXT", m.tagText);
				
				launchActivity(m.toOpen, false, b);
			}
		}
	}
}
