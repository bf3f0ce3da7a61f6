/*
 * Keyed image resource that carries an id and a version number; all fields are fixed at
 * construction and read through getters.
 */
package com.obbevia.celapp.utils.db.types;

public class Resource {
	
	private int id;
	private int version;
	private String key;
	private String img;

	public Resource(int id, int ver, String key, String img) {
		this.id = id;
		this.version = ver;
		this.key = key;
		this.img = img;
	}
	
	public int getId() {
		return this.id;
	}
	
	public int getVersion() {
		return this.version;
	}
	
	public String getKey() {
		return this.key;
	}
	
	public String getImg() {
		return this.img;
	}

}
