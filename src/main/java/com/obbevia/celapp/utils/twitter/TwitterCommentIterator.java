/*
 * Builds the celebrity's Twitter timeline as locally stored TwitterComment records, each paired
 * with a fan-wall entry from the CMS that carries its like and reply counts. loadNextPage
 * refreshes the cache only when no comment is stored or the newest one needs a refresh. fetch then
 * picks a Twitter client and passes the timeline to getCommentList. Inside one database
 * transaction, getCommentList runs oneComment for each status against a map of fan-wall entries
 * keyed by external id. Statuses with no entry are queued, and after the commit they are posted to
 * the fan wall; the response listener writes the new ids and counts back into the stored comments.
 */
package com.obbevia.celapp.utils.twitter;

import android.content.Context;
import android.util.Log;

import com.obbevia.celapp.utils.ConvertJSONToLocal;
import com.obbevia.celapp.utils.PageIterator;
import com.obbevia.celapp.utils.R;
import com.obbevia.celapp.utils.cms.CMSConnector;
import com.obbevia.celapp.utils.cms.DefaultResponseListener;
import com.obbevia.celapp.utils.db.DBAccess;
import com.obbevia.celapp.utils.db.types.FanWallEntry;
import com.obbevia.celapp.utils.db.types.TwitterComment;
import com.obbevia.celapp.utils.db.types.User;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

import twitter4j.ResponseList;
import twitter4j.Status;
import twitter4j.Twitter;

public class TwitterCommentIterator extends PageIterator<TwitterComment> {

	private DBAccess dba = null;
	private Context context = null;
	/**
	 * Cleared after the first loadNextPage call, so every later call returns null and the iterator
	 * yields a single page.
	 */
	private boolean first = true;

	public TwitterCommentIterator(DBAccess dba, Context context)
	{
		this.dba = dba;
		this.context = context;

	}
	
	/**
	 * Reuses the stored comment whose key is the status id, or builds a new one from the status
	 * text, time and author. A fan-wall entry with the same external id supplies fwId and the like
	 * and reply counts. Without one, a new FanWallEntry copied from the comment is queued in
	 * pendingFw with the comment as its value, and the counts stay 0 until the CMS answers.
	 */
	private TwitterComment oneComment(Map<String, User> userMap, twitter4j.Status s, Map<String, FanWallEntry> fwMap, Map<FanWallEntry, TwitterComment> pendingFw) throws Exception
	{
		// The numeric id as a decimal string, for example 12345 becomes "12345"; it is both the
		// database key and the fan-wall match key.
		String id = "" + s.getId();
		TwitterComment t = dba.getTwitterComment(id);
		String msg = s.getText();
		Date createdDt = s.getCreatedAt();
		boolean iLike = false;
		twitter4j.User tu = s.getUser();
		User u = addUser(userMap, tu);
		
		if( t != null )
		{
			FanWallEntry fe = fwMap.get(id);
			if( fe != null )
			{
				t.setFwId(fe.getId());
				t.setReplyCnt(fe.getReplyCnt());
				t.setLikeCnt(fe.getLikeCnt());
				t.setCacheTime(new Date());
				dba.updateTwitterComment(t);
			}
			else
			{
				Log.d("TwitterCommentIterator", "no matching fanwall entry");
				FanWallEntry pendingEntry = new FanWallEntry(0, t.getMsg(),
						t.getUserName(), t.getPic(),0, false, createdDt,
						t.getExtUid(), "TW", 0, new Date(),true,t.getTwitterId());
				pendingFw.put(pendingEntry, t);
				// A cached comment that lost its fan-wall match has its counts reset, since they
				// are only valid while tied to an entry.
				t.setReplyCnt(0);
				t.setLikeCnt(0);
				t.setCacheTime(new Date());
				dba.updateTwitterComment(t);
			}
		}
		else
		{
			
			t = new TwitterComment(id, msg, u.getExtUid(), u.getUname(), u.getPic(), 0, iLike, createdDt, new Date(),0);
			FanWallEntry fe = fwMap.get(id);
			if( fe != null )
			{
				t.setFwId(fe.getId());
				t.setLikeCnt(fe.getLikeCnt());
				t.setReplyCnt(fe.getReplyCnt());
				dba.addTwitterComment(t);
			}
			else
			{
				Log.d("TwitterCommentIterator", "no matching fanwall entry");
				FanWallEntry pendingEntry = new FanWallEntry(0, t.getMsg(),
						t.getUserName(), t.getPic(),0, false, createdDt,
						t.getExtUid(), "TW", 0, new Date(),true,t.getTwitterId());
				pendingFw.put(pendingEntry, t);
				t.setCacheTime(new Date());
				dba.addTwitterComment(t);
			}
		}
		return t;
	}
	
	/**
	 * Looks up the author first in this batch's map by screen name, then in the database by
	 * numeric id with source "TW". It creates and stores a User with id -1 if neither has one, and
	 * records the result in the map under the numeric id string.
	 */
	private User addUser(Map<String, User> users, twitter4j.User tu) throws Exception
	{
		User u = users.get(tu.getScreenName());
		if( u == null )
		{
			String uid = "" + tu.getId();
			u = dba.findUser(uid, "TW");
			if( u == null )
			{
				u = new User(-1,tu.getName(), tu.getProfileImageURL().toString(), tu.getScreenName(), "TW");
				dba.addUser(u);
			}
			users.put(uid, u);
		}
		return u;
	}

	/**
	 * Scans every fan-wall entry the CMS iterator yields and keeps only those whose source is
	 * "TW", keyed by external id. A later entry with the same external id replaces an earlier one.
	 */
	private Map<String, FanWallEntry> getFwMap() {
		Iterator<FanWallEntry> fwIter = CMSConnector.getInst()
				.getFanWallEntryIterator(context, 0, null, true);
		Map<String, FanWallEntry> fwMap = new HashMap<String, FanWallEntry>();
		while( fwIter.hasNext() )
		{
			FanWallEntry f = fwIter.next();
			if( f.getSrc().equals("TW") )
			{
				fwMap.put(f.getExtId(), f);
			}
		}
		return fwMap;
	}
	
	
	private List<TwitterComment> getCommentList(ResponseList<Status> statuses) throws Exception
	{
		Map<String, User> userMap = new HashMap<String, User>();
		List<TwitterComment> list = new ArrayList<TwitterComment>();
		Map<FanWallEntry, TwitterComment> pendingMap = new HashMap<FanWallEntry, TwitterComment>();
		List<FanWallEntry> fwPendingList = new ArrayList<FanWallEntry>();

		
		try
		{
			// end runs in finally so the transaction is closed even when oneComment throws; commit
			// is reached only if every status was stored.
			dba.begin();
			Map<String, FanWallEntry> fwMap = getFwMap();
			for( Status s : statuses )
			{
				TwitterComment oneComment = oneComment(userMap, s,fwMap, pendingMap);
				list.add(oneComment);
			}
			dba.commit();
		}
		finally
		{
			dba.end();
		}
	
		
		// The listener gets only the JSON and this state object, so the map keys each pending
		// comment by its entry's external id to find it again.
		Map<String, TwitterComment> state = new HashMap<String, TwitterComment>();
		
		for( FanWallEntry f : pendingMap.keySet() )
		{
			fwPendingList.add(f);
			state.put(f.getExtId(), pendingMap.get(f));
		}
		if( fwPendingList.size() > 0 )
		{
			CMSConnector.getInst().addToFanWall(fwPendingList, 0,new DefaultResponseListener(){
	
				@Override
				public void onComplete(JSONObject json, Object state)
						throws Exception {
					@SuppressWarnings("unchecked")
					Map<String, TwitterComment> pending = (Map<String, TwitterComment>)state;
					List<FanWallEntry> list = new ArrayList<FanWallEntry>();
					// Converts the response's data array into entries, then copies each one's CMS
					// id and counts into the pending comment with the same external id.
					ConvertJSONToLocal.toFanWallEntryList(dba, json.getJSONArray("data"), list);
					for( FanWallEntry f : list )
					{
						TwitterComment t = pending.get(f.getExtId());
						t.setFwId(f.getId());
						t.setLikeCnt(f.getLikeCnt());
						t.setReplyCnt(f.getReplyCnt());
						dba.updateTwitterComment(t);
					}
				}},state);
				
		}
		
		return list;
	}
	
	/**
	 * Prefers the logged-in user's client and falls back to the read-only client. When neither
	 * exists, it asks the CMS for read-only credentials. It returns null when no client is
	 * available.
	 */
	private List<TwitterComment> fetch(TwitterComment latest) throws Exception
	{
		List<TwitterComment> result = null;
		Twitter tw = TwitterConnector.getInst().getAuthenticatedTwitter();
		if( tw == null )
		{
			tw = TwitterConnector.getInst().getRoTwitter();
			if( tw == null )
			{
				Map<String, String> args = new HashMap<String, String>();
				// The listener stores the four returned credential strings in R.app_specific and
				// then builds the read-only client through setROTwitter.
				CMSConnector.getInst().request("get_twittermyrotoken",args, new DefaultResponseListener(){

					@Override
					public void onComplete(JSONObject json, Object state)
							throws Exception {
						JSONObject data = json.getJSONObject("data");
						R.app_specific.TWITTER_MY_RO_CONSUMER_KEY = data.getString("consumer_key");
						R.app_specific.TWITTER_MY_RO_CONSUMER_SECRET = data.getString("consumer_secret");
						R.app_specific.TWITTER_MY_RO_USER_TOKEN = data.getString("user_token");
						R.app_specific.TWITTER_MY_RO_USER_SECRET = data.getString("user_secret");
						TwitterConnector.getInst().setROTwitter();
						
					}},null,"GET");
				tw = TwitterConnector.getInst().getRoTwitter();
			}
		}
		if( tw == null )
		{
			// A new Exception is passed only so the log shows the call stack.
			Log.e("TwitterCommentIterator", "No valid twitter found", new Exception());
		}
		else
		{
			ResponseList<Status> statuses = tw.getUserTimeline(R.app_specific.CELEB_TWITTER_HANDLE);
			result = getCommentList(statuses);
		}
		return result;
	}
	
	@Override
	public List<TwitterComment> loadNextPage() {
		List<TwitterComment> allTwitterComment = null;
		if( first )
		{
			TwitterComment latest = dba.getLatestTwitterComment();
			boolean	fetch = true;
			// A refresh happens when the cache is empty, or when the newest comment reports that
			// its cache needs refreshing.
			if (latest != null && !latest.needsCacheRefresh()) {
				fetch = false;
			}
			if (fetch) {
				try {
					// Failures are logged and swallowed so that whatever the database already
					// holds is still returned.
					fetch(latest);
				} catch (Exception e) {
					Log.e("PageCommentIterator", e.getMessage(), e);
					
				}
			}
			allTwitterComment = dba.getAllTwitterComment();
			first = false;
		}
		return allTwitterComment;
	}

}
