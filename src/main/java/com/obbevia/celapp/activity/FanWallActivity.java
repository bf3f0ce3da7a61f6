/*
 * Builds the fan wall screen: a list of wall entries plus a text field for posting new ones. On
 * creation it gathers entries from the sources that the wall properties enable (CMS, Facebook,
 * Twitter), merges and sorts them in a background task, and hands them to the adapter. Pressing
 * the editor action adds the typed message to the adapter at once, then posts it to Facebook or
 * Twitter according to the login mode. On success the external post id is sent to the CMS, and the
 * id the CMS returns is stored in the local database; on failure the entry is removed again.
 */
package com.obbevia.celapp.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obbevia.celapp.adapter.FanWallAdapter;
import com.obbevia.celapp.utils.ExpandCollapseView;
import com.obbevia.celapp.utils.R;
import com.obbevia.celapp.utils.SocialPostHelper;
import com.obbevia.celapp.utils.cms.CMSConnector;
import com.obbevia.celapp.utils.cms.DefaultResponseListener;
import com.obbevia.celapp.utils.db.DBAccess;
import com.obbevia.celapp.utils.db.types.FBComment;
import com.obbevia.celapp.utils.db.types.FanWallEntry;
import com.obbevia.celapp.utils.db.types.TwitterComment;
import com.obbevia.celapp.utils.db.types.WallEntry;
import com.obbevia.celapp.utils.fb.FacebookConnector;
import com.obbevia.celapp.utils.like.Story;
import com.obbevia.celapp.utils.process.AsyncTaskHelper;
import com.obbevia.celapp.utils.process.NestedProcessResult;
import com.obbevia.celapp.utils.twitter.TwitterConnector;
import com.obbevia.lib.fb.Me;
import com.obbevia.lib.utils.Utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;

import twitter4j.Status;
import twitter4j.User;

/**
 * getMark and getFanWallContentView are public and non-final, so a subclass can override them to
 * show another wall with its own properties and layout.
 */
public class FanWallActivity extends ListActivityWithFooter implements View.OnClickListener{

	/**
	 * Holds every row shown: the merged list from getEntryList and each message added by
	 * onEditorAction before it is posted.
	 */
	private FanWallAdapter adapter = null;
	private R.app_specific.WallProperties wallProperties = null;
	private DBAccess dba = null;

	private EditText inp = null;
	
	@Override
	public int getHelpImgId(){
		return R.drawable.help_fanwall;
	}
	
	/**
	 * Drains the iterator, so each source can be read only once.
	 */
	private static void copyToList(List<WallEntry> list,Iterator<? extends WallEntry> i){
		while(i.hasNext()){
			WallEntry e = i.next();
			list.add(e);
		}
	}
	
	/**
	 * Sources are appended in order and then sorted together, so the final order comes from
	 * WallEntry's natural ordering, not from the source. Entries that appear in several sources
	 * are not merged.
	 */
	private static void combineInOneList(List<Iterator<? extends WallEntry>> iterList, List<WallEntry> newList){
		for (Iterator<? extends WallEntry> i : iterList) {
			copyToList(newList, i);
		}
		
		Collections.sort(newList);
	}
	
	/**
	 * Each enabled flag adds one iterator; if no flag is set, the list is only sorted. Entries are
	 * appended to whatever the list already holds.
	 */
	public static void refreshDB(Context context, R.app_specific.WallProperties properties, List<WallEntry> list) { 
		List<Iterator<? extends WallEntry>> iterList = new ArrayList<Iterator<? extends WallEntry>>();
		
		if (properties.cms_in_fan_wall){
			Log.d("FanWall refreshDB","cms refresh");
			Iterator<FanWallEntry> iter = CMSConnector.getInst().getFanWallEntryIterator(context, properties.mark, properties.hashTag, false);
			iterList.add(iter);
		}
		if (properties.fb_in_fan_wall){
			Log.d("FanWall refreshDB","FB refresh");
			Iterator<FBComment> iter = FacebookConnector.getInst().getFBCommentIterator(context);
			iterList.add(iter);	
		}
		if (properties.twitter_in_fan_wall){
			Log.d("FanWall refreshDB","Twitter refresh");
			Iterator<TwitterComment> iter = TwitterConnector.getInst().getTwitterCommentIterator(context);
			iterList.add(iter);			
		}
		
		if(list == null) list = new ArrayList<WallEntry>();
		combineInOneList(iterList, list);
	}

	/**
	 * newList is set as the task state, so both stages use the same list: the first fills it
	 * through refreshDB, the second passes it to the adapter. setState must come before execute
	 * for either stage to see it.
	 */
	private void getEntryList() {  
		final List<WallEntry> newList = new ArrayList<WallEntry>();
		final ProgressDialog wait = Utils.createDialog(this, "Loading...", ProgressDialog.STYLE_SPINNER);
		AsyncTaskHelper<Void> task = new AsyncTaskHelper<Void>(new NestedProcessResult<Void, Void>(null){

			@Override
			protected Void workload(Void res, Object state) throws Exception {
				final List<WallEntry> list = (List<WallEntry>)state;
				
				FanWallActivity.refreshDB(getApplicationContext(), wallProperties, list);
				return null;
			}}, 
				new NestedProcessResult<Object, Object>(null){

			@Override
			protected Object workload(Object res, Object state) throws Exception {
				final List<WallEntry> list = (List<WallEntry>)state;
				adapter.addEntryList(list);
				return null;
			}}
				
		);
		task.setWaitDialog(wait);
		task.setState(newList);
		task.execute((Void) null);
	}

	public int getFanWallContentView(){
		return R.layout.fan_wall;
	}
	
	private Button btn_img = null;
	private RelativeLayout btn_drawer = null;

	public int getMark(){
		return 0;
	}

	/**
	 * The CELEB_NAME suffix is appended to every Facebook post.
	 */
	public String getFBPostMessage(String msg){
		msg += " -- posted on "+R.app_specific.CELEB_NAME+"'s Mobile Application";
		return msg;
	}
	
	public String getTwitterPostMessage(String msg, String extUid, String hashTag){
		String newMsg = "";
		if (!R.app_specific.CELEB_TWITTER_HANDLE.equals(extUid)){
			newMsg += R.app_specific.CELEB_TWITTER_HANDLE+" ";
		}
		newMsg += msg+" via @obbevia "+hashTag;
		return newMsg;
	}

	@Override 
	protected void onCreate(Bundle savedInstanceState) { 
		super.onCreate(savedInstanceState); 
		// getMark picks the entry of the wallProperties array; the default is index 0.
		wallProperties = R.app_specific.wallProperties[getMark()];
		setContentView(getFanWallContentView());
		dba = DBAccess.getInst(this);
		adapter = new FanWallAdapter(this, R.layout.fan_wall_row,  
				null,  
				false,
				wallProperties);

		TextView moreCategoryTxt = (TextView)findViewById(R.id.moreCategory);
		moreCategoryTxt.setText("Fan Wall");

		setListAdapter(adapter);
		btn_img = (Button)findViewById(R.id.img_menu);
		btn_drawer = (RelativeLayout)findViewById(R.id.btn_drawer);
		if(btn_img!=null){
			btn_img.setOnClickListener(this);
		}

		inp = (EditText)findViewById(R.id.fanwall_text);
		final RelativeLayout footer = (RelativeLayout)findViewById(R.id.footer_layout);
		// Runs on both gaining and losing focus; checkAuth shows the login prompt when the current
		// login mode's requirement is not met.
		inp.setOnFocusChangeListener(new View.OnFocusChangeListener(){

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if(footer!=null)footer.setVisibility(View.INVISIBLE);
				checkAuth();
			}
		});

		inp.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			// Shared by both social posts: the state is the entry, so a failed post shows the
			// exception message and removes the row that was added up front.
			private NestedProcessResult<Exception, Object> onError = new NestedProcessResult<Exception, Object>(null){

				@Override
				protected Object workload(Exception res, Object state)
						throws Exception {
					FanWallEntry e = (FanWallEntry)state;
					Toast.makeText(getApplicationContext(), res.getMessage(), Toast.LENGTH_LONG).show();
					adapter.deleteEntry(e);
					return null;
				}

			};

			// The entry travels as the request state; on completion its id is replaced by data.id
			// from the CMS reply, and it is stored locally under getMark.
			private void addToCMS(final FanWallEntry e, String extId, String src) throws Exception{
				CMSConnector.getInst().addToFanWall(extId,src,e.getExtUid(),e.getUserName(),e.getMsg(),e.getPic(),e.getCreatedAt(),getMark(),false,
						new DefaultResponseListener(){
					@Override
					public void onComplete(JSONObject obj, Object state) throws Exception {
						FanWallEntry e = (FanWallEntry)state;

						e.setId(obj.getJSONObject("data").getInt("id"));
						dba.addFanWallEntry(e,getMark());
					}
				}, e);
			}
			
			// The author is filled in from the Facebook profile and the row is refreshed before
			// posting, so the user sees their name at once. The returned post id becomes the
			// external id sent to the CMS with source "FB".
			private void postOnFB(final FanWallEntry e){
				Me me = FacebookConnector.getInst().getMe();
				e.setUser(me.getId(), "FB", me.getName(), me.getPicture());
				adapter.notifyDataSetChanged();
				String msg = getFBPostMessage(e.getMsg());
				SocialPostHelper.postToFb(FanWallActivity.this, new Story(msg,null) , e, new NestedProcessResult<String, Object>(null){

					@Override
					protected Object workload(String res, Object state)
							throws Exception {
						FanWallEntry e = (FanWallEntry)state;

						String extId = res;
						e.setExtId(extId);
						addToCMS(e, extId, "FB");
						return null;
					}}, onError);
			}
			
			// The author is tagged "TW", and the id of the resulting Status becomes the external
			// id sent to the CMS.
			private void postOnTwitter(final FanWallEntry e, String screenName, twitter4j.User usr){
				e.setUser(screenName, "TW", usr.getName(), usr.getProfileImageURL().toString());
				adapter.notifyDataSetChanged();
				String msg = getTwitterPostMessage(e.getMsg(), e.getExtUid(), e.getTwitterHashTag());
				SocialPostHelper.postToTwitter(msg, e, new NestedProcessResult<Object, Object>(null){
					@Override
					protected Object workload(Object res, Object state)
							throws Exception {
						FanWallEntry e = (FanWallEntry)state;
						Status s = (Status)res;

						String extId = s.getId()+"";
						e.setExtId(extId);
						addToCMS(e, extId, "TW");
						return null;
					}}, onError);
			}
			
			// The hashtag must be set first because getTwitterPostMessage reads it back from the
			// entry. The screen name is fetched asynchronously, and State carries the entry into
			// the callback. An exception while starting the fetch removes the entry.
			private void postOnTwitter(final FanWallEntry e){
					e.setTwitterHashTag(wallProperties.hashTag);

					try {
						class State extends NestedProcessResult<String, Void> {
							FanWallEntry e;

							public State(FanWallEntry e) {
								super(null);
								this.e = e;
							}

							@Override
							protected Void workload(String res, Object state)
									throws Exception {
								// A cached screen name is answered at once and again after its reload:
								// the entry, whose author the first answer set, is posted only once.
								if (e.getExtUid() != null) return null;
								String screenName = TwitterConnector.getInst().getScreenName();
								User usr = TwitterConnector.getInst().getUser();
								postOnTwitter(e, screenName, usr);
								return null;
							}
						}

						TwitterConnector.getInst().fetchAsyncScreenName(new State(e), FanWallActivity.this);
					} catch (Exception ex) {
						Log.e("FanWallActivity", ex.getMessage(), ex);
						Utils.showToast("Message posting failed : " + ex.getMessage(), Toast.LENGTH_SHORT);
						adapter.deleteEntry(e);
						adapter.notifyDataSetChanged();
					}
			}
			
			// FB_ONLY and TWITTER_ONLY always use their own network. FB_PREF and ALL_OK use
			// Facebook when logged in, else Twitter, and TWITTER_PREF does the reverse. Any other
			// mode posts nothing and leaves the entry in the adapter. The login flags are read by
			// the caller before checkAuth runs.
			private void post(boolean fbLoggedIn, boolean twitterLoggedIn, FanWallEntry e){
				
				switch(R.app_specific.loginMode){
				case FB_ONLY:{
					postOnFB(e);
				}
				break;
				case TWITTER_ONLY:{
					postOnTwitter(e);
				}
				break;
				case FB_PREF:
				case ALL_OK:{
					if (fbLoggedIn){
						postOnFB(e);
					} else {
						postOnTwitter(e);
					}
				}	
				break;
				case TWITTER_PREF:
				{
					if (twitterLoggedIn){
						postOnTwitter(e);
					} else{
						postOnFB(e);
					}
				}
				break;
				default:
					break;
				} 
			}

			@Override 
			public boolean onEditorAction(final TextView v, int actionId, final KeyEvent event) {
				// Returns false, so the key event is reported as not consumed and default editor
				// handling still runs. The field is cleared as soon as posting starts, not after
				// it succeeds.
				if(footer!=null)footer.setVisibility(View.INVISIBLE);
				
				Me me = FacebookConnector.getInst().getMe();
				boolean fbLoggedIn = (me != null);
				
				boolean twitterLoggedIn = TwitterConnector.getInst().isLoggedIn();
				if(checkAuth()){
					// The id -1 stays until addToCMS's completion sets the CMS id.
					final FanWallEntry e = new FanWallEntry(-1,v.getText().toString(),null,null,
							0,false,new Date(),null,null,0,new Date(),
							false,null);
					try{
						adapter.addEntry(e);
						adapter.notifyDataSetChanged();
					}
					catch(Exception ex){
						Log.e("Fanwall", ex.getMessage(), ex);
					}
					post(fbLoggedIn, twitterLoggedIn, e);
					v.setText("");
				}
				return false;
			}
		});

		getEntryList(); 
	}

	@Override
	public void onClick(View v) { 
		// active records which of the two animation modes ran last, so each click passes the other
		// mode value to ExpandCollapseView. A click on a view whose parent is btn_img is also
		// accepted.
		if(v==btn_img || v.getParent()==btn_img){
			ExpandCollapseView animation = null;
			if(active){
				animation = new ExpandCollapseView(btn_drawer, 300,
						1, btn_img);
				active=false;
			}
			else{
				animation = new ExpandCollapseView(btn_drawer, 300,
						0, btn_img);
				active=true;
			}
			btn_drawer.startAnimation(animation);
		}
	}
	private boolean active = false;

	/**
	 * Returns true only when SocialPostHelper accepts the configured login mode with the current
	 * Facebook and Twitter states; otherwise it shows the login message and returns false.
	 */
	private boolean checkAuth(){
		boolean flag = false;
		Me me = FacebookConnector.getInst().getMe();
		boolean fbLoggedIn = (me != null);
		
		boolean twitterLoggedIn = TwitterConnector.getInst().isLoggedIn();
		if (!SocialPostHelper.checkAuth(R.app_specific.loginMode,fbLoggedIn,twitterLoggedIn)){
			showLoginMsg("To post this message");
		} else{
			flag = true;
		}
		return flag;
	}
}
