/*
 * One text item that belongs to a Funda through funda_id; its description becomes the message when
 * FundaMainEntry wraps it.
 */
package com.obbevia.celapp.utils.db.types;

public class FundaText {

	private int id;
	private int funda_id;
	private String desc;
	private String tag;
	
	public FundaText(int id, int funda_id, String desc, String tag)
	{
		this.id = id;
		this.funda_id = funda_id;
		this.desc = desc;
		this.tag = tag;
	}
	
	public int getId() {
		return id;
	}
	
	public int getFundaId() {
		return funda_id;
	}
	
	public String getDesc() {
		return desc;
	}
	
	public String getTag() {
		return tag;
	}
}
