/*
 * Points line with a description and a value; a description of exactly "total" marks it as the
 * total line through isTotal.
 */
package com.obbevia.celapp.utils.db.types;

public class Point {

	private String description = null;
	private int points = 0;
	private boolean isTotal = false;
	
	String fields[] = { 
			"description text", 
			"points integer",
			};
	
	public Point(String desc, int points)
	{
		this.description = desc;
		this.points = points;
		// The match is case-sensitive; a null desc throws NullPointerException here.
		if (desc.equals("total")) {
			isTotal = true;
		}
	}
	
	public String getDescription()
	{
		return description;
	}
	public int getPoints()
	{
		return points;
	}
	
	public boolean getIsTotal()
	{
		return isTotal;
	}
	
}
