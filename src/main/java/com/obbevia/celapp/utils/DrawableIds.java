/*
 * Declares an empty class with no fields or methods.
 */
package com.obbevia.celapp.utils;

public class DrawableIds {
	
}
