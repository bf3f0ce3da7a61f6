/*
 * Stand-in for the Facebook Android SDK 3.x class com.facebook.FacebookRequestError: why a Graph call
 * failed, from the answer's "error":{"message":..} or from the connection failure.
 */
package com.facebook;

public final class FacebookRequestError {
	/**
	 * Keeps only the message; the SDK's class also carries error codes and the HTTP status.
	 */
	private final String errorMessage;

	FacebookRequestError(String errorMessage) {
		this.errorMessage = errorMessage;
	}

	public String getErrorMessage() {
		return errorMessage;
	}
}
