/*
 * The bottom tree level, adding a description and its chapter's id to the shared columns.
 */
package com.obbevia.celapp.utils.db.types;

/**
 * Row of the sections table; a leaf of the tree.
 */
public class Section extends BookPart {

	private String description;
	private int chapterId;

	public Section() {
		// With null children, getChildren returns null here, so callers must check before
		// iterating.
		super(null);
	}

	public void setDescription(String description) {
		this.description = description;
	}

	/**
	 * A null or non-numeric value throws NumberFormatException.
	 */
	public void setChapterid(String id) {
		this.chapterId = Integer.parseInt(id);
	}

	public String getDescription() {
		return description;
	}

	public int getChapterid() {
		return chapterId;
	}
}
