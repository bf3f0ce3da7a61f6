/*
 * Stand-in for the Facebook Android SDK 3.x enum com.facebook.SessionState: the states a Session
 * reports to its status callbacks. No token cache is kept here, so CREATED_TOKEN_LOADED is never
 * reached; it exists because the app compares against it.
 */
package com.facebook;

public enum SessionState {
	CREATED,
	CREATED_TOKEN_LOADED,
	OPENED,
	OPENED_TOKEN_UPDATED,
	CLOSED
}
