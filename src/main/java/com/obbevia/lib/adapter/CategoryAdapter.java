/*
 * Groups items under named categories and flattens them into one row list for a list view, where
 * each category gives a divider row followed by its items only while it is expanded. addItem
 * builds the per-category data, and notifyDataSetChanged rebuilds the flat rows from it, so added
 * items appear only after that call. expand and collapse edit the flat rows and shift later
 * categories' start offsets, then rebuild anyway. getView draws each row as a divider or an item,
 * reusing a recycled view only when its kind matches the row.
 */
package com.obbevia.lib.adapter;

import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public abstract class CategoryAdapter<DisplayItem> extends BaseAdapter {
	public abstract void showDividerView(View v, CategoryInfo category);
	public abstract void showDisplayItemView(View v, DisplayItem item);
	public abstract View	createDividerView(ViewGroup listView);
	public abstract View	createDisplayView(ViewGroup listView);
	public abstract boolean isDisplayItem(Object object);
	public abstract boolean isDisplayItemView(View v);
	
	/**
	 * Flat row list: each entry is either a CategoryInfo divider or a DisplayItem, and it stays
	 * empty until notifyDataSetChanged first runs.
	 */
	private List<Object>	items    = new LinkedList<Object>();
	/**
	 * Maps a category name to its index in infoList, so infoList keeps categories in first-added
	 * order.
	 */
	private Map<String,Integer>	infoMap  = new HashMap<String,Integer>();
	private List<CategoryInfo> infoList = new ArrayList<CategoryInfo>();
	
	public final class CategoryInfo {
		public List<DisplayItem> list = new ArrayList<DisplayItem>();
		public boolean expanded = false;
		/**
		 * Row index of this category's divider in items; it is -1 until populateItems runs.
		 */
		public int start = -1;
		public String categoryName = null;
	}
	
	/**
	 * The first use of a name appends a new category; later uses append to it, so adding to "a",
	 * "b", "a" gives categories [a, b] with two items in a.
	 */
	public void addItem(String category, DisplayItem item) {
		Integer idx = infoMap.get(category);
		CategoryInfo info = null;
		
		if (idx == null) {
			info = new CategoryInfo();
			info.categoryName = category;
			infoList.add(info);
			infoMap.put(category, new Integer(infoList.size() - 1));
		} else {
			info = infoList.get(idx);
		}
	    info.list.add(item);
	}
	
	/**
	 * Empties everything, including the rows, but the list view is only told after
	 * notifyDataSetChanged.
	 */
	public void clear() {
		infoMap  = new HashMap<String,Integer>();
		infoList = new ArrayList<CategoryInfo>();
		items    = new LinkedList<Object>();
	}
	
	/**
	 * Categories A (expanded, two items) and B (collapsed) give rows [A, a1, a2, B], with A.start
	 * 0 and B.start 3.
	 */
	private List<Object> populateItems() {
		List<Object> l = new LinkedList<Object>();
		
		for (CategoryInfo i: infoList) {
			i.start = l.size();
			l.add(i);
			
			if (i.expanded) {
				l.addAll(i.list);
			}
		}
		
		return l;
	}
	
	@Override
	public void notifyDataSetChanged() {
		items = populateItems();
		super.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int pos) {
		// Returns the position itself, boxed, not the row object.
		return pos;
	}

	@Override
	public long getItemId(int pos) {
		return pos;
	}
	
	/**
	 * The category must have been added before, since an unknown name makes idx null and unboxing
	 * it throws NullPointerException.
	 */
	public void expand(String category) {
		Integer idx = infoMap.get(category);
		CategoryInfo i = infoList.get(idx);
		
		if (!i.expanded) {
			// Inserts the items right after the divider, so later dividers move down by the item
			// count, e.g. a start of 3 becomes 5 after two items.
			items.addAll(i.start + 1, i.list);
			    
			int add = i.list.size();
			
			for (int j=idx + 1; j < infoList.size(); j++) {
				infoList.get(j).start += add;
			}
						
			i.expanded = true;
			// This rebuilds items from scratch, so the start values must already agree with the
			// new state.
			notifyDataSetChanged();
		}
	}
	
	public void collapse(String category) {
		Integer idx = infoMap.get(category);
		CategoryInfo i = infoList.get(idx);
		
		if (i.expanded) {
			for (int k=0; k<i.list.size(); k++) {
				// Each removal at the same index pulls the next item into that slot, so the loop
				// removes exactly this category's items.
				items.remove(i.start + 1);
			}
			
			int rem = i.list.size();
			
			for (int j=idx + 1; j < infoList.size(); j++) {
				infoList.get(j).start -= rem;
			}
						
			i.expanded = false;
			notifyDataSetChanged();
		}
	}	

	@Override
	public View getView(int pos, View convertView, ViewGroup root) {
		// Rows that are not display items are dividers, and their CategoryInfo is found by
		// matching start against pos.
		Object o = items.get(pos);
		boolean isDisplayItem = isDisplayItem(o);
		
		if (convertView == null) {
			if (!isDisplayItem) {
				CategoryInfo ci = null;
				for (CategoryInfo i: infoList) {
					if (i.start == pos) {
						ci = i;
						break;
					}
				}
			
				// When no category starts at this row, the error is logged and null is returned.
				if (ci == null) {
					Exception e = new Exception("blah");
					Log.e("CategoryAdapter", e.getMessage(), e);
					return null;
				}
				
				convertView = createDividerView(root);
				showDividerView(convertView, ci);
			} else {
				convertView = createDisplayView(root);
				showDisplayItemView(convertView, (DisplayItem) o);
			}
		} else {
			CategoryInfo ci = null;

			if (!isDisplayItem) {
				for (CategoryInfo i: infoList) {
					if (i.start == pos) {
						ci = i;
						break;
					}
				}
			
				if (ci == null) {
					Exception e = new Exception("blah");
					Log.e("CategoryAdapter", e.getMessage(), e);
					return null;
				}
			}
			
			// A recycled view is filled in place only when its kind matches the row; otherwise a
			// new view of the right kind is made.
			boolean isDisplayItemView = isDisplayItemView(convertView);
			
			if (isDisplayItem && isDisplayItemView) {
				showDisplayItemView(convertView, (DisplayItem) o);
			} else if (!isDisplayItem && !isDisplayItemView) {
				showDividerView(convertView, ci);
			} else {
		        if (isDisplayItem) {
	                convertView = createDisplayView(root);
	                showDisplayItemView(convertView, (DisplayItem) o);
	            } else {
	                convertView = createDividerView(root);
	                showDividerView(convertView, ci);
	            }
			}
		}
	
		
		return convertView;
	}

}
