/*
 * Wraps one app-wide Facebook session manager: create sets up the shared instance and the session
 * manager, and the session methods then delegate to FacebookSessionManager.getInst(), so create
 * must run first. Session setup, initialization or login (when a follow-up is given) hands
 * CMSConnector a task that registers the authenticated user. The posting methods check the
 * session, then request write permissions with a callback that builds a Graph API request from the
 * given data and runs it asynchronously, sending the answer to the caller's listener. It also
 * hands out database-backed iterators over page comments and their replies.
 */
package com.obbevia.celapp.utils.fb;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.obbevia.celapp.utils.ActivityInterfaceWithFooter;
import com.obbevia.celapp.utils.cms.CMSConnector;
import com.obbevia.celapp.utils.db.DBAccess;
import com.obbevia.celapp.utils.db.types.FBComment;
import com.obbevia.celapp.utils.db.types.FBReplyComment;
import com.obbevia.celapp.utils.like.Story;
import com.obbevia.celapp.utils.process.NestedProcessResult;
import com.obbevia.lib.fb.FacebookResponseListener;
import com.obbevia.lib.fb.FacebookSessionManager;
import com.obbevia.lib.fb.Me;
import com.obbevia.lib.utils.Utils;
import com.facebook.Request;
import com.facebook.Session;
import com.facebook.model.GraphObject;

import java.util.Iterator;
import java.util.List;

public class FacebookConnector {
	/**
	 * Shared instance; stays null until create runs, so getInst returns null before that.
	 */
	private static FacebookConnector _inst = null;
	private String appId = null;
	private Context context;
	
	public static void create(String appId, final Context context, final List<String> readPerms, final List<String> writePerms) 
	throws Exception {
		// create may run once only; a second call throws instead of replacing the instance.
		if (_inst != null) {
			throw new Exception("Trying to re-create FacebookConnector");
		}
			
		_inst = new FacebookConnector(context, appId);
		// The task passed here is run by the session manager; it registers the authenticated user
		// with the CMS, and any failure there is only logged.
		FacebookSessionManager.create(context, appId, readPerms, writePerms, new FacebookSessionManager.PendingTask() {
			public void task() {
				try {
					CMSConnector.getInst().setAuthUser(context, true, false, null);
				} catch (Exception e) { Log.e("FacebookConnector", e.getMessage(), e); }
			}
		});
	}
	
	public static FacebookConnector getInst() {
		return _inst;
	}
	
	private FacebookConnector(Context context, String appId) {
		this.appId = appId;
		this.context = context;
	}
	
	public void initialize(Activity act) {
		FacebookSessionManager.getInst().initialize(act, new FacebookSessionManager.PendingTask() {
			public void task() {
				try {
					CMSConnector.getInst().setAuthUser(context, true, false, null);
				} catch (Exception e) { Log.e("FacebookConnector", e.getMessage(), e); }
			}
		});
	}

	public void login(Activity activity, final NestedProcessResult<Object, Object> successSyncProc) {
		// With no activity no progress dialog is made and null is passed on.
		ProgressDialog wait = null;
		if (activity != null) {
			wait = Utils.createDialog(activity, "Loading Facebook identity...", 
				ProgressDialog.STYLE_SPINNER);
		}
		
		FacebookSessionManager.getInst().login(activity, wait, 
			new FacebookSessionManager.PendingTask() {
				public void task() {
					// CMS user registration after login happens only when a follow-up process is
					// supplied; with null the login task does nothing.
					if (successSyncProc != null) {
						try {
							CMSConnector.getInst().setAuthUser(context, true, false, successSyncProc);
						} catch (Exception ex) { Log.e("FacebookConnector", ex.getMessage(), ex); }
					}
				}
			});	
	}
	
	public boolean hasWritePermissions() {
		return FacebookSessionManager.getInst().hasWritePermissions();
	}
	
	public void getWritePermsIfNeeded(Activity activity, 
		final NestedProcessResult<Object, Object> syncProc) throws Exception {
		ProgressDialog wait = null;
		if (activity != null) {
			wait = Utils.createDialog(activity, "Loading Facebook identity...", 
				ProgressDialog.STYLE_SPINNER);
		}
		
		FacebookSessionManager.getInst().getWritePermsIfNeeded(activity, wait, 
			new FacebookSessionManager.PendingTask() {
				@Override
				public void task() {
					if (syncProc != null) {
						try {
							// The follow-up runs with null arguments; its exceptions are logged,
							// not propagated.
							syncProc.process(null,null);
						} catch (Exception e) { Log.e("FacebookConnector", e.getMessage(), e); }
					}
				}
			});	
	}
	
	public void logout()	{
		FacebookSessionManager.getInst().logout();
	}
	
	public void onActivityResult(Activity currentActivity, int requestCode, int resultCode, Intent data) {
		FacebookSessionManager.getInst().onActivityResult(currentActivity, requestCode, resultCode, data);
	}
	
	public Me getMe() {
		return FacebookSessionManager.getInst().getMe();
	}
	
	public String getAccessToken() {
		return FacebookSessionManager.getInst().getAccessToken();
	}
	
	/**
	 * Static, so it works without create having run; it only forwards the uid to the session
	 * manager.
	 */
	public static String getPicture(String uid) {
		return FacebookSessionManager.getPicture(uid);
	}
	
	public boolean isSessionValid() {
		return FacebookSessionManager.getInst().isSessionValid();
	}
	
	public void postCommentOnWall(final ActivityInterfaceWithFooter act, final Story story, 
			final FacebookResponseListener<? extends Object> listener) {
		// Without a valid session the user is asked to log in and nothing is posted.
		if (!isSessionValid()) {
			act.showLoginMsg("To post to facebook");
		} else {
			try {
				// The activity interface is cast to Activity, so act must be an Activity subclass
				// for this cast to pass.
				getWritePermsIfNeeded((Activity)act, new NestedProcessResult<Object, Object>(null) {

					@Override
					protected Object workload(Object res, Object state)
							throws Exception {
						Request req;
						
						Session session = Session.getActiveSession();
						
						// A story with a link goes to /me/links with the optional message; one
						// without becomes a plain status update of its message.
						if(story.getLink() != null)	{
							GraphObject args = GraphObject.Factory.create();
							if (story.getMsg() != null) 
								args.setProperty("message", story.getMsg());
							
							args.setProperty("link", story.getLink());
							req = Request.newPostRequest(
								    session,
								    "/me/links",
								    args, listener);
						} else {
							req = Request.newStatusUpdateRequest(session, story.getMsg(), listener);
						}
						
						req.executeAsync();
						
						return null;
					}

				});
			} catch (Exception e) { Log.e("FacebookConnector", e.getMessage(), e); }
		}
	}

	/**
	 * Posts msg as a reply to the comment whose Graph id is parentCommentId, e.g. id 123_456 posts
	 * to /123_456/comments.
	 */
	public void replyToComment(final ActivityInterfaceWithFooter act, 
			final String parentCommentId, final String msg,
			FacebookResponseListener<? extends Object> listener) {
		if (!isSessionValid()) {
			act.showLoginMsg("To post to facebook");
		} else {
			try {
				getWritePermsIfNeeded((Activity)act, new NestedProcessResult<Object, Object>(null) {

					@Override
					protected Object workload(Object res, Object state)
							throws Exception {						
						GraphObject arg = GraphObject.Factory.create();
						arg.setProperty("message", msg);
						
						Session session = Session.getActiveSession();
						Request req = Request.newPostRequest(session, "/" + parentCommentId + "/comments", 
							arg, listener);
						
						req.executeAsync();
						
						return null;
					}

				});
			} catch (Exception e) { Log.e("FacebookConnector", e.getMessage(), e); }
		}
	}
	
	public void postAsyncRequest(ActivityInterfaceWithFooter act, String graphPath, 
			final Bundle b,
			final FacebookResponseListener<? extends Object> listener) {
		if (!isSessionValid()) {
			// Unlike the other posting methods, act may be null here and the login prompt is then
			// skipped; the cast below passes null on, so no progress dialog is shown.
			if (act != null) {
				act.showLoginMsg("To post to facebook");
			}
		} else {
			try {
				getWritePermsIfNeeded((Activity)act, new NestedProcessResult<Object, Object>(null) {

					@Override
					protected Object workload(Object res, Object state)
							throws Exception {						
						GraphObject arg = GraphObject.Factory.create();
						// Copies every bundle entry into the Graph request body unchanged, keyed
						// as in the bundle.
						for (String k : b.keySet()) {
							arg.setProperty(k, b.get(k));
						}
						
						Session session = Session.getActiveSession();
						Request req = Request.newPostRequest(session, graphPath, arg, listener);
						
						req.executeAsync();
						
						return null;
					}

				});
			} catch (Exception e) { Log.e("FacebookConnector", e.getMessage(), e); }
		}
	}
	
	/**
	 * Each call builds a new iterator over the database returned by DBAccess.getInst for c.
	 */
	public Iterator<FBComment> getFBCommentIterator(Context c) {
		return new PageCommentIterator(DBAccess.getInst(c));
	}
	
	public Iterator<FBReplyComment> getFBReplyCommentIterator(Context c, int mainCommentId) {
		return new PageReplyCommentIterator(DBAccess.getInst(c), mainCommentId);
	}
}
