/*
 * Gallery item for TextThumbnailGalleryView that starts empty and is filled through setters. The
 * Item methods expose the id, description, image, title and click url, while tag, auxiliary
 * description and link have their own getters.
 */
package com.obbevia.celapp.utils.db.types;

import com.obbevia.celapp.view.TextThumbnailGalleryView;

public class TextAndImg implements TextThumbnailGalleryView.Item {

	/**
	 * Stays -1 until setId is called.
	 */
	private int id = -1;
	private String description = null;
	private String img = null;
	private String tag = null;
	private String title = null;
	private String auxDesc = null;
	private String link = null;

	public TextAndImg() {
	}
	
	@Override
	public int getId() {
		return this.id;
	}

	@Override
	public String getDesc() {
		return description;
	}
	
	@Override
	public String getImg() {
		return img;
	}
	
	public String getTag() {
		return tag;
	}

	/**
	 * Returns the same value as getLink, so the click target is the stored link.
	 */
	@Override
	public String getOnClickUrl() {
		return link;
	}
	
	public String getLink() {
		return link;
	}

	@Override
	public String getTitle() 
	{
		return title;
	}

	public String getAuxdesc() {
		return this.auxDesc;
	}
	
	/**
	 * Parses with Integer.parseInt; a non-numeric or null id throws NumberFormatException and
	 * leaves id unchanged.
	 */
	public void setId(String id) {
		this.id = Integer.parseInt(id);
	}
	
	public void setDesc(String desc) {
		this.description = desc;
	}
	
	public void setImg(String img) {
		this.img = img;
	}
	
	public void setTag(String tag) {
		this.tag = tag;
	}
	
	public void setTitle(String title) 
	{
		this.title = title;
	}
	
	public void setAuxdesc(String desc) {
		this.auxDesc = desc;
	}
	
	public void setLink(String link) {
		this.link = link;
	}
}
