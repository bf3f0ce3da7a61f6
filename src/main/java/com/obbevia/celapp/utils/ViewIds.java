/*
 * Declares one shared integer constant, MORECATEGORY, with value 1.
 */
package com.obbevia.celapp.utils;

public class ViewIds {
	public static final int MORECATEGORY = 1;
}
