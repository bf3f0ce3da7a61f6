/*
 * An immutable value: the constructor sets all five fields and there are no setters. getPubDate
 * returns the stored Date object itself, so changes made to it show through.
 */
package com.obbevia.celapp.utils.db.types;

import java.util.Date;

/**
 * Row of the announcements table. img is the image URL, and an empty link means none.
 */
public class Announcement {

	private int id;
	private String title;
	private String img;
	private String link;
	private Date pubDate;

	public Announcement(int id, String title, String img, String link, Date pubDate) {
		this.id = id;
		this.title = title;
		this.img = img;
		this.link = link;
		this.pubDate = pubDate;
	}

	public int getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}

	public String getImg() {
		return img;
	}

	public String getLink() {
		return link;
	}

	public Date getPubDate() {
		return pubDate;
	}
}
