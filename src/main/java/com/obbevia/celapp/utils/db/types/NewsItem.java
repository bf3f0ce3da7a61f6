/*
 * News entry with a title, link, comments text, image, publish date, like count, like flag and
 * tag; everything except the like flag is fixed at construction. createdSince turns the publish
 * date into an age measured from the moment it is called.
 */
package com.obbevia.celapp.utils.db.types;

import com.obbevia.lib.utils.Utils;

import java.util.Date;

public class NewsItem {

	private int id = 0;
	private String title = null;
	private String link = null;
	private String comments = null;
	private String img = null;
	private Date pubDate = null;
	private int likeCnt = 0;
	private boolean iLike = false;
	private String tag = null;

	/**
	 * The comment parameter is stored in the comments field.
	 */
	public NewsItem(int id, String title, String link, String comment, String img, int likeCnt, boolean iLike, Date date, String tag)
	{
		this.id = id;
		this.title = title;
		this.link = link;
		this.comments = comment;
		this.pubDate = date;
		this.likeCnt = likeCnt;
		this.img = img;
		this.iLike = iLike;
		this.tag = tag; 
	}
	
	public int getId()
	{
		return this.id;
	}
	public String getTitle()
	{
		return this.title;
	}
	public String getLink()
	{
		return this.link;
	}
	public String getComments()
	{
		return this.comments;
	}
	public Date getPubDate()
	{
		return pubDate;
	}
	/**
	 * Takes a fresh current Date on each call, so the result changes over time;
	 * Utils.formatDateDiff decides the text format.
	 */
	public String createdSince()
	{
		Date curDate = new Date();
		return Utils.formatDateDiff(curDate, this.pubDate);
	}
	public int getLikeCnt()
	{
		return likeCnt;
	}
	public String getImg()
	{
		return img;
	}
	
	public String getTag()
	{
		return tag;
	}
	
	public void setILike(boolean v) {
		this.iLike = v;
	}
	
	public boolean getILike() {
		return this.iLike;
	}
	
	/**
	 * Uses the title as the string form.
	 */
	@Override
	public String toString()
	{
		return getTitle();
	}
}
