/*
 * Keeps one process-wide Twitter session: a client set up with the app's consumer key for user
 * log-in, and an optional read-only client built from credentials in R.app_specific. Log-in is two
 * steps. initiateLogIn gets a request token and opens WebActivity at the authorization URL. The
 * activity result must then go to handleAuthResult, which trades that same token and the returned
 * verifier for an access token and saves it in SharedPreferences. On later starts, checkSavedLogin
 * restores the token and the serialized user profile, and logOut clears them. fetchAsyncScreenName
 * loads the screen name and profile on a background task and writes the profile file.
 */
package com.obbevia.celapp.utils.twitter;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;
import android.widget.Toast;

import com.obbevia.celapp.activity.WebActivity;
import com.obbevia.celapp.utils.PageIterator;
import com.obbevia.celapp.utils.R;
import com.obbevia.celapp.utils.db.DBAccess;
import com.obbevia.celapp.utils.db.types.TwitterComment;
import com.obbevia.celapp.utils.process.AsyncTaskHelper;
import com.obbevia.celapp.utils.process.NestedProcessResult;
import com.obbevia.lib.utils.Utils;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import twitter4j.Twitter;
import twitter4j.TwitterFactory;
import twitter4j.User;
import twitter4j.auth.AccessToken;
import twitter4j.auth.RequestToken;

public class TwitterConnector {

	/**
	 * Created lazily by getInst and then shared by every caller.
	 */
	private static TwitterConnector _inst = null;
	public static final String CALLBACK_URL = "callback://tweeter_sample_app";
	public final static String OAUTH_VERIFIER = "oauth_verifier";
	
	/**
	 * Name of the preferences file; TOKEN and TOKEN_SECRET are the keys inside it.
	 */
	private static final String KEY = "twitter-session";
	private static final String TOKEN = "token";
	private static final String TOKEN_SECRET = "token_secret";
	private static final String REQ_TOKEN_URL = "http://twitter.com/oauth/request_token";
	private static final String AUTHORIZE_URL = "http://twitter.com/oauth/authorize";
	private static final String ACCESS_TOKEN_URL = "http://twitter.com/oauth/access_token";
	/**
	 * File name, inside the content resource directory, of the Java-serialized twitter4j User.
	 */
	private static final String USER_FILE=".tw_user.data";
	

	/**
	 * Being non-null is what isLoggedIn tests, and so what decides whether getAuthenticatedTwitter
	 * returns a client.
	 */
	private AccessToken accessToken = null;
	private Twitter twitter = null;
	private Twitter readOnlyTwitter = null;
	/**
	 * Kept from initiateLogIn until handleAuthResult, because the verifier can only be exchanged
	 * together with this same request token.
	 */
	private RequestToken reqToken = null;
	private String screenName = null;
	private User user = null;

	private TwitterConnector()
	{
		init();
	}

	public static TwitterConnector getInst()
	{
		if( _inst == null )
		{
			_inst = new TwitterConnector();
		}
		return _inst;
	}

	/**
	 * Replaces the client with a fresh one that has only the consumer key. It runs on
	 * construction, on log-out and on a cancelled or incomplete authorization, which drops any
	 * access token the old client held.
	 */
	private void init()
	{
		twitter = new TwitterFactory().getInstance();
		twitter.setOAuthConsumer(R.app_specific.TWITTER_KEY, R.app_specific.TWITTER_SECRET);
	}

	
	/**
	 * Does nothing when the read-only consumer key is null, leaving any existing read-only client
	 * in place.
	 */
	public void setROTwitter()
	{
		if( R.app_specific.TWITTER_MY_RO_CONSUMER_KEY != null )
		{
			readOnlyTwitter = new TwitterFactory().getInstance();
			readOnlyTwitter.setOAuthConsumer(R.app_specific.TWITTER_MY_RO_CONSUMER_KEY, R.app_specific.TWITTER_MY_RO_CONSUMER_SECRET);
			readOnlyTwitter.setOAuthAccessToken(new AccessToken(R.app_specific.TWITTER_MY_RO_USER_TOKEN, R.app_specific.TWITTER_MY_RO_USER_SECRET));
		}
	}

	public Twitter getRoTwitter()
	{
		return readOnlyTwitter;
	}
	
	/**
	 * Requires accessToken to be set; it returns whether the synchronous commit succeeded.
	 */
	private boolean saveAccessToken(Context context)
	{
		SharedPreferences.Editor editor = context.getSharedPreferences(KEY, Context.MODE_PRIVATE).edit();
		editor.putString(TOKEN, accessToken.getToken());
		editor.putString(TOKEN_SECRET, accessToken.getTokenSecret());
		return editor.commit();
	}

	private boolean restoreAccessToken(Context context)
	{
		boolean result = false;
		SharedPreferences pref = context.getSharedPreferences(KEY, Context.MODE_PRIVATE);
		String token = pref.getString(TOKEN, null);
		String tokenSecret = pref.getString(TOKEN_SECRET, null);
		// Only a complete pair counts as a saved session; with either value missing, accessToken
		// is left as it was.
		if( token != null && tokenSecret != null )
		{
			accessToken = new AccessToken(token, tokenSecret);
			result = true;
		}
		return result;
	}
	
	private User restoreUser(Context context) throws Exception
	{
		// Returns null without touching the file unless an access token is loaded. Otherwise a
		// missing file makes FileInputStream throw.
		if( !isLoggedIn() )
		{
			return null;
		}
		else
		{
			String file = Utils.getResourceDir(R.app_specific.CONTENT_DIR, Utils.ResourceType.RESOURCE) + "/" + USER_FILE;
			FileInputStream fileIn = new FileInputStream(file);
			ObjectInputStream in = new ObjectInputStream(fileIn);
			
			user = (User) in.readObject();
			in.close();
			fileIn.close();
			
			screenName = user.getScreenName();	
		}
		return user;
	}
	
	private void saveUser(Context context) throws Exception
	{
		String file = Utils.getResourceDir(R.app_specific.CONTENT_DIR, Utils.ResourceType.RESOURCE) + "/" + USER_FILE;
		FileOutputStream fileOut = new FileOutputStream(file);
		ObjectOutputStream out = new ObjectOutputStream(fileOut);
		out.writeObject(user);
		out.close();
		fileOut.close();
	}
	
	public boolean checkSavedLogin(Context context) throws Exception
	{
		boolean result = false;
		if( !restoreAccessToken(context) )
		{
			result = false;
		}
		else
		{
			// The token is put on the client before the profile is read, so the session is usable
			// even if restoreUser then throws.
			twitter.setOAuthAccessToken(accessToken);
			restoreUser(context);
			result = true;
		}
		return result;
	}

	public boolean isLoggedIn()
	{
		return accessToken != null;
	}

	/**
	 * Clears the stored tokens and the in-memory session, and gives the client a fresh start so a
	 * later log-in can ask for a request token again.
	 */
	public boolean logOut(Context context)
	{
		SharedPreferences.Editor editor = context.getSharedPreferences(KEY, Context.MODE_PRIVATE).edit();
		editor.clear();
		init();
		accessToken = null;
		screenName = null;
		user = null;
		return editor.commit();
	}

	
	
	/**
	 * Does nothing when already logged in. Otherwise WebActivity is started with request code 0,
	 * and its result must be passed to handleAuthResult.
	 */
	public void initiateLogIn(Activity act) throws Exception
	{
		if( !isLoggedIn() )
		{
			reqToken = twitter.getOAuthRequestToken(CALLBACK_URL);
			String authUrl = reqToken.getAuthenticationURL();
			Toast.makeText(act, "Please authorize this app!", Toast.LENGTH_LONG).show();
			Intent i = new Intent(act, WebActivity.class);
			i.putExtra("url", authUrl);
			i.putExtra("callback", "twitter");
			act.startActivityForResult(i,0);
		}
	}
	
	/**
	 * Null data means the user cancelled, so the client is reset and false is returned. A missing
	 * request token or verifier also resets the client and returns false. An exchange failure is
	 * logged and returns false, and the client is left unchanged.
	 */
	public boolean handleAuthResult(Activity act, Intent data, int resultCode)
	{
		boolean result = false;
		if( data == null )
		{
			//  Cancel activity
			init();
		}
		else
		{
			String verifier = data.getStringExtra(OAUTH_VERIFIER);
			try
			{
				if( reqToken != null && verifier != null )
				{
					accessToken = twitter.getOAuthAccessToken(reqToken, verifier);
					saveAccessToken(act);
					twitter.setOAuthAccessToken(accessToken);
					result = true;
				}
				else
				{
					init();
					return result;
				}
			}
			catch(Exception e)
			{
				Log.e("TwitterConnector", e.getMessage(), e);
				result = false;
			}
		}
		return result;
	}
	
	public Twitter getAuthenticatedTwitter()
	{
		return !isLoggedIn() ? null : twitter;
	}
	
	public String getScreenName()
	{
		return screenName;
	}
	
	public User getUser()
	{
		return user;
	}
	
	/**
	 * When a screen name and user are cached, proc receives them at once. In every case a
	 * background task then fetches the screen name and profile, saves the profile file and hands
	 * the name to proc, so proc can run twice.
	 */
	public void fetchAsyncScreenName(NestedProcessResult<String, Void> proc, Activity act) throws Exception
	{
		
		if( screenName != null && user != null)
		{
			proc.process(screenName,null);
		}
		else
		{
			screenName = null;
		}
		
		ProgressDialog wait = null;
		if( act != null )
		{
			wait = Utils.createDialog(act, "Loading...",ProgressDialog.STYLE_SPINNER);
		}
		
		// Carries the context and callback through the task's state object, which both workloads
		// receive as their state argument.
		class State 
		{
			Context context;
			NestedProcessResult<String, Void> proc;
		}
		
		final State holder = new State();
		holder.proc = proc;
		holder.context = act;
		@SuppressWarnings("unchecked")
		NestedProcessResult<Void, String> loader  = 
				new NestedProcessResult<Void, String>(null){
					@Override
					protected String workload(Void res, Object state)
							throws Exception {
						screenName = twitter.getScreenName();
						user = twitter.showUser(screenName);
						State s = (State)state;
						saveUser(s.context);
						return screenName;
					}};
			// Runs after the loader and receives its result, the screen name, which it passes on
			// to the caller's proc.
			NestedProcessResult<?, ?> finisher = 
					new NestedProcessResult<Object, Object>(null){
						@Override
						protected Object workload(Object res, Object state)
								throws Exception {
							State s = (State)state;
							return s.proc.process((String)res, state);
						}};
			@SuppressWarnings({ "unchecked", "rawtypes" })
			AsyncTaskHelper<Void> task = new AsyncTaskHelper(loader, finisher);
			task.setWaitDialog(wait);
			task.setState(holder);
			task.execute((Void) null);
	}
	
	/**
	 * Each call returns a new iterator, so the one-page-per-iterator limit starts over.
	 */
	public PageIterator<TwitterComment> getTwitterCommentIterator(Context context)
	{
		return new TwitterCommentIterator(DBAccess.getInst(context), context);
	}

	public Twitter getTwitter() {
		return twitter;
	}
	
	
}
