/*
 * A read-only holder for the logged-in user's profile. Every field is set once in the constructor
 * and there is no setter, so a changed profile needs a new object.
 */
package com.obbevia.lib.fb;

/**
 * The logged-in Facebook user.
 */
public class Me {
	private String id;
	private String name;
	private String email;
	private String picture;
	private String city;
	
	/**
	 * email and city may be null.
	 */
	public Me(String id, String name, String email, String picture, String city) {
		this.id = id;
		this.name = name;
		this.email = email;
		this.picture = picture;
		this.city = city;
	}
	
	public String getId() {
		return id;
	}
	
	public String getName() {
		return name;
	}
	
	public String getEmail() {
		return email;
	}
	
	public String getPicture() {
		return picture;
	}
}
