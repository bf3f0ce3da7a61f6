/*
 * Stand-in for the Facebook Android SDK 3.0 class com.facebook.model.GraphUser: a Graph user
 * (the answer to /me), with its id, name and location.
 */
package com.facebook.model;

import org.json.JSONObject;

public class GraphUser extends GraphObject {
	public GraphUser(JSONObject json) {
		super(json);
	}

	public String getId() {
		return (String)getProperty("id");
	}

	public String getName() {
		return (String)getProperty("name");
	}

	/**
	 * Null when the user has no "location" object.
	 */
	public GraphLocation getLocation() {
		JSONObject location = getInnerJSONObject().optJSONObject("location");
		return location == null ? null : new GraphLocation(location);
	}
}
