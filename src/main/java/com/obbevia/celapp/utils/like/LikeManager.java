package com.obbevia.celapp.utils.like;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.obbevia.celapp.utils.ActivityInterfaceWithFooter;
import com.obbevia.celapp.utils.R;
import com.obbevia.celapp.utils.SocialPostHelper;
import com.obbevia.celapp.utils.cms.CMSConnector;
import com.obbevia.celapp.utils.cms.DefaultResponseListener;
import com.obbevia.celapp.utils.db.DBAccess;
import com.obbevia.celapp.utils.db.types.FanWallEntry;
import com.obbevia.celapp.utils.db.types.TwitterComment;
import com.obbevia.celapp.utils.fb.FacebookConnector;
import com.obbevia.celapp.utils.process.NestedProcessResult;
import com.obbevia.celapp.utils.twitter.TwitterConnector;
import com.obbevia.lib.fb.FacebookResponseListener;
import com.obbevia.lib.fb.Me;
import com.obbevia.lib.utils.Utils;
import com.facebook.Response;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Help with liking SOMETHING. 2 ways you can like. a) liking on cms i.e.
 * us. b) sharing on FB or twitter, depending on the login mode, and then
 * liking on cms. The constructors for this class deal with (b) and static
 * methods with (a)
 */
public class LikeManager {
    /**
     * Fields required for (b)
     */
    private Context context = null;

    private View like = null;

    private TextView likeCnt = null;

    /**
     * One of the key constants below. likeOnDb throws for any other value.
     */
    private String tbl = null;

    private int id;

    private Story story;

    
    /**
     * Keys sent to the CMS as "obj" and mapped to local cache tables in likeOnDb.
     */
    public static final String TWITTER_COMMENT = "twitter_reply";

    public static final String FB_COMMENT = "fb";

    public static final String IMG = "img";

    public static final String VIDEO = "video";
    
    public static final String FAN_WALL = "fanwall";
    
    public static final String FB_REPLY_COMMENT = "fb_reply";
    
    public static final String FAN_WALL_REPLY = "ext_fanwall_reply";
    
    public static final String NEWS = "news";
    

    /**
     * Used for b) sharing and then liking
     * 
     * @param act
     * @param context
     * @param likeCnt
     * @param like
     * @param tbl
     * @param id
     * @param story
     */
    public LikeManager(ActivityInterfaceWithFooter act, Context context,
            TextView likeCnt, View like, String tbl, int id, Story story) {
        this.act = act;
        this.context = context;
        this.likeCnt = likeCnt;
        this.like = like;
        this.tbl = tbl;
        this.id = id;
        this.story = story;
    }

    public ActivityInterfaceWithFooter getAct() {
        return act;
    }

    public Context getContext() {
        return context;
    }

    public TextView getLikeCnt() {
        return likeCnt;
    }

    public View getLike() {
        return like;
    }

    public String getTbl() {
        return tbl;
    }

    public int getId() {
        return id;
    }

    public Story getStory() {
        return story;
    }

    /**
     * Fields required for us i.e. celapp [a)]. Liking on us is done from a
     * static method, so a State object is passed around the async callbacks
     */
    static class State {

        public TextView likeCnt = null;

        public int likes;

        public int id;

        public String obj;

        public Context context;

        public View like;

        public String origReqTbl = null;

        public State(int id, String obj, Context context, TextView likeCnt,
                View like) {
            this.id = id;
            this.obj = obj;
            this.context = context;
            this.likeCnt = likeCnt;
            this.like = like;
        }

    }

    private ActivityInterfaceWithFooter act = null;

    /**
     * Just update the local database with this operation
     * 
     * @param id
     * @param tbl
     * @param likes
     * @param context
     * @throws Exception
     */
    public static void likeOnDb(int id, String tbl, int likes, Context context)
            throws Exception {
        // Maps the key to a local table name. A null tbl throws NullPointerException at the first
        // equals, and an unknown key throws before the database is touched.
        String dbTbl = null;
        DBAccess dba = DBAccess.getInst(context);
        if (tbl.equals(IMG)) {
            dbTbl = "imgs";
        } else if (tbl.equals(VIDEO)) {
            dbTbl = "videos";
        } else if (tbl.equals(FAN_WALL)){
        	dbTbl = "fan_wall";
        } else if (tbl.equals(FAN_WALL_REPLY)) {
        	dbTbl = "fan_wall_reply";
        }else if (tbl.equals(NEWS)) {
        	dbTbl = "news";
        }else if (tbl.equals(FB_COMMENT)) {
        	dbTbl = "fb_comment_cache";
        }else if (tbl.equals(FB_REPLY_COMMENT)) {
        	dbTbl = "fb_reply_cache";
        }else if (tbl.equals(TWITTER_COMMENT)) {
        	dbTbl = "twitter_comment_cache";
        } else {
            throw new Exception("Invalid ref to " + tbl +". Cant map to database table");
        }
        // likes is a total count, either the CMS like_cnt or the count shown on screen, not a
        // delta.
        dba.like(dbTbl, id, likes);
    }

    /**
     * Like on us (a).
     * 
     * @param context
     * @param likeCnt
     * @param like
     * @param tbl
     * @param id
     * @param uid
     * @param uidSrc
     * @throws Exception
     */
    public static void likeOnCMS(final Context context,
            final TextView likeCnt, View like, String tbl, final int id,
            String uid, String uidSrc) throws Exception {
        // Disabled up front so repeated taps during the request do not send more likes. Nothing
        // here re-enables it, not even on failure.
        Utils.disable(like);

        // This method is static, so state carries the ids and views into the async callbacks.
        State state = new State(id, tbl, context, likeCnt, like);
        // Twitter comments are liked as fan wall entries on the cms
        if (tbl.equals(TWITTER_COMMENT)) {
        	state.obj = FAN_WALL;
        	// Remembers the original key so the callback can also update the twitter cache row.
        	state.origReqTbl = TWITTER_COMMENT;
        }
        Map<String, String> args = new HashMap<String, String>();
        args.put("id", "" + id);
        args.put("obj", state.obj);
        args.put("uid", uid);
        args.put("uid_src", uidSrc);

        DefaultResponseListener resLst = new DefaultResponseListener() {
            // Runs with the CMS reply, where like_cnt is the new total. The row under id is
            // updated first. For a twitter reply, the twitter cache row is found through the fan
            // wall entry's external id and given the same count.
            public void onComplete(JSONObject obj, Object state) throws Exception {
                State s = (State) state;
                int id = s.id;
                String tbl = s.obj;
                Context context = s.context;
                int likes = obj.getInt("like_cnt");
                likeOnDb(id, tbl, likes, context);
                if (s.origReqTbl != null && s.origReqTbl.equals(TWITTER_COMMENT)) {
                	DBAccess dba = DBAccess.getInst(context);
                	FanWallEntry f = dba.findFanWallEntry(id);
                	String tId = f.getExtId();
                	TwitterComment tc =  dba.getTwitterComment(tId);
                	likeOnDb(tc.getId(), TWITTER_COMMENT, likes,context);
                }
                // Stored for the UI workload below, which reads it from the same State.
                s.likes = likes;
            }
        };

        NestedProcessResult<Object, Void> postProc = new NestedProcessResult<Object, Void>(
                null) {
            @Override
            protected Void workload(final Object res, Object state)
                    throws Exception {
                // Shows the count that onComplete put into s.likes, so it must run after
                // onComplete. If it ran first, it would show 0.
                State s = (State) state;
                TextView likeCntView = s.likeCnt;
                View likeBtn = s.like;
                int likes = s.likes;

                // The button stays disabled after a successful like.
                Utils.disable(likeBtn);
                likeCntView.setText("" + likes);
                return null;
            }
        };
        // POSTs to the CMS "like" action with id, obj, uid and uid_src.
        CMSConnector.getInst().asyncRequest(
                null,
                null,
                "like",
                args,
                resLst, postProc,
                state, "POST");

    }

    public static void shareOnFB(ActivityInterfaceWithFooter act, Story story)
            throws Exception {
        // TODO: we arent doing any login work here but async relies on this
        // Actually we dont wat to force login here. This might get inituated 
        // from any page view
        SocialPostHelper.postToFb(act, story, null, null, null);
    }
    
    /**
     * Share story on twitter.
     * 
     * Format:
     * "Liked [msg] via @sampleco #like"
     * where msg is the story message and link joined by " -- "
     */
    public static void shareOnTwitter(ActivityInterfaceWithFooter act, Story story)
    {
       // Example: msg "Great show" and link "L" give Liked "Great show -- L" via @sampleco #like.
       // The Story constructor rejects a story with both fields null.
       String msg = null;
       if (story.getMsg() != null)
       {
    	   msg = story.getMsg();
       }
       if (story.getLink() != null)
       {
    	   if (msg != null)
    	   {
    		   msg += " -- " + story.getLink();
    	   }else
    	   {
    		   msg = story.getLink();
    	   }
       }
       // TODO: IMP!!!! we need some notification for this.
       final String initStr = "Liked \"" + msg + "\" via @sampleco #like";
       
       SocialPostHelper.postToTwitter(initStr, null,
				null, null);
    }

    /**
     * Decides from the configured login mode and the current Facebook and twitter login state
     * whether a post may go. If not, it shows the login prompt and returns false.
     */
    private boolean checkAuth() {
        /**
         * Check auth first to determine cms/share
         */
        Me me = FacebookConnector.getInst().getMe();
        boolean fbOk = (me != null);

        boolean twitterOk = TwitterConnector.getInst().isLoggedIn();

        boolean letPostGo = SocialPostHelper.checkAuth(
                R.app_specific.loginMode, fbOk, twitterOk);
        if (!letPostGo) {
            act.showLoginMsg("To post this message");
        }
        return letPostGo;

    }

    /**
     * Check for auth and like. This is done because we need to determine if
     * it was shared on fb/twitter or on us
     * 
     * @throws Exception
     */
    public void like() throws Exception {
        // Read before checkAuth and used below to pick the network. me is non-null whenever onFb
        // ends up true.
        Me me = FacebookConnector.getInst().getMe();
        boolean fbOk = (me != null);

        boolean twitterOk = TwitterConnector.getInst().isLoggedIn();

        if (checkAuth()) {
            boolean onFb = false;
            boolean onTwitter = false;

            // TODO: this is just like posttofb and post to twitter. Reduce.
            switch (R.app_specific.loginMode) {
            case FB_ONLY:
                if (fbOk) {
                    shareOnFB(act, story);
                    onFb = true;
                }
                break;
            case TWITTER_ONLY:
            	if (twitterOk) {
            		shareOnTwitter(act, story);
            		onTwitter = true;
            	}
            	break;
            // FB_PREF and ALL_OK both prefer Facebook and fall back to twitter.
            case FB_PREF:
            case ALL_OK:
                // FB takes preference. So if both are ok then we post to
                // facebook
                if (fbOk) {
                    shareOnFB(act, story);
                    onFb = true;
                    break;
                }

                if (twitterOk)
                {
                	shareOnTwitter(act, story);
                	onTwitter = true;
                	break;
                }
                break;
            // Twitter first, with Facebook as the fallback.
            case TWITTER_PREF:
            	if (twitterOk) {
            		shareOnTwitter(act, story);
            		onTwitter = true;
            		break;
            	}
            	if (fbOk) {
            		shareOnFB(act, story);
            		onFb = true;
            	}
            	break;
            default:
                // Illegal state!!!
            }

            String uid = null;
            String src = null;

            // uid_src is "FB" with the Facebook user id, or "TW" with the twitter screen name.
            if (onFb) {
                uid = me.getId();
                src = "FB";
            } else if (onTwitter){
            	uid = TwitterConnector.getInst().getScreenName();
            	src = "TW";
            }

            // Nothing was shared, so nothing is liked on the CMS. The case is only logged.
            if (!onFb && !onTwitter) {
                Exception ex = new Exception("Unexpected");
                Log.e("LikeManager", ex.getMessage(), ex);
            } else {
                likeOnCMS(context, likeCnt, like, tbl, id, uid, src);
            }
        }

    }

    /**
     * Facebook like helpers
     */

    /**
     * Like to facebook. This is a complete fb like workload: the count is
     * incremented right away, the local database is updated on success and
     * the count is decremented again on error.
     * 
     * @param act
     * @param context
     * @param likeCnt
     * @param like
     * @param tbl
     * @param id
     * @param fbId
     * @throws Exception
     */
    public static void fbLike(ActivityInterfaceWithFooter act, Context context, TextView likeCnt,
            View like, String tbl, int id, String fbId) throws Exception {
        // Without a valid session only the login prompt shows. The count and the button stay
        // unchanged.
        if (!FacebookConnector.getInst().isSessionValid()) {
            act.showLoginMsg("To post to facebook");
        } else {
            // Local holder handed to the response listener. It shadows LikeManager.State.
            class State {
                public View like;

                public TextView likeCnt;

                public Context context;

                public String tbl;

                public int id;

            }

            State s = new State();
            s.context = context;
            s.like = like;
            s.likeCnt = likeCnt;
            s.tbl = tbl;
            s.id = id;

            Utils.disable(like);
            // TODO: Auto increment!
            String likesText = likeCnt.getText().toString();

            // TODO: fix
            int likes = new Integer(likesText);
            // Optimistic update: the shown count goes up before the request, so "4" becomes "5".
            // The text must parse as an int, or NumberFormatException ends the method before any
            // request is sent.
            likes++;
            likeCnt.setText("" + likes);

            // POST to the Graph API path "/<fbId>/likes" with no parameters.
            FacebookConnector.getInst().postAsyncRequest(
                    null,
                    "/" + fbId + "/likes",
                    new Bundle(),
                    new FacebookResponseListener<State>(s) {

                        @Override
                        public void successHandler(Response response,
                                State s) {
                            Log.d("LikeManager",
                                    "resp from liking fb is : "
                                            + response.toString());
                            // The optimistically raised count on screen is what gets saved
                            // locally. A failed save is only logged.
                            String likesText = s.likeCnt.getText().toString();
                            int likes = new Integer(likesText);
                            try {
                                likeOnDb(s.id, s.tbl, likes, s.context);
                            } catch (Exception e) {
                                Log.e("LikeManager", e.getMessage(), e);
                            }

                        }

                        @Override
                        public void errorHandler(Response response,
                                State state) {
                            Log.d("LikeManager",
                                    "error : resp from liking fb is : "
                                            + response.toString());
                            // Undoes the optimistic increment, so "5" goes back to "4". The local
                            // database is not touched.
                            String likesText = s.likeCnt.getText().toString();
                            int likes = new Integer(likesText);
                            likes--;
                            s.likeCnt.setText("" + likes);
                        }
                    });
        }
    }

}
