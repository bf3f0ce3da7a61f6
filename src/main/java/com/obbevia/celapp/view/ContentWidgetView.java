/*
 * A content card that finds its child views through resource ids given as XML attributes. When it
 * is built from XML, initOpt reads the styleable attributes and inflates the configured layout
 * into this view. It also stores the ids of the title, text, date, like, source icon, thumbnail
 * and comment count children. Each getter looks up its child with findViewById on first call and
 * caches it. Each set...Value method gets the child through its getter and writes to it, so the
 * layout must already hold a view with that id.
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
import com.obbevia.lib.view.ImageWidgetView;

public class ContentWidgetView extends RelativeLayout {


	/**
	 * Layout resource inflated into this view; -1 means the attribute was absent or did not
	 * resolve to a resource.
	 */
	private int layoutId = -1;
	private int thumbnailId = -1;
	private int textId = -1;
	private int titleId = -1;
	private int dateId = -1;
	private int likeId = -1;
	private int srcIconId = -1;
	private int commentCountId = -1;
	
	/**
	 * Cached child views, null until the matching getter first finds them.
	 */
	private LikeWidgetView likeView = null;
	private TextView textView  =null;
	private TextView titleView = null;
	private TextView dateView = null;
	private ImageWidgetView srcIconView = null;
	private ImageWidgetView thumbnailView = null;
	private TextView commentCntView = null;
	
	/**
	 * Code-only construction skips initOpt, so nothing is inflated and the -1-guarded getters
	 * return null.
	 */
	public ContentWidgetView(Context context) {
		super(context);
	}
	
	public ContentWidgetView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initOpt(context, attrs);
	}

	public ContentWidgetView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initOpt(context, attrs);
	}	

	/**
	 * Only attributes actually present are visited, through getIndexCount and getIndex, so an
	 * absent attribute leaves its field at -1.
	 */
	private void initOpt(Context context, AttributeSet attrs)
	{
		 TypedArray a = context.obtainStyledAttributes(attrs,
                 R.styleable.ContentWidgetView);
		final int N = a.getIndexCount();
	    for (int i = 0; i < N; i++) {
	         int attr = a.getIndex(i);
	         switch (attr)
	         {
		         case R.styleable.ContentWidgetView_content_layout_id:
		        	 layoutId = a.getResourceId(attr,-1);
		        	 // Without a layout resource nothing is inflated, so the child ids stored
		        	 // afterwards point at no view in this widget.
		        	 if (layoutId == -1)
		        	 {
		        		 Log.e("ContentWidgetView", "No layout id given");
		        		 continue;
		        	 }
		        	 // Inflating with this view as root attaches the layout, so its children
		        	 // become descendants that the getters' findViewById can reach.
		        	 inflate(context,layoutId, this);
		        	 
		        	 break; 
		        	 
	        	case R.styleable.ContentWidgetView_title_id:
	        		 titleId = a.getResourceId(attr,-1);
	        		 break;
	        		 
	        	case R.styleable.ContentWidgetView_like_id:
	        		likeId =  a.getResourceId(attr,-1);
	        		break;
	        	
	        	case R.styleable.ContentWidgetView_thumbnail_id:
	        		 thumbnailId = a.getResourceId(attr,-1);
	        		 break;
	        		 
	        	case R.styleable.ContentWidgetView_text_id:
	        		textId = a.getResourceId(attr,-1);
	        		break;
	        	case R.styleable.ContentWidgetView_date_id:
	        		dateId = a.getResourceId(attr,-1);
	        		break;
	        		
	        	case R.styleable.ContentWidgetView_src_icon_id:
	        		srcIconId = a.getResourceId(attr,-1);
	        		break;
	        	case R.styleable.ContentWidgetView_comment_cnt_id:
	        		commentCountId = a.getResourceId(attr,-1);
                    break;
		     }
		
		}
		// Returns the TypedArray to the framework pool; it must not be read after this call.
		a.recycle();
        
	}
	
	public LikeWidgetView getLike()
	{
		// A failed lookup leaves the cache null, so the search runs again on the next call instead
		// of remembering the miss.
		if (likeView == null && likeId != -1)
		{
			likeView = (LikeWidgetView)findViewById(likeId);
		}
		return likeView;
	}

	public TextView getText()
	{
		if (textView == null && textId != -1)
		{
			textView = (TextView)findViewById(textId);
		}
		return textView;
	}
	
	public TextView getTitle()
	{
		if (titleView == null && titleId != -1)
		{
			titleView = (TextView)findViewById(titleId);
		}
		return titleView;
	}
	
	public TextView getDate()
	{
		if (dateView == null && dateId != -1)
		{
			dateView = (TextView)findViewById(dateId);
		}
		return dateView;
	}
	
	public ImageWidgetView getSrcIcon()
	{
		if(srcIconView == null && srcIconId != 1)
		{
			srcIconView = (ImageWidgetView)findViewById(srcIconId);
		}
		return srcIconView;
	}
	
	public ImageWidgetView getThumbnail()
	{
		if (thumbnailView == null && thumbnailId != -1)
		{
			thumbnailView = (ImageWidgetView)findViewById(thumbnailId);
		}
		return thumbnailView;
	}
	
	public TextView getCommentCnt()
	{
		if (commentCntView == null && commentCountId != -1)
		{
			commentCntView = (TextView)findViewById(commentCountId);
		}
		return commentCntView;
	}
    
	/**
	 * Precondition: text_id names a TextView in the inflated layout, since getText's result is
	 * used without a null check.
	 */
	public void setTextValue(String text)
	{
		TextView txt = getText();
		txt.setText(text);
	}
	
	public void setTitleValue(String text)
	{
		TextView txt = getTitle();
		txt.setText(text);
	}
	
	public void setDateValue(String date)
	{
		TextView txt = getDate();
		txt.setText(date);
	}
	
	public void setCommentCntValue(int cnt)
	{
		TextView txt = getCommentCnt();
		// Concatenation turns the int into its decimal text, e.g. 12 becomes "12". This selects
		// the CharSequence setText, not the int overload that would read 12 as a string resource
		// id.
		txt.setText(""+cnt);
	}
	
	public void setSrcIconValue(int resId)
	{
		ImageWidgetView img = getSrcIcon();
		img.setImageResource(resId);
	}
	
	/**
	 * Any exception thrown by ImageWidgetView.setImgUrl propagates to the caller.
	 */
	public void setSrcIconValue(String url) throws Exception
	{
		ImageWidgetView img = getSrcIcon();
		img.setImgUrl(url);
	}
	
	public void setThumbnailValue(int resId)
	{
		ImageWidgetView img = getThumbnail();
		img.setImageResource(resId);
	}
	
	public void setThumbnailValue(String url) throws Exception
	{
		ImageWidgetView img = getThumbnail();
		img.setImgUrl(url);
	}
	
	
	
}
