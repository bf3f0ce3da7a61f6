/*
 * Holds one friend row. id and invited can change after creation, so the same object follows the
 * row from creation through invitation.
 */
package com.obbevia.celapp.utils.db.types;

/**
 * Row of the frnds table. The name comes from the contacts and is not stored.
 */
public class Friend {

	private int id;
	private String email;
	private boolean invited;
	private String name;

	public Friend(int id, String email, boolean invited) {
		this.id = id;
		this.email = email;
		this.invited = invited;
	}

	/**
	 * A new contact: not invited, and the id is set once the row is added.
	 */
	public Friend(String email) {
		// id keeps 0 and invited keeps false, the field defaults, until setId and setInvited run.
		this.email = email;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getEmail() {
		return email;
	}

	public boolean isInvited() {
		return invited;
	}

	public void setInvited(boolean invited) {
		this.invited = invited;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
