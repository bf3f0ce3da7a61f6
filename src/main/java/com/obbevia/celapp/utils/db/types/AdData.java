/*
 * Holds one ad record whose fields are all fixed by the constructor and read back through getters;
 * only the id can be changed afterwards, through setId.
 */
package com.obbevia.celapp.utils.db.types;

import java.util.Date;

public class AdData {

	/**
	 * id is this object's own key, set apart from adId and bannerId, which are passed in
	 * independently.
	 */
	private int id, adId, bannerId;
	private String tag, logo, img, link;
	private int duration;
	private Date starts, expires;
	
	public AdData(int id, int adId, int bannerId,
			String tag, String logo, String img, String link,
			int duration, Date starts, Date expires)
	{
		this.id = id;
		this.adId = adId;
		this.bannerId = bannerId;
		this.tag = tag;
		this.logo = logo;
		this.img = img;
		this.link = link;
		this.duration = duration;
		this.starts = starts;
		this.expires = expires;
	}
	
	public void setId(int id)
	{
		this.id = id;
	}
	
	public int getId() 
	{
		return id;
	}
	
	public int getAdId() 
	{
		return adId;
	}
	
	public int getBannerId() 
	{
		return bannerId;
	}

	public String getTag() 
	{
		return tag;
	}
	
	public String getLogo() 
	{
		return logo;
	}

	public String getImg() 
	{
		return img;
	}
	
	public String getLink() 
	{
		return link;
	}
	
	public int getDuration() 
	{
		return duration;
	}
	
	/**
	 * Returns the starts field; the getter name drops the trailing s.
	 */
	public Date getStart() 
	{
		return starts;
	}
	
	public Date getExpires() 
	{
		return expires;
	}
}
