/*
 * Audio or video item with a path, title and list position, plus an optional description,
 * duration, screenshot, source, like data, playlist flag, YouTube like count, publish date and
 * tag. The full constructor sets the core fields; the short one sets only path, title and position
 * and leaves every other field at its default. Neither constructor sets the playlist flag, YouTube
 * like count, publish date or tag; these change only through their setters.
 */
package com.obbevia.celapp.utils.db.types;

import java.util.Date;

public class MusicOrVideo {

	private int id = -1;
	private String path;
	private String title;
	private String description = null;
	private String duration = null;
	private String screenShot = null;
	private int position;
	private String source = null;
	private int likeCnt = 0;
	private boolean iLike = false;
	private boolean isPlayList = false;
	private int youtubeLikeCnt = 0;
	private Date publishDate = null;
	private String tag = null;
	
	/**
	 * Leaves isPlayList, youtubeLikeCnt, publishDate and tag at their defaults.
	 */
	public MusicOrVideo(int id, String path, String title, String description, String duration,
			String screenShot, String source, 
			int likeCnt, boolean iLike, int position)
	{
		this.id = id;
		this.path = path;
		this.title = title;
		this.description = description;
		this.duration = duration;
		this.screenShot = screenShot;
		this.source = source;
		this.likeCnt = likeCnt;
		this.iLike = iLike;
		this.position = position;
	}
	
	/**
	 * Leaves id at -1, likeCnt at 0, iLike false and all optional text fields null.
	 */
	public MusicOrVideo(String path, String title, int position)
	{
		this.path = path;
		this.title = title;
		this.position = position;
	}
	
	public void setIsPlaylist(boolean v) {
		this.isPlayList = v;
	}
	
	public boolean getIsPlaylist() {
		return isPlayList;
	}
	
	public void setPosition(int p) {
		this.position = p;
	}
	
	public String getSource() {
		return source;
	}
	
	public String getPath() {
		return path;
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
	
	public String getScreenShot() {
		return screenShot;
	}
	
	public int getPosition() {
		return this.position;
	}

	public int getId() {
		return id;
	}

	public int getLikeCnt() {
		return likeCnt;
	}

	public void setILike(boolean v) {
		this.iLike = v;
	}

	public boolean getILike()
	{
		return iLike;
	}
	
	/**
	 * The title is the text produced whenever the object is converted to a string; a null title
	 * gives null.
	 */
	@Override
	public String toString() {
		return title;
	}

	public Date getPublishDate()
	{
		return publishDate;
	}

	public void setPublishDate(Date d) {
		this.publishDate = d;
	}
	
	public int getYoutubeLikeCnt() {
		return youtubeLikeCnt;
	}

	public void setYoutubeLikeCnt(int c) {
		youtubeLikeCnt = c;
	}
	
	public String getTag() {
		return tag;
	}
	
	public void setTag(String tag) {
		this.tag = tag;
	}
}
