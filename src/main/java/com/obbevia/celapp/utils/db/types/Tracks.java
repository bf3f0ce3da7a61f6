/*
 * Track record filled through setters that ties a title and link to an audio id and a TextAndImg
 * id. The three id setters parse their strings with Integer.parseInt, so non-numeric or null input
 * throws NumberFormatException, and the id fields stay 0 until set.
 */
package com.obbevia.celapp.utils.db.types;

public class Tracks {

	private int id;
	private String title;
	private int audioId;
	private int textAndImgId;
	private String link;

	public void setId(String id) {
		this.id = Integer.parseInt(id);
	}
	
	public void setTitle(String t) {
		this.title = t;
	}
	
	public void setAudioid(String id) {
		this.audioId = Integer.parseInt(id);
	}

	public void setTextandimgid(String id) {
		this.textAndImgId = Integer.parseInt(id);
	}
	
	public void setLink(String l) {
		this.link = l;
	}
	
	public int getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}

	public int getAudioid() {
		return audioId;
	}

	public int getTextandimgid() {
		return textAndImgId;
	}
	
	public String getLink() {
		return link;
	}
}
