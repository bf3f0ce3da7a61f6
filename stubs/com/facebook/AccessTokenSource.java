/*
 * Stand-in for the Facebook Android SDK 3.x enum com.facebook.AccessTokenSource: where a token came
 * from. The app only passes null, so no constant is needed.
 */
package com.facebook;

/**
 * The SDK's enum has constants; this stub has none.
 */
public enum AccessTokenSource {
}
