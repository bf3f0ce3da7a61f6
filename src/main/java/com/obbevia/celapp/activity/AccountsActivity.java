/*
 * Runs the account screen, where the user connects or disconnects Facebook and Twitter, sends
 * feedback by email and sees fan points. onCreate wires every view inside the login rows to
 * onClick, which uses isAncestor to find the row a tapped view belongs to and starts a login or
 * logout. A completed login (Facebook callback, or Twitter screen-name fetch followed by
 * setAuthUser) ends in onAnyAuth, which shows the pulsing invite button and loads points. A logout
 * goes through unauthUser and then vanishInvite, which clears stored points and hides the invite
 * once the client is no longer authorized. displayPoints first draws points from the local
 * database, then may fetch them from the server and redraw through setPointStats.
 */
package com.obbevia.celapp.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewParent;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obbevia.celapp.utils.ConvertJSONToLocal;
import com.obbevia.celapp.utils.R;
import com.obbevia.celapp.utils.cms.CMSConnector;
import com.obbevia.celapp.utils.cms.DefaultResponseListener;
import com.obbevia.celapp.utils.db.DBAccess;
import com.obbevia.celapp.utils.db.types.Point;
import com.obbevia.celapp.utils.fb.FacebookConnector;
import com.obbevia.celapp.utils.process.NestedProcessResult;
import com.obbevia.celapp.utils.twitter.TwitterConnector;
import com.obbevia.lib.fb.Me;
import com.obbevia.lib.utils.Utils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class AccountsActivity extends ActivityWithFooter implements
	View.OnClickListener 
{
    /**
     * Click containers matched by onClick; the sign-out rows are tested before their connect rows,
     * so a tap inside a sign-out row never starts a login.
     */
    private RelativeLayout twitter_row = null, fb_row = null, 
	fb_sign_out = null, twitter_sign_out = null;
    private Button invite = null;
    private EditText feedback = null;
    private TextView fanTotalStat = null, fanDetailStat = null;
    /**
     * Pulsing fade shared by onCreate and onAnyAuth to draw attention to the invite button;
     * vanishInvite clears it.
     */
    private Animation animation = null;
    
    @Override
    public int getHelpImgId()
    {
	return R.drawable.help_accounts;
    }
    
    /**
     * Sets this activity as listener on the layout and on its descendants, recursing only into
     * nested RelativeLayouts; children of any other ViewGroup type are not reached, only the group
     * itself gets the listener.
     */
    private void setClickListenerOnChildren(RelativeLayout l)
    {
	l.setOnClickListener(this);
	int cnt = l.getChildCount();
	for(int i = 0; i < cnt; i++)
	{
	    View v = l.getChildAt(i);
	    if(v != null)
	    {
		if(v instanceof RelativeLayout)
		    setClickListenerOnChildren((RelativeLayout) v);
		else
		    v.setOnClickListener(this);
	    }
	}
    }
    /**
     * Walks up the parent chain from v and reports whether l is reached within threshold views, v
     * itself counted; with threshold 3 it checks v, its parent and its grandparent. A threshold of
     * 0, or a parent that is not a View, ends the walk with false.
     */
    private boolean isAncestor(View v, RelativeLayout l, int threshold)
    {
	boolean found = false;
	if(threshold != 0)
	{
	    if(v == l)
		found = true;
	    else
	    {
		ViewParent vp = v.getParent();
		if(vp != null && vp instanceof View)
		{
		    View p = (View) vp;
		    found = isAncestor(p, 
			    l, threshold - 1);
		} 
	    }
	}
	return (found);
    }
    
    /**
     * The entry flagged as total gives the total line, the rest are joined into the detail line;
     * for entries A=5, B=3 and a total of 8 the result is "A: 5 | B: 3" and "Total Fan Points: 8".
     * Nothing happens unless the app has the points feature.
     */
    private void setPointStats(List<Point> pts)
    {
	if(R.app_specific.hasPoints)
	{
	    // -1 means no total entry was found, so the second block below picks its text from the
	    // auth state instead.
	    int total = -1;
	    String detail = null;
	    for(Point p : pts)
	    {
		if(p.getIsTotal())
		    total = p.getPoints();
		else
		{

		    String one = p.getDescription() + ": " + 
			p.getPoints();
		    if(detail == null)
			detail = one;
		    else
			detail += " | " + one;
		}
	    }
	    if(detail != null)
	    {
		fanDetailStat.setText(detail);
		fanDetailStat.setVisibility(View.VISIBLE);
	    }
	    else if(!CMSConnector.getClient().isAuth())
	    {
		if(fanTotalStat != null)
		{
		    fanTotalStat.setText(
			    "Connect To Facebook/Twitter To Check Top Fan Points");
		    fanTotalStat.setVisibility(View.VISIBLE);
		}
		if(fanDetailStat != null)
		    fanDetailStat.setVisibility(View.GONE);
	    }
	    else
	    {
		if(fanTotalStat != null)
		    fanTotalStat.setVisibility(View.GONE);
		if(fanDetailStat != null)
		    fanDetailStat.setVisibility(View.GONE);
	    }
	    // Runs after the block above and overwrites the total line: a real total if one was found,
	    // blank text when authorized, otherwise the connect prompt.
	    if(fanTotalStat != null)
	    {
		if(total >= 0)
		{
		    fanTotalStat.setText("Total Fan Points: " + total);
		    fanTotalStat.setVisibility(View.VISIBLE);
		}
		else if(CMSConnector.getClient().isAuth())
		{
		    fanTotalStat.setText("");
		    fanTotalStat.setVisibility(View.VISIBLE);
		}
		else
		{
		    fanTotalStat.setText(
			    "Connect To Facebook/Twitter To Check Top Fan Points");
		    fanTotalStat.setVisibility(View.VISIBLE);
		}
	    }
	}
    }
    
    /**
     * Draws cached points at once, then sends a "get_points" GET only when the cache is empty or
     * forceUpdate is set, and only with network available. The response listener fills the shared
     * State, and the result process redraws from it.
     */
    private void displayPoints(boolean forceUpdate)
    {
	if(R.app_specific.hasPoints)
	{
	    List<Point> pts = new ArrayList<Point>();
	    DBAccess.getInst(getApplicationContext()).getAllPoints(pts);
	    setPointStats(pts);
	    if((pts.size() <= 0 || forceUpdate) && Utils.isNetworkAvailable(getApplicationContext()))
	    {
		if(forceUpdate && fanDetailStat != null)
		{
		    fanDetailStat.setText("Fetching points...");
		    fanDetailStat.setVisibility(View.VISIBLE);
		}
		// Request state passed to both callbacks; it starts with the cached list, so a failed
		// fetch redraws the old points.
		class State
		{
		    List<Point> points = null;
		    boolean error = false;
		}
		State s = new State();
		s.points = pts;
	        CMSConnector.getInst().asyncRequest(
	                null,
	                getApplicationContext(), 
	                "get_points",
	                null,
	                new DefaultResponseListener() {

			@Override
			public void onComplete(JSONObject obj, Object state)
				throws Exception
			{
			    // Stored points are deleted before the response's points array is converted, and
			    // the converted list replaces the cached one in the state.
			    DBAccess.getInst(getApplicationContext()).deleteAllPoints();
			    State s = (State) state;
			    JSONArray points = obj.getJSONObject("data").getJSONArray("points");
			    s.points = ConvertJSONToLocal.getPoints(
					getApplicationContext(), points);
			}
			// Shared by all four failure callbacks: logs the message and sets the flag, leaving
			// s.points as the cached list.
			private void error(String msg, Object state)
			{
			    Log.e("point fetch", msg);
			    State s = (State) state;
			    s.error = true;
			}

			@Override
			public void onConnectError(Exception e, Object state)
				throws Exception
			{
			    error(e.getMessage(), state);
			}

			@Override
			public void onError(JSONObject obj,
				Object state) throws Exception
			{
			    error(obj.toString(), state);
			}

			@Override
			public void onJsonError(Exception e, Object state)
				throws Exception
			{
			    error(e.getMessage(), state);
			}

			@Override
			public void onNetworkError(Exception e, Object state)
				throws Exception
			{
			    error(e.getMessage(), state);
			}
	                }, 
	                new NestedProcessResult<Object, Void>(
		                null) {
			// Receives the same State object passed as s, so it sees either the fetched list or
			// the cached one with the error flag.
			@Override
			protected Void workload(Object res,
				Object state) throws Exception
			{
			    State s = (State) state;
			    // setPointStats sets or hides fanDetailStat, so the error text goes in after it.
			    setPointStats(s.points);
			    if(s.error && AccountsActivity.this.fanDetailStat != null)
			    {
				fanDetailStat.setText("Error in fetching points...");
				fanDetailStat.setVisibility(View.VISIBLE);
			    }
			    return null;
			}
		    
	                }, s, "GET");
	    }
	}
    }
    
    /**
     * setContentView must come first: the base class builds the footer handler and shake detector
     * there, and reads header text that the next line overrides.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) 
    {
	super.onCreate(savedInstanceState);
        setContentView(R.layout.accounts);
        ((TextView) findViewById(R.id.moreCategory)).setText("My Profile");
	invite = (Button) findViewById(R.id.invite);
	if(invite != null)
	{
	    // Fades fully out in 500 ms and back in, forever, so the button pulses once a second.
	    animation = new AlphaAnimation(1.0F, 0.0F);
	    animation.setDuration(500);
	    animation.setInterpolator(new LinearInterpolator());
	    animation.setRepeatCount(Animation.INFINITE);
	    animation.setRepeatMode(Animation.REVERSE);
	    invite.setOnClickListener(this);
	}
        fb_row = (RelativeLayout) findViewById(R.id.fb_row);
        if(fb_row != null)
        {
            setClickListenerOnChildren(fb_row);
        }
        fb_sign_out = 
            (RelativeLayout) findViewById(R.id.signout_fb_main);
        if(fb_sign_out != null)
        {
            setClickListenerOnChildren(fb_sign_out);
        }
        twitter_row = (RelativeLayout) 
            findViewById(R.id.twitter_row);
        if(twitter_row != null)
        {
            setClickListenerOnChildren(twitter_row);
        }
        twitter_sign_out = (RelativeLayout) 
            findViewById(R.id.signout_twitter_main);
        if(twitter_sign_out != null)
        {
            setClickListenerOnChildren(twitter_sign_out);
        }
        if(R.app_specific.hasPoints)
        {
            fanTotalStat = (TextView) findViewById(R.id.fan_total_stats);
            fanDetailStat = (TextView) findViewById(R.id.fan_stats);
        }
        
        // A Facebook session already exists: show its email, the sign-out row and the invite.
        Me me = FacebookConnector.getInst().getMe();
        if(me != null)
        {
            TextView fbEmail = (TextView) findViewById(R.id.fb_email);
            fbEmail.setText(me.getEmail());
            fb_sign_out.setVisibility(View.VISIBLE);
            if(invite != null)
            {
        	invite.setVisibility(View.VISIBLE);
        	invite.startAnimation(animation);
            }
        }
        // Focusing the feedback box hides the footer so it does not cover the field.
        feedback = (EditText) findViewById(R.id.fanwall_text);
        feedback.clearFocus();
        feedback.setHint("Send Feedback About The App");
	final RelativeLayout footer = (RelativeLayout) findViewById(R.id.footer_layout);
        feedback.setOnFocusChangeListener(new View.OnFocusChangeListener() {
		
		@Override
		public void onFocusChange(View view, boolean hasFocus)
		{
		    if (footer != null) {
			footer.setVisibility(View.INVISIBLE);
		    }
		}
	    });
        // Any editor action sends the typed text as an email through ACTION_SENDTO, then clears
        // the box and its focus; returning false leaves the event unconsumed.
        feedback.setOnEditorActionListener(new TextView.OnEditorActionListener() {
        	@Override
        	public boolean onEditorAction(TextView v, int actionId,
        		KeyEvent event) 
        	{
        	    if (footer != null) {
			footer.setVisibility(View.INVISIBLE);
		    }
        	    Intent intent = new Intent(Intent.ACTION_SENDTO);
        	    intent.setType("text/plain");
        	    intent.putExtra(
        		    Intent.EXTRA_SUBJECT,
        		    "Feedback To Examplesoft From "
        			    + R.app_specific.CELEB_NAME
        			    + "'s Application");
        	    intent.putExtra(Intent.EXTRA_TEXT, v.getText());
        	    intent.setData(Uri.parse("mailto:info@examplesoft.example"));
        	    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        	    startActivity(intent);
        	    v.setText("");
                    AccountsActivity.this.feedback.clearFocus();
        	    return (false);
        	}
	    });
        // Asynchronous; the Twitter row updates when the screen name arrives.
        setTwitterHandle();
        // When authorized, points are forced to refresh from the server; otherwise only the
        // connect prompt shows.
        if(R.app_specific.hasPoints)
        {
            if(CMSConnector.getClient().isAuth())
        	displayPoints(true);
            else
            {
		fanTotalStat.setText(
			"Connect To Facebook/Twitter To Check Top Fan Points");
		fanTotalStat.setVisibility(View.VISIBLE);
            }
        }
    }
    /**
     * Common end of a Facebook or Twitter login; passing false fetches points only if none are
     * cached.
     */
    private void onAnyAuth()
    {
	if(invite != null)
	{
	    invite.setVisibility(View.VISIBLE);
	    invite.startAnimation(animation);
	}
	displayPoints(false);
    }
    /**
     * Only for an existing Twitter login: fetches the screen name, registers the user with the
     * CMS, whose callback runs onAnyAuth, then shows the handle and the sign-out row. A
     * synchronous failure logs the user out of Twitter.
     */
    private void setTwitterHandle()
    {
        TwitterConnector t = TwitterConnector.getInst();
        if(t.isLoggedIn())
        {
            try
            {
                t.fetchAsyncScreenName(new NestedProcessResult<String, Void>(null)
                {
                    @Override
                    protected Void workload(String res, Object state)
                	    throws Exception
                    {
                	CMSConnector.getInst().setAuthUser(AccountsActivity.this, 
                		false, true, 
                		new NestedProcessResult<Object, Object>(null)
                		{

				    @Override
				    protected Object workload(Object res,
					    Object state) throws Exception
				    {
					onAnyAuth();
					return (null);
				    }
                	   
                		});
                        TextView handle = (TextView) twitter_row.
                                findViewById(R.id.twitter_handle);
                          handle.setText("Connected To @" + res);
                          twitter_sign_out.setVisibility(View.VISIBLE);
                          return null;
                    }
                    
                },this);
              }
              catch(Exception e)
              {
                Log.e("AccountsActivity", "twitter getScreenName failed", e);
                TwitterConnector.getInst().logOut(getApplicationContext());
              }
        }
    }
    
    /**
     * Runs after a server unauth completes; if the client still reports isAuth, points and the
     * invite stay as they are.
     */
    private void vanishInvite()
    {
	CMSConnector.CMSClient client = CMSConnector.getClient();
	if(client == null)
	    Log.e("Accounts", "CMS client is null");
	else if(!client.isAuth())
	{
	    if(R.app_specific.hasPoints)
	    {
		DBAccess.getInst(getApplicationContext()).deleteAllPoints();
		fanTotalStat.setText(
			"Connect To Facebook/Twitter To Check Top Fan Points");
		fanTotalStat.setVisibility(View.VISIBLE);
		fanDetailStat.setVisibility(View.GONE);
	    }
	    if(invite != null)
	    {
		invite.setVisibility(View.GONE);
		invite.clearAnimation();
	    }
	}
    }
    /**
     * The invite opens without network; every other tap needs network, or only a toast is shown.
     * Each isAncestor depth of 3 covers the tapped view, its parent and its grandparent.
     */
    @Override
	public void onClick(View v) {
	if (Utils.isNetworkAvailable(getApplicationContext()) ||
	    v == invite) {
	    if (v == invite) {
		    startActivity(new Intent(this, InviteActivity.class));
		    return;
	    }
	    if (isAncestor(v, fb_sign_out, 3)) {
		Log.e("Accounts", "Fb logout");
		// The Facebook user id identifies the account to unauthorize on the server.
		Me me = FacebookConnector.getInst().getMe();
		try {
		    ProgressDialog wait = Utils.createDialog(this,
			    "Logging out...", ProgressDialog.STYLE_SPINNER);
		    CMSConnector.getInst().unauthUser(wait,
			    getApplicationContext(), me.getId(), "FB",
			    new NestedProcessResult<Object, Void>(null) {

				@Override
				protected Void workload(Object res,
					Object state) throws Exception {
				    vanishInvite();
				    return null;
				}

			    });
		} catch (Exception e) {
		    Log.e("Accounts", "unauthUser failed", e);
		}
		// Local logout and the UI reset happen at once, whether or not the server call succeeded;
		// the invite is hidden later by vanishInvite.
		FacebookConnector.getInst().logout();
		((TextView) (findViewById(R.id.fb_email)))
			.setText("Connect To Facebook");
		fb_sign_out.setVisibility(View.GONE);
	    } else if (isAncestor(v, fb_row, 3)) {
		FacebookConnector fc = FacebookConnector.getInst();
		// The callback updates the row only if a Facebook user is now available.
		fc.login(this, new NestedProcessResult<Object, Object>(null) {
		    @Override
		    protected Void workload(Object res, Object state)
			    throws Exception {
			Me me = FacebookConnector.getInst().getMe();
			if (me != null) {
			    TextView fbEmail = (TextView) findViewById(R.id.fb_email);
			    fbEmail.setText("Connected To " + me.getEmail());
			    fb_sign_out.setVisibility(View.VISIBLE);
			    onAnyAuth();
			}
			return null;
		    }

		});
	    } else if (isAncestor(v, twitter_sign_out, 3)) {
		try {
		    // Without a stored screen name no server call is made, but the local logout below
		    // still runs.
		    String twName = TwitterConnector.getInst().getScreenName();
		    if (twName != null) {
			ProgressDialog wait = Utils.createDialog(this,
				"Logging out...", ProgressDialog.STYLE_SPINNER);
			CMSConnector.getInst().unauthUser(wait,
				getApplicationContext(), twName, "TW",
				new NestedProcessResult<Object, Void>(null) {

				    @Override
				    protected Void workload(Object res,
					    Object state) throws Exception {
					vanishInvite();
					return null;
				    }

				});
		    }
		} catch (Exception e) {
		    Log.e("Accounts", "unauthUser failed", e);
		}
		TwitterConnector.getInst().logOut(getApplicationContext());
		Log.e("Accounts", "Twitter logout");
		((TextView) twitter_row.findViewById(R.id.twitter_handle))
			.setText("Connect To Twitter");
		twitter_sign_out.setVisibility(View.GONE);
	    } else if (isAncestor(v, twitter_row, 3)) {
		try {
		    // The outcome arrives in onActivityResult, which fills in the handle.
		    TwitterConnector.getInst().initiateLogIn(this);
		} catch (Exception e) {
		    Utils.debugMsg(e.getMessage(), Utils.MsgTypes.MSG_USR_ERROR);
		    Utils.showToast(e.getMessage(), Toast.LENGTH_LONG);
		}
	    } else
		Log.e("Accounts", "Unknown click");
	}
	else
	    networkCheck();
    }
    /**
     * super forwards the result to Facebook; if Twitter accepts it, the handle and CMS auth are
     * set up.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        if(TwitterConnector.getInst().handleAuthResult(this, data, resultCode))
            setTwitterHandle();
    }
    @Override
    protected void onResume()
    {
        super.onResume();
    }
    
    @Override
    protected void onPause()
    {
        super.onPause();
    }
    
}
