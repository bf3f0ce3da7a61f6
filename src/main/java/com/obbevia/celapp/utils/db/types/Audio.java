/*
 * Carries one audio entry between the database and the UI. Every field is fixed by the constructor
 * except localPath, which setLocalPath fills once the file is on the device. duration is kept as
 * the text it was given and sizeInKb as whole KB, with no parsing or checks here.
 */
package com.obbevia.celapp.utils.db.types;

/**
 * Row of the audio table. The local path stays null until the file is downloaded.
 */
public class Audio {

	private int id;
	private String url;
	private String title;
	private String description;
	private String duration;
	private int likeCnt;
	private boolean iLike;
	private String localPath;
	private int sizeInKb;
	private String tag;

	public Audio(int id, String url, String title, String description, String duration,
			int likeCnt, boolean iLike, String localPath, int sizeInKb, String tag) {
		this.id = id;
		this.url = url;
		this.title = title;
		this.description = description;
		this.duration = duration;
		this.likeCnt = likeCnt;
		this.iLike = iLike;
		this.localPath = localPath;
		this.sizeInKb = sizeInKb;
		this.tag = tag;
	}

	/**
	 * The only mutator, so the same object can be updated in place after a download.
	 */
	public void setLocalPath(String path) {
		this.localPath = path;
	}

	public int getId() {
		return id;
	}

	public String getUrl() {
		return url;
	}

	public String getTitle() {
		return title;
	}

	public String getDescription() {
		return description;
	}

	public String getDuration() {
		return duration;
	}

	public int getLikeCnt() {
		return likeCnt;
	}

	public boolean getILike() {
		return iLike;
	}

	public String getLocalPath() {
		return localPath;
	}

	public int getSizeInKb() {
		return sizeInKb;
	}

	public String getTag() {
		return tag;
	}
}
