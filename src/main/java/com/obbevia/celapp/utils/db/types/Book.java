/*
 * The top tree node. Its child list starts empty, not null, so it counts as a branch even before
 * addChild adds chapters, which it does in call order.
 */
package com.obbevia.celapp.utils.db.types;

import com.obbevia.celapp.view.TreeView;

import java.util.ArrayList;

/**
 * Row of the books table; its children are chapters.
 */
public class Book extends BookPart {

	public Book() {
		super(new ArrayList<TreeView.Item>());
	}

	public void addChild(TreeView.Item child) {
		getChildren().add(child);
	}
}
