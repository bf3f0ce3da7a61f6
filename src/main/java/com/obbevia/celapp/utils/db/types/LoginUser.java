/*
 * Holds a logged-in account's internal id alongside its external user id and the source it came
 * from.
 */
package com.obbevia.celapp.utils.db.types;

public class LoginUser {

	private int id;
	private String extUid;
	private String src;

	public LoginUser(int id, String extUid, String src) {
		this.id = id;
		this.extUid = extUid;
		this.src = src;
	}

	public String getExtUid() {
		return extUid;
	}

	public String getSrc() {
		return src;
	}

	public int getId() {
		return id;
	}
}
