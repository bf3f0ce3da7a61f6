/*
 * Holds one person's id, name, description, date of birth and photo, all set once in the
 * constructor and read back through getters; desc is stored as description.
 */
package com.obbevia.celapp.utils.db.types;

import java.util.Date;

public class People {

	private int id;
	private String name;
	private String description;
	private Date dob;
	private String photo;
	
	public People(int id, String name, String desc, Date dob, String photo)
	{
		this.id = id;
		this.name = name;
		this.description = desc;
		this.dob = dob;
		this.photo = photo;
	}
	
	public int getId() {
		return id;
	}
	
	public String getName() {
		return name;
	}
	
	public String getDescription() {
		return description;
	}
	
	public Date getDOB() {
		return dob;
	}
	
	public String getPhoto() {
		return photo;
	}
	
}
