/*
 * Timeline entry with an id, description, tag and a list of images. Each image is a
 * TimelineImgData tied back to a timeline id and flagged when it is the logo. The logo is kept
 * separately and is null until setLogo is called.
 */
package com.obbevia.celapp.utils.db.types;

import java.util.List;

public class TimelineImg {

	private int id;
	private String description;
	private String tag;
	/**
	 * One image of a timeline; timelineId refers to the owning TimelineImg's id and isLogo flags
	 * the logo image.
	 */
	public static class TimelineImgData {
		private int img_id;
		private int timelineId;
		private String img;
		private boolean isLogo;
		
		public TimelineImgData(int id, int timelineId, String img, boolean isLogo) {
			this.img_id = id;
			this.timelineId = timelineId;
			this.img = img;
			this.isLogo = isLogo;
		}
		
		public int getImgId() {
			return img_id;
		}

		public int getTimelineId() {
			return timelineId;
		}
		
		public String getImg() {
			return img;
		}
		
		public boolean getIsLogo() {
			return this.isLogo;
		}
	}
	private List<TimelineImgData> imgs = null;
	private TimelineImgData logo;
	
	public TimelineImg(int id, String description, String tag, List<TimelineImgData> imgs) {
		this.id = id;
		this.description = description;
		this.tag = tag;
		this.imgs = imgs;
		// The constructor never picks the logo out of imgs, even when one of them has isLogo set.
		this.logo = null;
	}
	
	public void setLogo(TimelineImgData logo) {
		this.logo = logo;
	}
	
	public int getId() {
		return id;
	}
	
	public String getDescription() {
		return description;
	}
	
	public String getTag() {
		return tag;
	}
	
	public List<TimelineImgData> getImgs() {
		return imgs;
	}
	
	public TimelineImgData getLogo() {
		return logo;
	}
}
