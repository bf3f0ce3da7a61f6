/*
 * Stand-in for the Facebook Android SDK 3.x class com.facebook.model.GraphObject (with
 * Factory.create): Graph API data as named properties, kept in an org.json.JSONObject.
 */
package com.facebook.model;

import org.json.JSONException;
import org.json.JSONObject;

public class GraphObject {
	public static final class Factory {
		public static GraphObject create() {
			return new GraphObject(new JSONObject());
		}
	}

	private final JSONObject json;

	public GraphObject(JSONObject json) {
		this.json = json;
	}

	public JSONObject getInnerJSONObject() {
		return json;
	}

	/**
	 * Null when the property is missing or JSON null.
	 */
	public Object getProperty(String propertyName) {
		Object value = json.opt(propertyName);
		return value == JSONObject.NULL ? null : value;
	}

	public void setProperty(String propertyName, Object propertyValue) {
		try {
			json.put(propertyName, propertyValue);
		} catch (JSONException e) {
			throw new IllegalArgumentException(e);
		}
	}

	@Override
	public String toString() {
		return json.toString();
	}
}
