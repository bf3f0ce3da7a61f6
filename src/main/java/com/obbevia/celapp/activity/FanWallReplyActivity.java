/*
 * Shows one wall post with its replies and lets the user add a reply through Facebook, Twitter or
 * the app's own server. onCreate picks the parent post from whichever intent id is set, fills the
 * header and like widget, then getEntryList loads existing replies into the adapter. When the user
 * submits text, the editor listener checks login, adds the reply to the list at once, posts it to
 * a network chosen from the login mode, and then records it on the server and in the local
 * database. Failed posts remove the optimistic row again. Subclasses adjust texts, tags and parent
 * lookup through the public getters.
 */
package com.obbevia.celapp.activity;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obbevia.celapp.adapter.FanWallAdapter;
import com.obbevia.celapp.utils.R;
import com.obbevia.celapp.utils.SocialPostHelper;
import com.obbevia.celapp.utils.cms.CMSConnector;
import com.obbevia.celapp.utils.cms.DefaultResponseListener;
import com.obbevia.celapp.utils.db.DBAccess;
import com.obbevia.celapp.utils.db.types.FBComment;
import com.obbevia.celapp.utils.db.types.FBReplyComment;
import com.obbevia.celapp.utils.db.types.FanWallReplyEntry;
import com.obbevia.celapp.utils.db.types.TwitterComment;
import com.obbevia.celapp.utils.db.types.WallEntry;
import com.obbevia.celapp.utils.fb.FacebookConnector;
import com.obbevia.celapp.utils.like.LikeWidgetHandler;
import com.obbevia.celapp.utils.like.Story;
import com.obbevia.celapp.utils.process.AsyncTaskHelper;
import com.obbevia.celapp.utils.process.NestedProcessResult;
import com.obbevia.celapp.utils.twitter.TwitterConnector;
import com.obbevia.celapp.view.LikeWidgetView;
import com.obbevia.lib.fb.FacebookResponseListener;
import com.obbevia.lib.fb.Me;
import com.obbevia.lib.utils.Utils;
import com.obbevia.lib.view.ImageWidgetView;
import com.facebook.Response;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

import twitter4j.Status;
import twitter4j.User;

/**
 * Each reply source is keyed by one of the three intent ids below; an absent id reads as -1.
 */
public class FanWallReplyActivity extends ListActivityWithFooter {
	
	public static final String FAN_WALL_ID_ARG = "fan_wall_id";
	public static final String FB_WALL_ID_ARG = "fb_wall_id";
	public static final String TWITTER_WALL_ID_ARG = "twitter_wall_id";
	
	private FanWallAdapter adapter = null;
	
	/**
	 * Set once in onCreate; the like handler, posting and the Twitter reply query all depend on
	 * it, so it must be non-null before getEntryList runs.
	 */
	private WallEntry parentWallEntry = null;
	private DBAccess dba = null;
	private LikeWidgetHandler parentEntryLikeHandler = null;
	private EditText inp = null;
	
	//Need
	/*
	 * getHelpImgId
	 * getFBPostMessage
	 * getTwitterPostMessage (optional)
	 * getFanWallEntryId
	 * getHashTag
	 * getFanWallTag
	 * hasLikeInMainEntry
	 * 
	 */
	
	@Override
	public int getHelpImgId() {
		return R.drawable.help_fanwall;
	}
	
	public String getFBPostMessage(String msg) {
		return "Replied \"" + msg +
				"\" to " + parentWallEntry.getUserName() +
				" (" + parentWallEntry.getProfilePageLink() +
				") on " + R.app_specific.CELEB_NAME +
				"'s mobile application ";
	}
	
	/**
	 * The celebrity handle is prefixed only when the replier is someone else. For example, a fan
	 * with uid "fan1" replying "hi" gets the handle, a space, "hi", the via text and the hashtag;
	 * the celebrity account itself gets no prefix.
	 */
	public String getTwitterPostMessage(String msg, String extUid, String hashTag) {
		String newMsg = "";
		
		if (!R.app_specific.CELEB_TWITTER_HANDLE.equals(extUid)) {
			newMsg = R.app_specific.CELEB_TWITTER_HANDLE + " ";
		}
		
		return newMsg +
				msg +
				" via @sampleapps " + hashTag;
	}
	
	public String getHashTag() {
		return "#FanWall";
	}
	
	public String getFanWallTag() {
		return "FW";
	}
	
	public boolean hasLikeInMainEntry() {
		return true;
	}
	
	/**
	 * Returns -1 when the intent has no fan wall id, which onCreate treats as "not a fan wall
	 * parent".
	 */
	public int getFanWallEntryId() {
		return getIntent().getIntExtra(FAN_WALL_ID_ARG, -1);
	}
	
	public WallEntry getParentEntry(int id) {
		return dba.findFanWallEntry(id);
	}
	
	/**
	 * Appends every item, then sorts the whole list by WallEntry's natural ordering, so entries
	 * already in the list are re-sorted too.
	 */
	private void copyToList(List<WallEntry> list, Iterator<? extends WallEntry> i) {
		while (i.hasNext()) {
			WallEntry e = i.next();
			list.add(e);
		}
		
		Collections.sort(list);
	}
	
	/**
	 * The ids travel in a State object set on the task. The first workload collects replies into
	 * newList; the second passes that list to the adapter, so the adapter must exist before this
	 * is called.
	 */
	private void getEntryList(final int fbWallEntryId, final int fanWallEntryId, final int twitterWallEntryId) {
		ProgressDialog wait = Utils.createDialog(this, "Loading...", ProgressDialog.STYLE_SPINNER);
		
		class State {
			public List<WallEntry> newList = new ArrayList<WallEntry>();
			public int fbWallEntryId = -1;
			public int fanWallEntryId = -1;
			public int twitterWallEntryId = -1;
		}
		
		State s = new State();
		s.fbWallEntryId = fbWallEntryId;
		s.fanWallEntryId = fanWallEntryId;
		s.twitterWallEntryId = twitterWallEntryId;
		
		AsyncTaskHelper<Void> task = new AsyncTaskHelper<Void>(new NestedProcessResult<Void, Void>(null) {

			@Override
			protected Void workload(Void res, Object state) throws Exception {
				State s = (State) state;
				
				// The Facebook id takes priority here, then Twitter, and otherwise the fan wall id
				// is queried under getFanWallTag().
				if (s.fbWallEntryId != -1) {
					Iterator<FBReplyComment> fbIter = FacebookConnector.getInst().getFBReplyCommentIterator(getApplicationContext(), s.fbWallEntryId);
					copyToList(s.newList, fbIter);
				}
				else if (s.twitterWallEntryId != -1) {
					// The Twitter query is keyed by the parent's tweet id, not by the local row id
					// passed in.
					TwitterComment t = (TwitterComment) parentWallEntry;
					Iterator<FanWallReplyEntry> iter = CMSConnector.getInst().getFanWallReplyEntryIterator(getApplicationContext(), t.getTwitterId(), "TW");
					copyToList(s.newList, iter);
				}
				else {
					Iterator<FanWallReplyEntry> iter = CMSConnector.getInst().getFanWallReplyEntryIterator(getApplicationContext(), "" + s.fanWallEntryId, getFanWallTag());
					copyToList(s.newList, iter);
				}
				
				return null;
			}
			
		}, new NestedProcessResult<Object, Object>(null) {

			@Override
			protected Object workload(Object res, Object state) throws Exception {
				State s = (State) state;
				adapter.addEntryList(s.newList);
				return null;
			}
			
		});
		
		task.setWaitDialog(wait);
		
		task.setState(s);
		task.execute((Void) null);
	}
	
	/**
	 * Replies under a Facebook comment always require a Facebook login, whatever the app-wide mode
	 * is. Returns false after showing a login prompt, with wording that depends on the mode.
	 */
	private boolean checkAuth() {
		Me me = FacebookConnector.getInst().getMe();
        boolean fbLoggedIn = (me != null);
        boolean twitterLoggedIn = TwitterConnector.getInst().isLoggedIn();
        R.LoginMode mode = R.app_specific.loginMode;

        if (parentWallEntry instanceof FBComment)
        	mode = R.LoginMode.FB_ONLY;
		
        if (!SocialPostHelper.checkAuth(mode, fbLoggedIn, twitterLoggedIn)) {            
            if (mode == R.LoginMode.FB_ONLY) {
            	showLoginMsg("To post this message to Facebook");
            }
            else {
            	showLoginMsg("To post this message");
            }
            
            return false;
        }
        
        return true;
	}
	
	private static List<String> pullLinks(String text) {
	    List<String> links = new ArrayList<String>();
	    String regex = "\\(?\\b(https?://|www[.])[-A-Za-z0-9+&@#/%?=~_()|!:,.;]*[-A-Za-z0-9+&@#/%=~_()|]";
	    Pattern p = Pattern.compile(regex);
	    Matcher m = p.matcher(text);
	    while(m.find()) {
	       String urlStr = m.group();
	       if (urlStr.startsWith("(") && urlStr.endsWith(")"))
	       {
	         urlStr = urlStr.substring(1, urlStr.length() - 1);
	       }
	       
	       links.add(urlStr);
	    }
	    
	    return links;
	}
	
	public static String replaceUrlsWithATag(String t) {
	  List<String> links = pullLinks(t);
	  if (links.size() == 0) return t;
	  
	  String newT = t;
	  
	  for (String l: links) {
	    // links are matched literally, not as regular expressions
	    newT = newT.replaceFirst(Pattern.quote(l), Matcher.quoteReplacement("<a href=\"" + (l.startsWith("www.") ? "http://" + l : l) + "\">" + l + "</a>"));
	  }
	  
	  return newT;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fan_wall_reply);
		boolean fromFb = false;
		boolean fromTwitter = false;
		
		dba = DBAccess.getInst(this);
		int fanWallEntryId = getFanWallEntryId();
		int fbWallEntryId = getIntent().getIntExtra(FB_WALL_ID_ARG, -1);
		int twitterWallEntryId = getIntent().getIntExtra(TWITTER_WALL_ID_ARG, -1);
		
		// The fan wall id wins over Twitter; if neither is set, the parent is looked up as a
		// Facebook comment even when that id is also -1.
		if (fanWallEntryId != -1) {
			parentWallEntry = getParentEntry(fanWallEntryId);
		}
		else if (twitterWallEntryId != -1) {
			fromTwitter = true;
			parentWallEntry = dba.getTwitterComment(twitterWallEntryId);
		}
		else {
			fromFb = true;
			parentWallEntry = dba.getFBComment(fbWallEntryId);
		}
		
		adapter = new FanWallAdapter(this, R.layout.fan_wall_row, null, true, null);
		
		TextView moreCategory = (TextView) findViewById(R.id.moreCategory);
        moreCategory.setText("Replies");
        
        setListAdapter(adapter);
        inp = (EditText) findViewById(R.id.fanwall_text);
        
        RelativeLayout footer = (RelativeLayout) findViewById(R.id.footer_layout);
        
        TextView userName = (TextView) findViewById(R.id.user_name);
        userName.setText(parentWallEntry.getUserName() + " ");
        
        TextView msg = (TextView) findViewById(R.id.user_comment);
        // URLs become anchors so that Html.fromHtml plus LinkMovementMethod make them tappable.
        String newMsg = replaceUrlsWithATag(parentWallEntry.getMsg());
        msg.setMovementMethod(LinkMovementMethod.getInstance());
        msg.setText(Html.fromHtml(newMsg));
        
        TextView since = (TextView) findViewById(R.id.user_comment_time);
        since.setText(parentWallEntry.createdSince());
        
        ImageWidgetView pic = (ImageWidgetView) findViewById(R.id.user_profile_pic);
        // A bad picture URL only logs an error, so the rest of the header still renders.
        try {
        	pic.setImgUrl(parentWallEntry.getPic());
        }
        catch (Exception ex) {
        	Utils.debugMsg(ex.getMessage(), Utils.MsgTypes.MSG_ERROR);
        }
        
        LikeWidgetView like = (LikeWidgetView) findViewById(R.id.like_main);
        // The handler below is still configured when the widget is hidden.
        if (!hasLikeInMainEntry())
        	like.setVisibility(View.GONE);
        parentEntryLikeHandler = like.getLikeHandler();
        parentEntryLikeHandler.setAct(this);
        parentEntryLikeHandler.setId(parentWallEntry.getId());
        // An entry the user already likes gets a disabled like button.
        if (parentWallEntry.getILike())
			Utils.disable(parentEntryLikeHandler.getLikeBtn());
        else
        	Utils.enable(parentEntryLikeHandler.getLikeBtn());
        parentEntryLikeHandler.updateLikes(parentWallEntry.getLikeCnt());
        
        if (fromFb) {
        	parentEntryLikeHandler.setMode(LikeWidgetHandler.Mode.FB);
        	FBComment fc = (FBComment) parentWallEntry;
        	parentEntryLikeHandler.setExtId(fc.getFbId());
        	parentEntryLikeHandler.setTbl("fb");
        }
        else if (fromTwitter) {
        	TwitterComment tc = (TwitterComment) parentWallEntry;
        	parentEntryLikeHandler.setMode(LikeWidgetHandler.Mode.TWITTER);
        	// For Twitter parents the like is keyed by the fan wall id, replacing the id set
        	// above.
        	parentEntryLikeHandler.setId(tc.getFwId());
        	parentEntryLikeHandler.setExtId(null);
        	parentEntryLikeHandler.setTbl("twitter_reply");
        	parentEntryLikeHandler.setStory(new Story('"' + parentWallEntry.getMsg() + '"',
        								FanWallAdapter.getCommentLink(parentWallEntry)));
        }
        else {
        	parentEntryLikeHandler.setId(parentWallEntry.getId());
        	parentEntryLikeHandler.setMode(LikeWidgetHandler.Mode.CMS);
        	parentEntryLikeHandler.setExtId(null);
        	parentEntryLikeHandler.setTbl("fanwall");
        	parentEntryLikeHandler.setStory(new Story('"' + parentWallEntry.getMsg() + '"',
					FanWallAdapter.getCommentLink(parentWallEntry)));
        }
        
        inp.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// The result is ignored here; the call only prompts for login as soon as the field
				// gains focus.
				checkAuth();
			}
        });
        
        // Runs after the adapter is attached and parentWallEntry is set, both of which the load
        // needs.
        getEntryList(fbWallEntryId, fanWallEntryId, twitterWallEntryId);
        
        inp.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			
        	// The state is the reply that failed. Its row is removed and the error message is
        	// shown.
        	private NestedProcessResult<Exception, Object> onError = new NestedProcessResult<Exception, Object>(null) {

				@Override
				protected Object workload(Exception res, Object state)
						throws Exception {
					FanWallReplyEntry e = (FanWallReplyEntry) state;
					Toast.makeText(getApplicationContext(), res.getMessage(), Toast.LENGTH_LONG).show();
					adapter.deleteEntry(e);
					return null;
				}
        		
        	};
        	
			// The reply is passed as state so the completion handler can give it the server's "id"
			// before storing it locally. Until then the entry keeps id -1.
			private void addToCMS(final FanWallReplyEntry e, final String extId, final String src, String extUid) throws Exception {
				CMSConnector.getInst().addToFanWallReply(extId, src, extUid, e.getUserName(), e.getMsg(), e.getPic(),
						e.getCreatedAt(), e.getMainPostExtId(), e.getMainPostSrc(), new DefaultResponseListener() {
							
					@Override
					public void onComplete(JSONObject obj, Object state) throws Exception {
						FanWallReplyEntry e = (FanWallReplyEntry) state;
						
						e.setId(obj.getInt("id"));
						dba.addFanWallReplyEntry(e);
					}
				}, e);
			}
			
			// Assumes a Facebook session exists. The author is filled in before the post so the
			// row shows it right away.
			private void postToFb(final FanWallReplyEntry e) {
				Me me = FacebookConnector.getInst().getMe();
				
				e.setUser(me.getId(), "FB", me.getName(), me.getPicture());
				
				adapter.notifyDataSetChanged();
				
				// On success the Facebook post id becomes the reply's external id on the server.
				String msg = getFBPostMessage(e.getMsg());
				SocialPostHelper.postToFb(FanWallReplyActivity.this, new Story(msg, null), e, new NestedProcessResult<String, Object>(null) {

					@Override
					protected Object workload(String res, Object state) throws Exception {
						String extId = res;
						FanWallReplyEntry e = (FanWallReplyEntry) state;
						String extUid = e.getExtUid();

						addToCMS(e, extId, "FB", extUid);
						
						return null;
					}
					
				}, onError);
			}
			
			// Assumes Twitter is logged in. The tweet's numeric id is stored as a decimal string.
			private void postToTwitter(final FanWallReplyEntry e) {
				String screenName = TwitterConnector.getInst().getScreenName();
				User usr = TwitterConnector.getInst().getUser();

				e.setUser(screenName, "TW", usr.getName(), usr.getProfileImageURL().toString()); 
				
				String msg = getTwitterPostMessage(e.getMsg(), e.getExtUid(), e.getTwitterHashTag());
				
				adapter.notifyDataSetChanged();
				SocialPostHelper.postToTwitter(msg, e, new NestedProcessResult<Object, Object>(null) {

					@Override
					protected Object workload(Object res, Object state) throws Exception {
						Status s = (Status) res;
						FanWallReplyEntry e = (FanWallReplyEntry) state;
						String extId = "" + s.getId();
						String extUid = e.getExtUid();
						
						addToCMS(e, extId, "TW", extUid);
						
						return null;
					}
					
				}, onError);
			}
			
			// FB_ONLY and TWITTER_ONLY post without checking login; the preference modes fall back
			// to the other network. For example, ALL_OK with fbLoggedIn false posts to Twitter.
			private void post(R.LoginMode mode, boolean fbLoggedIn, boolean twitterLoggedIn, final FanWallReplyEntry e) {
				switch (mode) {
					case FB_ONLY:
						postToFb(e);
						break;
					
					case TWITTER_ONLY:
						postToTwitter(e);
						break;
						
					case FB_PREF:
					case ALL_OK:
						if (fbLoggedIn) postToFb(e);
						else postToTwitter(e);
						break;
						
					case TWITTER_PREF:
						if (twitterLoggedIn) postToTwitter(e);
						else postToFb(e);
						break;
				}
			}

			// The reply is shown immediately with no Facebook id, zero likes and the current time.
			// It is saved to the database only in the success handler, once the Graph response's
			// "id" is set on it.
			private void replyToFBThread(String msg) {
				FBComment fc = (FBComment) parentWallEntry;
				Me me = FacebookConnector.getInst().getMe();

				final FBReplyComment reply = new FBReplyComment(parentWallEntry.getId(), null, msg, me.getId(),
																me.getName(), me.getPicture(), 0, false, new Date(), new Date());
				
				try {
					adapter.addEntry(reply);
					adapter.notifyDataSetChanged();
				}
				catch (Exception ex) {
					Log.e("FanWallReplyActivity", ex.getMessage(), ex);
				}
				
				FacebookConnector.getInst().replyToComment(FanWallReplyActivity.this, fc.getFbId(), msg,
						new FacebookResponseListener<FBReplyComment>(reply) {
					@Override
					public void successHandler(Response response, FBReplyComment reply) {
						Log.d("onComplete", response.toString());
						String extId = (String) response.getGraphObject().getProperty("id");
						
						reply.setFbId(extId);
						dba.addFBReplyComment(reply);
					}
				});
			}
			
			// In FB_ONLY mode a reply to a Facebook parent goes only to the Facebook thread.
			// Otherwise the main post's external id and source are taken from the parent's type.
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Returning false at the end leaves the action unconsumed, so the default editor
				// handling still runs.
				if (footer != null)
					footer.setVisibility(View.INVISIBLE);
                Me me = FacebookConnector.getInst().getMe();
                boolean fbLoggedIn = (me != null);
                boolean twitterLoggedIn = TwitterConnector.getInst().isLoggedIn();
                R.LoginMode mode = R.app_specific.loginMode;
                
                // The text is cleared only when login checks pass; otherwise it stays in the
                // field.
                if (checkAuth()) {
                	String msg = v.getText().toString();

                    if (mode == R.LoginMode.FB_ONLY && parentWallEntry instanceof FBComment) {
                    	replyToFBThread(msg);
                    }
                    else {
                        String mainPostExtId = "";
                        String mainPostSrc = "";
                        
                        if (parentWallEntry instanceof TwitterComment) {
                        	TwitterComment t = (TwitterComment) parentWallEntry;
                            
                        	mainPostExtId = t.getTwitterId();
                            mainPostSrc = "TW";
                        }
                        else if (parentWallEntry instanceof FBComment) {
                        	FBComment f = (FBComment) parentWallEntry;
                        	
                            mainPostExtId = f.getFbId();
                            mainPostSrc = "FB";
                        }
                        else {
                        	mainPostExtId = "" + parentWallEntry.getId();
                        	// Plain fan wall parents use their local id and this activity's tag,
                        	// e.g. "FW" here or "FS" in a subclass.
                        	mainPostSrc = getFanWallTag();
                        }
                        
                        boolean dontPostOnFb = false;
                        // With a Facebook parent and a Facebook login, the reply goes into the
                        // comment thread. Facebook is then dropped from the fan wall post: with
                        // Twitter also logged in and mode ALL_OK, post() receives fbLoggedIn false
                        // and tweets.
                        if (fbLoggedIn && mainPostSrc.equals("FB")) {
                        	replyToFBThread(msg);
                        	dontPostOnFb = true;
                        }
                        
                    	// Id -1 marks the entry as not yet stored; addToCMS replaces it with the
                    	// server id.
                    	final FanWallReplyEntry e = new FanWallReplyEntry(-1, v.getText().toString(), null, 
                    										null, 0, false, new Date(), null, null,
                    										new Date(), mainPostExtId, mainPostSrc);
                        
                        // A fan wall reply is created only when a Facebook post is still pending
                        // or Twitter is logged in. The network is then chosen by post() from the
                        // mode, with Facebook left out once the reply is in its thread.
                        if ((!dontPostOnFb && fbLoggedIn) || twitterLoggedIn) {
                        	e.setTwitterHashTag(getHashTag());
                        	try {
	                        	adapter.addEntry(e);
	                        	adapter.notifyDataSetChanged();
                        	}
                        	catch (Exception ex) {
                        		Log.e("FanWallReplyActivity", ex.getMessage(), ex);
                        	}

                        	post(mode, !dontPostOnFb && fbLoggedIn, twitterLoggedIn, e);
                        }
                    }
                    
                    v.setText("");
                }
                
                return false;
			}
        });
	}
}
