/*
 * Carries one event's title, time span, place, link, image tag, description and like state; the
 * constructor sets every field and the getters read them back. All fields are public, so callers
 * can also read or overwrite them directly without the getters.
 */
package com.obbevia.celapp.utils.db.types;

import java.util.Date;

public class Event {

	public int id;
	public String title = null;
	public Date start = null;
	public Date end = null;
	public String address = null;
	public String link = null;
	public String linkName = null;
	public String imgTag = null;
	public int likeCnt = 0;
	public String description = null;
	public boolean iLike = false;
	
	/**
	 * Parameter names differ from the fields: lnName goes to linkName, img to imgTag and descr to
	 * description. Most parameters are Strings, so passing two of them in the wrong order would
	 * still compile.
	 */
	public Event(int id, String title, Date start, Date end, 
			String address, String link, String lnName, String img, int likeCnt, String descr, boolean iLike)
	{
		this.id = id;
		this.title = title;
		this.start = start;
		this.end = end;
		this.address = address;
		this.link = link;
		this.linkName = lnName;
		this.imgTag = img;
		this.likeCnt = likeCnt;
		this.description = descr;
		this.iLike = iLike;
	}
	
	public int getId()
	{
		return this.id;
	}
	
	public String getTitle()
	{
		return this.title;
	}
	
	public Date getStart()
	{
		return this.start;
	}
	
	public Date getEnd()
	{
		return this.end;
	}
	
	public String getAddress()
	{
		return this.address;
	}
	
	public String getLink()
	{
		return this.link;
	}

	public String getLinkName()
	{
		return this.linkName;
	}

	public String getImgTag()
	{
		return this.imgTag;
	}
	
	public String getDescription()
	{
		return this.description;
	}
	
	public int getLikeCnt()
	{
		return likeCnt;
	}
	
	/**
	 * Returns the iLike flag stored at construction; it is kept apart from likeCnt, which the
	 * constructor does not adjust.
	 */
	public boolean getILike()
	{
		return iLike;
	}
}
