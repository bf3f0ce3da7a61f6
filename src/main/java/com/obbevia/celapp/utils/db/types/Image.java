/*
 * Image record with a local path and a remote url, a description, like count, like flag and tag.
 * The local path and like flag can be changed after construction, and the HasFile view exposes
 * only the local path.
 */
package com.obbevia.celapp.utils.db.types;

public class Image implements HasFile {

	private int id = -1;
	private String localPath;
	private String url;
	private String description = null;
	private int likeCnt = 0;
	private boolean iLike = false;
	private String tag = null;
	
	public Image(int id, String localPath, String url, String desc, int likeCnt, boolean iLike, String tag) {
		this.id = id;
		this.localPath = localPath;
		this.url = url;
		this.description = desc;
		this.likeCnt = likeCnt;
		this.iLike = iLike;
		this.tag = tag;
	}
	
	public int getId() {
		return this.id;
	}

	public String getTag() {
		return this.tag;
	}
	
	public String getLocalPath() {
		return localPath;
	}

	public void setLocalPath(String p) {
		this.localPath = p;
	}

	public String getUrl() {
		return url;
	}
	
	public String getDescription() {
		return description;
	}
	
	public int getLikeCnt() {
		return likeCnt;
	}
	
	public void setILike(boolean v) {
		this.iLike = v;
	}
	
	public boolean getILike() {
		return iLike;
	}

	// part of HasFile
	@Override
	public String getFile() {
		// Returns whatever localPath holds at the time, not the url, so callers get null when no
		// local path was given.
		return getLocalPath();
	}

}
