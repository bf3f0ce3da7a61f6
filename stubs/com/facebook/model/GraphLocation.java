/*
 * Stand-in for the Facebook Android SDK 3.0 class com.facebook.model.GraphLocation: a Graph
 * location, here only its city.
 */
package com.facebook.model;

import org.json.JSONObject;

public class GraphLocation extends GraphObject {
	public GraphLocation(JSONObject json) {
		super(json);
	}

	public String getCity() {
		return (String)getProperty("city");
	}
}
