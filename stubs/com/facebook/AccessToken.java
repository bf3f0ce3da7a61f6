/*
 * Stand-in for the Facebook Android SDK 3.x class com.facebook.AccessToken: a Graph access token and
 * the permissions granted with it. Expiry is not checked here.
 */
package com.facebook;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public final class AccessToken {
	private final String token;
	private final List<String> permissions;

	AccessToken(String token, List<String> permissions) {
		this.token = token;
		this.permissions = permissions == null ? new ArrayList<String>() : new ArrayList<String>(permissions);
	}

	/**
	 * The expiration time, refresh time and source are dropped in this stub; the SDK's token keeps
	 * them.
	 */
	public static AccessToken createFromExistingAccessToken(String accessToken, Date expirationTime,
			Date lastRefreshTime, AccessTokenSource accessTokenSource, List<String> permissions) {
		return new AccessToken(accessToken, permissions);
	}

	String getToken() {
		return token;
	}

	List<String> getPermissions() {
		return permissions;
	}
}
