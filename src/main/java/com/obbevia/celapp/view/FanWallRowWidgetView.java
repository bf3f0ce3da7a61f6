/*
 * A fan wall row that inflates a configured layout into itself and exposes its profile image and a
 * nested content widget. The ids of both children come from XML attributes. The getters find each
 * child on first call and cache it, and the setters put an image resource or URL into the profile
 * image.
 */
package com.obbevia.celapp.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;

import com.obbevia.celapp.R;
import com.obbevia.lib.view.ImageWidgetView;

public class FanWallRowWidgetView extends RelativeLayout {

	/**
	 * -1 marks an attribute that was not supplied or did not resolve.
	 */
	private int layoutId = -1;
	private int contentViewId = -1;
	private int profileImgId = -1;
	
	private ImageWidgetView profileImgView = null;
	private ContentWidgetView contentView = null;
	
	public FanWallRowWidgetView(Context context) {
		super(context);
	}
	public FanWallRowWidgetView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initOpt(context, attrs);
	}
	public FanWallRowWidgetView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initOpt(context, attrs);
	}
	private void initOpt(Context context, AttributeSet attrs)
	{
		 TypedArray a = context.obtainStyledAttributes(attrs,
                 R.styleable.FanWallRowWidgetView);
         final int N = a.getIndexCount();
         for (int i = 0; i < N; i++) {
             int attr = a.getIndex(i);
             switch (attr)
             {
             // When the layout id does not resolve, the error is logged and nothing is inflated,
             // so the getters later find no children.
             case R.styleable.FanWallRowWidgetView_content_layout_id:
	        	 layoutId = a.getResourceId(attr,-1);
	        	 if (layoutId == -1)
	        	 {
	        		 Log.e("ContentWidgetView", "No layout id given");
	        		 continue;
	        	 }
	        	 // Attaching the inflated layout to this view lets the getters reach its children
	        	 // with findViewById.
	        	 inflate(context,layoutId, this);
	        	 break;
             case R.styleable.FanWallRowWidgetView_content_view_id:
            	 contentViewId = a.getResourceId(attr, -1);
            	 break;
             case R.styleable.FanWallRowWidgetView_profile_pic_id:
                profileImgId = a.getResourceId(attr, -1);
                break;
             }
         }
         a.recycle();
	}
	
	public ImageWidgetView getProfileImg()
	{
		if (profileImgView == null && profileImgId != -1)
		{
			profileImgView = (ImageWidgetView)findViewById(profileImgId);
		}
		return profileImgView;
	}
	
	/**
	 * Gives access to the ContentWidgetView nested in the inflated layout, through which its
	 * title, text and other fields are set.
	 */
	public ContentWidgetView getContent()
	{
		if (contentView == null && contentViewId != -1)
		{
			contentView = (ContentWidgetView)findViewById(contentViewId);
		}
		return contentView;
	}
	
	/**
	 * Precondition: profile_pic_id names an ImageWidgetView in the layout, since the getter's
	 * result is used directly.
	 */
	public void setProfileImgValue(int resId)
	{
		ImageWidgetView curWidget = getProfileImg();
		curWidget.setImageResource(resId);
	}
	
	/**
	 * Exceptions from setImgUrl propagate to the caller.
	 */
	public void setProfileImgValue(String url) throws Exception
	{
		ImageWidgetView curWidget = getProfileImg();
		curWidget.setImgUrl(url);
	}
		
	
}
