/*
 * Image reference built field by field through setters; the id setters parse strings, so
 * non-numeric or null input throws NumberFormatException.
 */
package com.obbevia.celapp.utils.db.types;

public class RandomImage {
	
	private int id;
	private int auxId;
	private String img;
	private String tag;
	
	/**
	 * Until this is called, id stays at 0.
	 */
	public void setId(String id) {
		this.id = Integer.parseInt(id);
	}
	
	public void setImg(String img) {
		this.img = img;
	}
	
	public void setTag(String tag) {
		this.tag = tag;
	}

	public void setAuxid(String id) {
		this.auxId = Integer.parseInt(id);
	}
	
	public int getId() {
		return id;
	}
	
	public String getImg() {
		return img;
	}
	
	public String getTag() {
		return tag;
	}
	
	public int getAuxid() {
		return auxId;
	}
}
