/*
 * Groups a post id and date with its list of FundaText entries; the list reference is stored and
 * returned as given, so the caller's later changes to it show through.
 */
package com.obbevia.celapp.utils.db.types;

import java.util.Date;
import java.util.List;

public class Funda {

	private int id;
	private Date postedOn;
	private List<FundaText> texts;

	public Funda(int id, Date postedOn, List<FundaText> texts)
	{
		this.id = id;
		this.postedOn = postedOn;
		this.texts = texts;
	}
	
	public int getId() {
		return id;
	}
	
	public Date getPostedOn() {
		return postedOn;
	}
	
	public List<FundaText> getTexts() {
		return texts;
	}
}
