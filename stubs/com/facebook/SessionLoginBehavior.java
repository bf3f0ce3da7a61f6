/*
 * Stand-in for the Facebook Android SDK 3.x enum com.facebook.SessionLoginBehavior: how a login is
 * attempted. Sign-in is not rebuilt here, so the choice changes nothing.
 */
package com.facebook;

public enum SessionLoginBehavior {
	SSO_WITH_FALLBACK
}
