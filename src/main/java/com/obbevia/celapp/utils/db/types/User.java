/*
 * Holds one user record: numeric id, display name, picture, external user id and source tag, all
 * set at construction, with only the id changeable later.
 */
package com.obbevia.celapp.utils.db.types;

public class User {
	private int id;
	private String uname;
	private String pic;
	private String extUid;
	private String source;
	
	public User(int id, String uname, String pic, String extUid, String source) {
		this.id = id;
		this.uname = uname;
		this.pic = pic;
		this.extUid = extUid;
		this.source = source;
	}
	public void setId(int id) {
		this.id = id;
	}
	public int getId() {
		return id;
	}
	public String getUname() {
		return uname;
	}
	public String getPic() {
		return pic;
	}
	public String getExtUid() {
		return extUid;
	}
	public String getSource() {
		return source;
	}
}
