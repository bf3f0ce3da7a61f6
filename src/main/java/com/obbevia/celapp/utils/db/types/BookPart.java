/*
 * Holds the id, title, image and tag shared by the three tree levels. Its setters take strings so
 * a row can be filled column by column. The constructor fixes the children list once, and
 * subclasses add to it through getChildren.
 */
package com.obbevia.celapp.utils.db.types;

import com.obbevia.celapp.view.TreeView;

import java.util.List;

/**
 * Columns shared by books, chapters and sections, set by reflection from strings, and the tree
 * node they form. A null children list makes a leaf.
 */
public abstract class BookPart implements TreeView.Item {

	private int id;
	private String title;
	private String img;
	private String tag;
	private List<TreeView.Item> children;

	protected BookPart(List<TreeView.Item> children) {
		this.children = children;
	}

	/**
	 * A null or non-numeric id throws NumberFormatException and leaves the previous id in place.
	 */
	public void setId(String id) {
		this.id = Integer.parseInt(id);
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setImg(String img) {
		this.img = img;
	}

	public void setTag(String tag) {
		this.tag = tag;
	}

	public int getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}

	public String getImg() {
		return img;
	}

	public String getTag() {
		return tag;
	}

	/**
	 * Returns the stored list itself, which Book and Chapter append to; it is null for Section.
	 */
	public List<TreeView.Item> getChildren() {
		return children;
	}
}
