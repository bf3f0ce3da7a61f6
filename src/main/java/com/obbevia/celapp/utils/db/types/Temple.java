/*
 * Temple record filled through setters; setId parses its string with Integer.parseInt, so a
 * non-numeric or null id throws NumberFormatException, and id stays 0 until it is set.
 */
package com.obbevia.celapp.utils.db.types;

public class Temple {

	private int id;
	private String address;
	private String title;
	
	public void setId(String id) {
		this.id = Integer.parseInt(id);
	}
	
	public void setAddress(String address) {
		this.address = address;
	}
	
	public void setTitle(String t) {
		this.title = t;
	}
	
	public int getId() {
		return id;
	}
	
	public String getAddress() {
		return address;
	}
	
	public String getTitle() {
		return title;
	}
}
