/*
 * Posts a message to Twitter or a story to Facebook and reports the outcome through
 * caller-supplied NestedProcessResult callbacks. Each callback gets the caller's own data object
 * back alongside the result. Both posting methods pack their inputs into a method-local State
 * object that travels with the asynchronous work, and the callbacks read from it. checkAuth is
 * independent and decides from the login mode whether the current logins are enough.
 */
package com.obbevia.celapp.utils;

import android.util.Log;

import com.obbevia.celapp.utils.fb.FacebookConnector;
import com.obbevia.celapp.utils.like.Story;
import com.obbevia.celapp.utils.process.AsyncTaskHelper;
import com.obbevia.celapp.utils.process.NestedProcessResult;
import com.obbevia.celapp.utils.twitter.TwitterConnector;
import com.obbevia.lib.fb.FacebookResponseListener;
import com.obbevia.lib.utils.Utils;
import com.facebook.Response;

import twitter4j.Status;

public class SocialPostHelper {

	public static void postToTwitter(String msg, Object data
			, NestedProcessResult<Object, Object> postAsyncProc
			, NestedProcessResult<Exception, Object> error) {
		try {
			// Bundles the inputs handed to the task through setState; workload casts its second
			// argument back to this type, so the two must stay in step.
			class State {
				public String msg;
				public Object data;
				@SuppressWarnings("unused")
				public Status status = null;
				public NestedProcessResult<Object, Object> postAsyncProc;
			}
			
			State s = new State();
			s.msg = msg;
			s.data = data;
			s.postAsyncProc = postAsyncProc;
			
			final NestedProcessResult<Object, Object> br = new NestedProcessResult<Object, Object>(null) {
				@Override
				protected Object workload(Object res, Object ps)
						throws Exception {
					State s = (State) ps;
					// The status returned by Twitter is handed to the callback together with the
					// caller's data; with a null callback the status is just dropped.
					s.status = TwitterConnector.getInst().getTwitter().updateStatus(s.msg);
					if(s.postAsyncProc != null) {
						s.postAsyncProc.process(s.status, s.data);
					}
					return null;			
				}			
			};
			// The error callback goes to the task; the catch below only logs failures raised while
			// building and starting it.
			AsyncTaskHelper<Object> task = new AsyncTaskHelper<Object>(br, null, error);
			task.setState(s);
			task.execute((Object) null);
		} catch (Exception ex) {
			Log.e("SocialPoster", ex.getMessage(), ex);
		}
	}

	public static void postToFb(final ActivityInterfaceWithFooter act, final Story story,
			Object data, NestedProcessResult<String, Object> postAsyncProc,
			NestedProcessResult<Exception, Object> error) {
		
		class State {
			public Object data;
			public NestedProcessResult<String, Object> postAsyncProc;
			public NestedProcessResult<Exception, Object> error;
		}
		State s = new State();
		s.data = data;
		s.postAsyncProc = postAsyncProc;
		s.error = error;
		
		FacebookConnector.getInst().postCommentOnWall(act, story,							
							new FacebookResponseListener<State>(s) {
							@Override
							public void successHandler(Response response,
									State s) {
								Log.e("onComplete", response.toString());
		
								try {
									// The Graph response's id property is taken as the new post's
									// id and passed on as a String; any failure here, including a
									// missing graph object, is only logged.
									String extId = (String)response.getGraphObject().getProperty("id");										
									if(s.postAsyncProc != null) {
										s.postAsyncProc.process(extId, s.data);
									}
									
								} catch (Exception e1) {
									Utils.debugMsg(e1.getMessage(), Utils.MsgTypes.MSG_ERROR);
								}
							}

							@Override
							public void errorHandler(Response response, State s) {
								try {
									if(s.error != null) {
										// Facebook's error message is wrapped in an Exception so
										// Facebook failures reach the same error callback type
										// that postToTwitter uses.
										s.error.process(new Exception(response.getError().getErrorMessage())
													  , s.data);
									}
								} catch(Exception ex) {
									Log.e(SocialPostHelper.class.getSimpleName()
											, ex.getMessage(), ex);
								}
							}
						} 								
				);
	}

	/**
	 * Returns false whenever neither service is logged in. FB_ONLY and TWITTER_ONLY need that
	 * specific login, while FB_PREF, TWITTER_PREF and ALL_OK accept either. Example: TWITTER_ONLY
	 * with only Facebook logged in gives false.
	 */
	public static boolean checkAuth(R.LoginMode loginMode, boolean fbLoggedIn, boolean twitLoggedIn) {
		boolean ret = false;

		if(fbLoggedIn || twitLoggedIn) {
			switch (loginMode) {
				case FB_ONLY:
					ret = fbLoggedIn;
					break;
	
				case TWITTER_ONLY:
					ret = twitLoggedIn;
					break;
	
				case FB_PREF:
				case TWITTER_PREF:
				case ALL_OK:
					if (fbLoggedIn || twitLoggedIn) {
						ret = true;
					} else {
						ret = false;
					}
					break;
				
				default:
					break;
			}
		}
		return ret;
	}

}
