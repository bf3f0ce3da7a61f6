/*
 * Lets callers ask any implementing object for a file path; Image returns its local path.
 */
package com.obbevia.celapp.utils.db.types;

public interface HasFile {

	public String getFile();
}
