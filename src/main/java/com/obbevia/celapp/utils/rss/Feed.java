/*
 * Collects the parsed channel fields and items. The parser calls the setters and addItem as it
 * reaches elements, and getItems returns the live list, so items added later show up in it.
 */
package com.obbevia.celapp.utils.rss;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * The channel of an RSS document and its items, in document order. Fields stay null until the
 * parser sets them.
 */
public class Feed {
	private String title = null;
	private String link = null;
	private String description = null;
	private Date lastBuildDate = null;
	/**
	 * Created empty, so getItems never returns null, even for a feed with no items.
	 */
	private List<Item> items = new ArrayList<Item>();

	public Feed() {
	}

	public void addItem(Item item) {
		items.add(item);
	}

	public void setTitle(String t) {
		title = t;
	}

	public String getTitle() {
		return title;
	}

	public List<Item> getItems() {
		return items;
	}

	public void setLink(String l) {
		link = l;
	}

	public void setDescription(String d) {
		description = d;
	}

	/**
	 * null when the date was absent or could not be parsed.
	 */
	public void setLastBuildDate(Date d) {
		lastBuildDate = d;
	}
}
