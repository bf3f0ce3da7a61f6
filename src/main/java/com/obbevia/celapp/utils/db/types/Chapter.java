/*
 * The middle tree level. It stores its parent book's id, parsed from text like the other ids, and
 * collects sections through addChild.
 */
package com.obbevia.celapp.utils.db.types;

import com.obbevia.celapp.view.TreeView;

import java.util.ArrayList;

/**
 * Row of the chapters table; its children are sections.
 */
public class Chapter extends BookPart {

	/**
	 * 0 until setBookid succeeds.
	 */
	private int bookId;

	public Chapter() {
		super(new ArrayList<TreeView.Item>());
	}

	/**
	 * A null or non-numeric value throws NumberFormatException.
	 */
	public void setBookid(String id) {
		this.bookId = Integer.parseInt(id);
	}

	public int getBookid() {
		return bookId;
	}

	public void addChild(TreeView.Item child) {
		getChildren().add(child);
	}
}
