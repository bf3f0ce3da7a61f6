/*
 * Fan leaderboard row with a name, points, timestamp and picture. COMPARATOR orders fans by
 * points, highest first, and getDisplayTs renders the timestamp's month and year for display.
 */
package com.obbevia.celapp.utils.db.types;

import java.util.Calendar;
import java.util.Comparator;
import java.util.Date;

public class TopFan {

	private String name;
	private int points;
	private Date ts;
	private String pic;
	
	public static Comparator<TopFan> COMPARATOR = new Comparator<TopFan>() {
		@Override
		public int compare(TopFan t1, TopFan t2) {
			// Sorts in descending order: with t1 at 10 points and t2 at 30, it returns 30-10 = 20
			// > 0, so the 30-point fan comes first.
			return t2.getPoints()-t1.getPoints();
		}
	};
	
	public TopFan(String name, int points, Date ts, String pic)
	{
		this.name=  name;
		this.points = points;
		this.ts = ts;
		this.pic = pic;
	}
	
	public String getName()
	{
		return name;
	}
	
	public int getPoints()
	{
		return points;
	}

	public Date getTs()
	{
		return ts;
	}
	
	public String getPic()
	{
		return pic;
	}
	
	/**
	 * The month comes from ts; Calendar.MONTH counts from 0, so 0 maps to January and 11 maps to
	 * December.
	 */
	private String getMonth(Date dt) {
		
		String month = null;
		Calendar c = Calendar.getInstance();
		c.setTime(ts);
		int m = c.get(Calendar.MONTH);
		switch (m) {
			case 0:
				month = "January";
				break;

			case 1:
				month = "February";
				break;

			case 2:
				month = "March";
				break;

			case 3:
				month = "April";
				break;

			case 4:
				month = "May";
				break;

			case 5:
				month = "June";
				break;

			case 6:
				month = "July";
				break;

			case 7:
				month = "August";
				break;

			case 8:
				month = "September";
				break;

			case 9:
				month = "October";
				break;

			case 10:
				month = "November";
				break;

			case 11:
				month = "December";
				break;
		}

		return month;
	}
	
	/**
	 * Builds "Month of " + month name + ", " + year in the default time zone; for example, month
	 * index 2 gives "Month of March, " followed by the year. A null ts throws NullPointerException
	 * in setTime.
	 */
	public String getDisplayTs()
	{
		String r = "Month of ";
		r += getMonth(ts);
		Calendar c = Calendar.getInstance();
		c.setTime(ts);
		r += ", " + c.get(Calendar.YEAR);
		return r;
	}
}
