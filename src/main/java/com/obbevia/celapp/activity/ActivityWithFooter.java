/*
 * Base activity for screens with a footer. Its setContentView override creates the footer handler
 * and shake detector, warns when offline, and applies header text and like property from intent
 * extras. Lifecycle methods run the shake detector and background music only while visible, close
 * a drawer footer on pause, and report to analytics when enabled. Two global flags let onResume
 * unwind the back stack to the main or More screen. It also builds a login prompt dialog and a
 * message dialog that can open an activity or a link.
 */
package com.obbevia.celapp.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.obbevia.celapp.utils.ActivityInterfaceWithFooter;
import com.obbevia.celapp.utils.BGMusic;
import com.obbevia.celapp.utils.R;
import com.obbevia.celapp.utils.ShakeDetector;
import com.obbevia.celapp.utils.fb.FacebookConnector;
import com.obbevia.celapp.utils.footer.DrawerFooterHandler;
import com.obbevia.celapp.utils.footer.FooterHandler;
import com.obbevia.lib.utils.Utils;
import com.google.analytics.tracking.android.EasyTracker;

public class ActivityWithFooter extends Activity implements
	ActivityInterfaceWithFooter
{
    /**
     * Ids passed to showDialog and matched in onCreateDialog.
     */
    public static final int DIALOG_SHOW_LOGIN = 1;
    public static final int DIALOG_SHOW_MSG = 2;
    public static final int DIALOG_SHOW_CRITICAL_VERSION = 3;
    
    /**
     * How showMessage's target is used on dismiss: an activity class name, a URI, or nothing (NONE
     * has no case in the switch).
     */
    public static final int MSG_TARGET_TYPE_NONE = 0;
    public static final int MSG_TARGET_TYPE_ACT = 1;
    public static final int MSG_TARGET_TYPE_LINK = 2;
    
    private FooterHandler handler = null;
    private ShakeDetector shakeDetector = null;
    /**
     * Kept until setContentView finds extras; with extras but no like_property, parseLikeProperty
     * gives R.app_specific.defaultLikeMode instead.
     */
    private R.app_specific.LikePropertyType likeProperty = R.app_specific.LikePropertyType.DEFAULT_BLOTC_LINK;
    
    @Override
    public int getHelpImgId()
    {
	return (R.drawable.help_general_with_header);
    }
    
    @Override
    public R.app_specific.LikePropertyType getLikeProperty()
    {
	return (likeProperty);
    }
    
    
    @Override
    public void networkCheck()
    {
	if(! Utils.isNetworkAvailable(this))
	    Utils.showToast("Network Unavailable - " + 
	      	"Some features might not work as expected.", Toast.LENGTH_LONG);
    }
    
    /**
     * Case-sensitive exact match; null or any other string gives the app default.
     */
    public static R.app_specific.LikePropertyType parseLikeProperty(String likeProp)
    {
        R.app_specific.LikePropertyType p = R.app_specific.defaultLikeMode;
        if(likeProp != null)
        {
            if(likeProp.equals("DEFAULT_BLOTC_LINK"))
                p = R.app_specific.LikePropertyType.DEFAULT_BLOTC_LINK;
            else if(likeProp.equals("CONTENT_URL"))
                p = R.app_specific.LikePropertyType.CONTENT_URL;
        }
        return (p);
    }
    
    /**
     * Subclasses must call this before resuming, since onResume, onPause and onDestroy use handler
     * and shakeDetector directly.
     */
    @Override
    public void setContentView (int layoutResID)
    {
	super.setContentView(layoutResID);
	
	handler = R.app_specific.objectManager.createFooterHandler(this);
        Utils.setContext(getApplicationContext());
        shakeDetector = new ShakeDetector(this, getHelpImgId());
        networkCheck();
        Bundle b = getIntent().getExtras();
        if(b != null)
        {
    	    String hdrText = b.getString("HEADER_TEXT");
            TextView header = (TextView) findViewById(R.id.moreCategory);
            if(header != null && hdrText != null)
                header.setText(hdrText);
            String likeProp = b.getString("like_property");
            likeProperty = parseLikeProperty(likeProp);
        }
    }
    
    /*******************************************************
     * ActivityInterfaceWithFooter Interface
     *******************************************************/
	    
	    @Override
	    public FooterHandler getFooterHandler()
	    {
		return (handler);
	    }
	    
	    @Override
	    public void launchActivity(Class<?> cls, boolean finishCurrent)
	    {
		launchActivity(cls, finishCurrent, null);
	    }
	    
	    /**
	     * Facebook login returns through here, so subclasses overriding it must call super.
	     */
	    @Override
	    protected void onActivityResult(int requestCode, int resultCode, Intent data)
	    {
	        super.onActivityResult(requestCode, resultCode, data);
	        FacebookConnector.getInst().onActivityResult(this, requestCode, resultCode, data);
	    }
	    /**
	     * If startActivity throws, the error is logged and the current activity is not finished.
	     */
	    @Override
	    public void launchActivity(Class<?> cls, boolean finishCurrent, Bundle b)
	    {
		try
		{
		    Intent i = new Intent(getApplicationContext(), cls);
		    if(b != null)
			i.putExtras(b);
		    startActivity(i);
		    if(finishCurrent)
			finish();
		}
		catch (Exception e)
		{
		    Log.e("launchActivity", e.getMessage(), e);
		}
	    }
	    
	    @Override
	    public boolean goHome()
	    {
		return (R.app_specific._goHome);
	    }
	    
	    @Override
	    public void setGoHome(boolean value)
	    {
		R.app_specific._goHome = value;
	    }
	    
	    @Override
	    public boolean goMore()
	    {
		return (R.app_specific._goMore);
	    }
	    
	    @Override
	    public void setGoMore(boolean value)
	    {
		R.app_specific._goMore = value;
	    }
    /*******************************************************
     * Activity Lifecycle Methods 
     *******************************************************/
	    @Override
	    protected void onResume()
	    {
	        super.onResume();
	        
	        if(goHome())
	        {
	    	if(! (this instanceof CelAppMainActivity))
	    	{
	    	    this.finish();
	    	    return;
	    	}
	    	else
	    	    setGoHome(false);
	        }
	        else if(goMore())
	        {
	    	if(this instanceof CelAppMainActivity)
	    	    setGoMore(false);
	    	else if(! (this instanceof MoreActivity))
	    	{
	    	    this.finish();
	    	    return;
	    	}
	    	else
	    	    setGoMore(false);
	        }
	        // Skipped when the activity finishes above, so sensors and music start only on the
	        // screen that stays.
	        shakeDetector.start();
	        BGMusic bgm = BGMusic.getInst();
	        if(bgm != null)
	    	bgm.start();
	    }
	    
	    @Override
	    protected void onPause()
	    {
	        // Closes a drawer footer before pausing so it is not left open when the screen
	        // returns.
	        if(handler instanceof DrawerFooterHandler)
	        {
	    	DrawerFooterHandler dh = (DrawerFooterHandler) handler;
	    	dh.closeFooter();
	        }
	        super.onPause();
	        shakeDetector.stop();
	        BGMusic bgm = BGMusic.getInst();
	        if(bgm != null)
	    	bgm.pause();
	    }
	    
	    @Override
	    protected void onStart()
	    {
		super.onStart();
		if(R.app_specific.hasAnalytics)
		    EasyTracker.getInstance().activityStart(this);
	    }
	    
	    @Override
	    protected void onStop()
	    {
		super.onStop();
		if(R.app_specific.hasAnalytics)
		    EasyTracker.getInstance().activityStop(this);
	    }
	    
	    /**
	     * Lets the footer handler release its resources before the activity is torn down.
	     */
	    @Override
	    protected void onDestroy()
	    {
		handler.onDestroy();
		super.onDestroy();
	    }
	    
	    
    /*******************************************************
     * Dialog Methods
     *******************************************************/
	    @Override
	    public void showLoginMsg(String why)
	    {
		Bundle b = new Bundle();
		b.putString("why", why);
		showDialog(DIALOG_SHOW_LOGIN, b);
	    }
	    
	    public void showMessage(String msg, int targetType, String target)
	    {
		Bundle b = new Bundle();
		b.putString("msg", msg);
		b.putString("target", target);
		b.putInt("type", targetType);
		// showDialog reuses a created dialog, so the old one goes and this message gets its own.
		removeDialog(DIALOG_SHOW_MSG);
		showDialog(DIALOG_SHOW_MSG, b);
	    }
	    
	    /**
	     * args is final so the button listeners read it on click. Both login buttons remove the
	     * dialog, so the next request rebuilds it with its new reason; Login opens
	     * AccountsActivity without finishing this one.
	     */
	    @Override
	    protected Dialog onCreateDialog(int id, final Bundle args)
	    {
		Dialog ret = null;
		switch(id)
		{
		case DIALOG_SHOW_LOGIN:
		    final String why = args.getString("why");
		    AlertDialog.Builder b = new AlertDialog.Builder(this);
		    b.setMessage("You need to login : " + why);
		    b.setCancelable(false);
		    b.setPositiveButton("Login", new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int id)
				{
				    ActivityWithFooter.this.removeDialog(DIALOG_SHOW_LOGIN);
				    launchActivity(AccountsActivity.class, false);
				}
			    });
		    b.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int id)
			{
			    ActivityWithFooter.this.removeDialog(DIALOG_SHOW_LOGIN);
			}
		    });
		    ret = b.create();
		    break;
		case DIALOG_SHOW_MSG:
		   final String msg = args.getString("msg");
		   ret = Utils.customAlertDialog(this, 
		       android.R.style.Theme_Translucent_NoTitleBar, 
		       R.layout.alert_dialog, 
		       R.id.title_msg, 
		       R.id.alert_msg, 
		       R.id.dismiss_btn, 
		       "Message From " + R.app_specific.CELEB_NAME + "!", 
		       msg, 
		       new View.OnClickListener() {
			@Override
			public void onClick(View v)
			{
			    // Read from the creation bundle when dismiss is tapped, so each message keeps its
			    // own target.
			    int targetType = args.getInt("type");
			    String target = args.getString("target");
			    switch(targetType)
			    {
			    case MSG_TARGET_TYPE_ACT:
				try
				{
				    launchActivity(Class.forName(target), false);
				}
				catch(Exception e)
				{
				    Log.e("ActivityWithFooter", e.getMessage(), e);
				}
				break;
			    case MSG_TARGET_TYPE_LINK:
				// A link target is opened with ACTION_VIEW by whichever app handles the URI.
				Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(target));
				startActivity(i);
				break;
			    }
			}
		    });
		   
		    break;
	    }
	    return (ret);
}
}
