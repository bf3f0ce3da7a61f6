/*
 * A checked exception holding only a message; inside this package the name Error means it, not
 * java.lang.Error.
 */
package com.obbevia.celapp.utils;

public class Error extends Exception {

	public Error(String msg) {
		super(msg);
	}
	
}
