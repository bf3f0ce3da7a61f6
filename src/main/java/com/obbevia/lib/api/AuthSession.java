/*
 * Keeps a single process-wide login session of an access token and a User, saves and restores it
 * in a private SharedPreferences file, and logs in with a "login" API request. authenticate queues
 * that request on the given Api and runs it asynchronously: onAsyncSuccess builds and saves the
 * session off the UI thread, then onSyncSuccess reports the result. Api reads getInst to add the
 * access token to every call. create asserts that no session exists yet.
 */
package com.obbevia.lib.api;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.obbevia.lib.utils.Utils;

import org.json.JSONObject;

public class AuthSession {
	public interface AuthResponseListener {
		public void onSyncSuccess(AuthSession session);
		public void onSyncFailure(Exception e);
	}
	
	/**
	 * Name of the preferences file, which also holds the User keys, so removeSavedSession clears
	 * both.
	 */
	private static String KEY = "session-data";
	private static final String ACCESS_TOKEN = "access-token";

	private static AuthSession _inst = null;
	private String accessToken = null;
	private User user = null;

	public static AuthSession getInst() {
		return _inst;
	}
	
	/**
	 * Replaces any existing instance; the debug assert flags a second creation.
	 */
	public static void create(String accessToken, User user) {
		Utils.debugAssert(_inst == null);
		_inst = new AuthSession(accessToken, user);
	}
	
	private AuthSession(String accessToken, User user) {
		this.accessToken = accessToken;
		this.user = user;
	}
	
	public String getAccessToken() {
		return accessToken;
	}
	
	public User getUser() {
		return user;
	}
	
    /**
     * Writes the token and user fields in one editor, and commit stores them synchronously.
     */
    public void save(Context context) {
        SharedPreferences.Editor editor = context.getSharedPreferences(KEY, Context.MODE_PRIVATE).edit();
        editor.putString(ACCESS_TOKEN, getAccessToken());
        user.save(editor);
        editor.commit();
    }
    
    /**
     * A saved token decides whether a session exists; without one it returns null and leaves the
     * current instance as it is.
     */
    public static AuthSession restore(Context context) {
    	AuthSession session = null;
    	SharedPreferences savedSession = context.getSharedPreferences(KEY, Context.MODE_PRIVATE);
         
    	String accessToken = savedSession.getString(ACCESS_TOKEN, null);
        
        if (accessToken != null) {
        	User user = User.restore(savedSession);
        	AuthSession.create(accessToken, user);
        	session = AuthSession.getInst();
        }
        
        return session;    	
    }
    
    public static void removeSavedSession(Context context) {
        SharedPreferences.Editor editor = context.getSharedPreferences(KEY, Context.MODE_PRIVATE).edit();
        editor.clear();
        editor.commit();
    }
    
    /**
     * Any other requests already queued on this Api are sent in the same call.
     */
    public static void authenticate(Api api, final Context context, ProgressDialog wait, String extId, String src, String name, String email, String pic, String extAccessToken, final AuthResponseListener l) {
	    ApiRequest req = new ApiRequest("login");
	    req.addArg("ext_id", extId);
	    req.addArg("name", name);
	    req.addArg("email", email);
	    req.addArg("pic", pic);
	    req.addArg("src", src);
	    req.addArg("ext_access_token", extAccessToken);
	    req.addArg("platform", "AN");
	    api.addRequest(req);
		
		req.setResponseListener(new ApiResponseListener() {

			// Set when the answer could not be made into a saved session.
			private Exception error = null;

			@Override
			public void onSyncSuccess(ApiResponse response) {
				// error was set by onAsyncSuccess in the background step, which AsyncTask finishes
				// before this UI callback runs.
				if (l != null && error != null) {
					l.onSyncFailure(error);
				} else if (l != null) {
					l.onSyncSuccess(AuthSession.getInst());							
				}
			}

			@Override
			public void onSyncNetworkError(Exception e) {
				if (l != null) {
					l.onSyncFailure(e);
				}
			}

			@Override
			public void onSyncError(ApiResponse response) {
				if (l != null) {
					// The exception message is the server's error text.
					Exception e = new Exception(response.getError());
					l.onSyncFailure(e);
				}
			}

			@Override
			public void onAsyncSuccess(ApiResponse response) {
    		    // A missing data object gives null here, so the getInt below throws and is
    		    // recorded as the error.
    		    JSONObject obj = response.getObjData();
    
				try {
					int id = obj.getInt("id");
		            String name = obj.getString("name");
		            String email = obj.getString("email");
		            String pic = obj.getString("pic");
		            String accessToken = obj.getString("access_token");
		            User u = new User(id, name, email, pic);
		            // The session is created before it is saved, so if saving fails it still
		            // exists in memory while the caller is told of the failure.
		            AuthSession.create(accessToken, u);
					AuthSession session = AuthSession.getInst();
					session.save(context);
				} catch (Exception e) {
					Log.e("AuthSession", e.getMessage(), e);
					error = e;
				}
			}
		});		    
		
		// The login is always sent as a GET.
		api.getAsync(wait);
    }
}
