/*
 * A like widget that inflates a configured layout and reads a like-count view id and a table name
 * from XML. At the end of initOpt it builds a LikeWidgetHandler bound to this view, which
 * getLikeHandler exposes. The handler is created once, after all attributes are read, so it sees
 * the final table value.
 */
package com.obbevia.celapp.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obbevia.celapp.R;
import com.obbevia.celapp.utils.ActivityInterfaceWithFooter;
import com.obbevia.celapp.utils.like.LikeWidgetHandler;

public class LikeWidgetView extends RelativeLayout {

	private LikeWidgetHandler handler = null;
	private int likeCntId = -1; 
	private String table = null;
	private TextView likeCnt = null;
	private int layoutId = -1;
	
	/**
	 * Code-only construction skips initOpt, so no layout is inflated and getLikeHandler returns
	 * null.
	 */
	public LikeWidgetView(Context context) {
		super(context);
	}
	public LikeWidgetView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initOpt(context, attrs);
	}
	public LikeWidgetView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initOpt(context, attrs);
	}
	
	public LikeWidgetHandler getLikeHandler()
	{
		return this.handler;
	}
	
	private void initOpt(Context context,AttributeSet attrs)
	{
		TypedArray a = context.obtainStyledAttributes(attrs,
                R.styleable.LikeWidgetView);
		final int N = a.getIndexCount();
        for (int i = 0; i < N; i++) {
            int attr = a.getIndex(i);
            switch (attr)
            {
            case R.styleable.LikeWidgetView_like_layout_id:
	        	 layoutId = a.getResourceId(attr,-1);
	        	 // Without a layout resource the error is logged and nothing is inflated into this
	        	 // widget.
	        	 if (layoutId == -1)
	        	 {
	        		 Log.e("LikeView", "No like layout id given");
	        		 continue;
	        	 }
	        	 inflate(context,layoutId, this);
	        	 break;
            case R.styleable.LikeWidgetView_like_cnt_id:
            	this.likeCntId = a.getResourceId(attr, -1);
            	// A missing count id is only logged; getLikeCnt then returns null.
            	if (likeCntId == -1)
            	{
            		Log.e("LikeView", "No like cnt id given");
            	}
            	break;
            // The table name stays null when the attribute is absent and is passed to the handler
            // unchanged.
            case R.styleable.LikeWidgetView_like_table:
            	this.table = a.getString(attr);
            	break;
            	}
        	}
          a.recycle();
          // The handler receives an ActivityInterfaceWithFooter only when the context is one;
          // otherwise it gets null alongside the plain context.
          ActivityInterfaceWithFooter act = null;
          if (context instanceof ActivityInterfaceWithFooter)
          {
        	  act = (ActivityInterfaceWithFooter)context;
          }
          this.handler = new  LikeWidgetHandler(act, context,this.table,this);
	}
	
	public TextView getLikeCnt()
	{
		// Looks up once and caches; a null result is searched for again on later calls.
		if (likeCnt == null && likeCntId != -1)
		{
			likeCnt  = (TextView)findViewById(this.likeCntId);
		}
		return likeCnt;
	}
	
}
