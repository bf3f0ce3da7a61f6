/*
 * Stand-in for the Facebook Android SDK 3.x class com.facebook.Session (with Builder, OpenRequest,
 * NewPermissionsRequest, StatusCallback): the user's login session that Requests are made with.
 * Sign-in is not rebuilt: openForRead opens at once for a local user with a generated token, and a
 * request for publish permissions grants them at once. As in the SDK, each state change is reported
 * to the status callbacks on the main thread.
 */
package com.facebook;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class Session {
	public interface StatusCallback {
		void call(Session session, SessionState state, Exception exception);
	}

	public static final class Builder {
		public Builder(Context context) {
		}

		/**
		 * Only sign-in uses the application id, and sign-in is not rebuilt here.
		 */
		public Builder setApplicationId(String applicationId) {
			return this;
		}

		public Session build() {
			return new Session();
		}
	}

	public static class OpenRequest {
		private List<String> permissions = null;

		public OpenRequest(Activity activity) {
		}

		public OpenRequest setPermissions(List<String> permissions) {
			this.permissions = permissions;
			return this;
		}

		/**
		 * Sign-in is not rebuilt here, so there is no behaviour to choose.
		 */
		public OpenRequest setLoginBehavior(SessionLoginBehavior loginBehavior) {
			return this;
		}
	}

	public static class NewPermissionsRequest {
		private final List<String> permissions;

		public NewPermissionsRequest(Activity activity, List<String> permissions) {
			this.permissions = permissions;
		}
	}

	private static Session activeSession = null;

	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	private final List<StatusCallback> callbacks = new ArrayList<StatusCallback>();
	private SessionState state = SessionState.CREATED;
	private static final String LOCAL_USER_TOKEN = "local-fb-user-token";

	private AccessToken token = null;

	public static Session getActiveSession() {
		return activeSession;
	}

	public static void setActiveSession(Session session) {
		// The SDK closes the previous active session when a different one is set, but here the old
		// session is only dropped and stays open.
		activeSession = session;
	}

	public void addCallback(StatusCallback callback) {
		synchronized (callbacks) {
			callbacks.add(callback);
		}
	}

	public SessionState getState() {
		return state;
	}

	public boolean isOpened() {
		return state == SessionState.OPENED || state == SessionState.OPENED_TOKEN_UPDATED;
	}

	public String getAccessToken() {
		return token == null ? null : token.getToken();
	}

	public List<String> getPermissions() {
		return token == null ? new ArrayList<String>() : token.getPermissions();
	}

	/**
	 * Opens at once for the local user, whose token the replacement server knows, with the asked permissions.
	 */
	public void openForRead(OpenRequest openRequest) {
		open(new AccessToken(LOCAL_USER_TOKEN, openRequest.permissions), null);
	}

	public void open(AccessToken accessToken, StatusCallback callback) {
		// Opens from any state, even an open or closed one, where the SDK throws
		// UnsupportedOperationException for a session already opened or closed.
		if (callback != null) {
			addCallback(callback);
		}
		token = accessToken;
		setState(SessionState.OPENED);
	}

	/**
	 * Grants the asked permissions at once, keeping the token string.
	 */
	public void requestNewPublishPermissions(NewPermissionsRequest newPermissionsRequest) {
		List<String> permissions = new ArrayList<String>(getPermissions());
		for (String p : newPermissionsRequest.permissions) {
			if (!permissions.contains(p)) {
				permissions.add(p);
			}
		}
		token = new AccessToken(getAccessToken(), permissions);
		setState(SessionState.OPENED_TOKEN_UPDATED);
	}

	public void close() {
		// Reports CLOSED from every state, even when already closed, where the SDK does nothing
		// for a closed session and fails a session never opened with CLOSED_LOGIN_FAILED.
		setState(SessionState.CLOSED);
	}

	/**
	 * No login activity is ever started here, so no result is ours to handle.
	 */
	public boolean onActivityResult(Activity currentActivity, int requestCode, int resultCode, Intent data) {
		return false;
	}

	private void setState(final SessionState newState) {
		state = newState;
		List<StatusCallback> toCall;
		synchronized (callbacks) {
			toCall = new ArrayList<StatusCallback>(callbacks);
		}
		for (final StatusCallback callback : toCall) {
			mainHandler.post(new Runnable() {
				public void run() {
					callback.call(Session.this, newState, null);
				}
			});
		}
	}
}
