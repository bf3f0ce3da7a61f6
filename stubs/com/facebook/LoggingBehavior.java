/*
 * Stand-in for the Facebook Android SDK 3.x enum com.facebook.LoggingBehavior: what the SDK logs.
 * REQUESTS makes each Request log its Graph call and answer.
 */
package com.facebook;

public enum LoggingBehavior {
	/**
	 * The SDK's enum has more behaviors than REQUESTS.
	 */
	REQUESTS
}
