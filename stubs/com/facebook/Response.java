/*
 * Stand-in for the Facebook Android SDK 3.x class com.facebook.Response: the outcome of a Request,
 * either the answer's graph object or an error.
 */
package com.facebook;

import com.facebook.model.GraphObject;

/**
 * Unlike the SDK's Response, this one holds no Request, connection, response code or isFromCache
 * flag, only the graph object and error.
 */
public class Response {
	private final GraphObject graphObject;
	private final FacebookRequestError error;

	Response(GraphObject graphObject, FacebookRequestError error) {
		this.graphObject = graphObject;
		this.error = error;
	}

	/**
	 * Null on error, or when the answer was JSON but not an object (e.g. a bare true).
	 */
	public GraphObject getGraphObject() {
		return graphObject;
	}

	public FacebookRequestError getError() {
		return error;
	}

	@Override
	public String toString() {
		return "{Response: graphObject: " + graphObject + ", error: "
			+ (error == null ? null : error.getErrorMessage()) + "}";
	}
}
