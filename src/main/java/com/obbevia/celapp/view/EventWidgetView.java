/*
 * An event row whose date, place, title, like widget and future-marker children are found by
 * resource ids given as XML attributes. initOpt only stores the ids and inflates nothing, so the
 * children must come from the XML that declares this view. The getters find each child on first
 * call and cache it. The marker helpers change the marker's visibility when it exists.
 */
package com.obbevia.celapp.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obbevia.celapp.R;

public class EventWidgetView extends RelativeLayout {

	/**
	 * -1 means the attribute was absent; the matching getter then returns null.
	 */
	private int dateId = -1;
	private int placeId = -1;
	private int titleId = -1;
	private int futureMarkerId = -1;
	private int likeId = -1;
	
	private TextView dateView = null;
	private TextView placeView = null;
	private TextView titleView = null;
	private View futureMarkerView = null;
	private LikeWidgetView likeView = null;
	
	/**
	 * Without attributes every id stays -1, so all five getters return null.
	 */
	public EventWidgetView(Context context) {
		super(context);
	}
	public EventWidgetView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initOpt(context,attrs);
	}
	public EventWidgetView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initOpt(context,attrs);
	}

	/**
	 * Only attributes present in the XML are visited, so absent ones keep -1; the array is
	 * recycled once the loop ends.
	 */
	private void initOpt(Context context, AttributeSet attrs)
	{
		 TypedArray a = context.obtainStyledAttributes(attrs,
                 R.styleable.EventWidgetView);
		final int N = a.getIndexCount();
	    for (int i = 0; i < N; i++) {
	         int attr = a.getIndex(i);
	         switch (attr)
	         {
        		case R.styleable.EventWidgetView_title_id:
        			titleId = a.getResourceId(attr, -1);
        			break;
        		case R.styleable.EventWidgetView_like_id:
        			likeId = a.getResourceId(attr, -1);
        			break;
        		case R.styleable.EventWidgetView_date_id:
        			dateId = a.getResourceId(attr, -1);
        			break;
        		case R.styleable.EventWidgetView_future_marker_id:
        			futureMarkerId = a.getResourceId(attr, -1);
        			break;
	        	case R.styleable.EventWidgetView_place_id:
	        		placeId = a.getResourceId(attr, -1);
	        		break;
		     }
		
			}
		a.recycle();
	}
	
	
	public LikeWidgetView getLike()
	{
		// A lookup that returns null is not cached, so it runs again on each call until the view
		// is found.
		if (likeView == null && likeId != -1)
		{
			likeView = (LikeWidgetView)findViewById(likeId);
		}
		return likeView;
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
	public TextView getPlace()
	{
		if (placeView == null && placeId != -1)
		{
			placeView = (TextView)findViewById(placeId);
		}
		return placeView;
	}
	/**
	 * futureMarkerId holds only the id; the view itself is kept in futureMarkerView.
	 */
	public View getFutureMarker()
	{
		if (futureMarkerView == null && futureMarkerId != -1)
		{
			futureMarkerView = findViewById(futureMarkerId);
		}
		return futureMarkerView;
	}
	
	/**
	 * INVISIBLE keeps the marker's space in the layout, so the row does not shift when it is
	 * hidden; does nothing when the marker is missing.
	 */
	public void hideFutureMarker()
	{
		View v = getFutureMarker();
		if (v != null)
		{
			v.setVisibility(View.INVISIBLE);
		}
	}
	
	public void showFutureMarker()
	{
		View v = getFutureMarker();
		if (v != null)
		{
			v.setVisibility(View.VISIBLE);
		}
	}
	
}
