/*
 * A ListView that, like the gallery variant, exposes three layout ids read from XML, and adds two
 * behaviours. When a scroll settles, the listener picks a child and smooth-scrolls it to the
 * vertical middle, muting itself while that correction runs. Once an adapter is set,
 * startAnimationTimer can run a Timer that sends a message to the view's Handler every delay
 * milliseconds, and the Handler selects the item after the last visible one.
 */
package com.obbevia.lib.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.obbevia.celapp.R;

import java.util.Timer;
import java.util.TimerTask;

public class MultiItemListView extends ListView implements MultiItemContainerView, TimerAnimatedView {

	private int videoLayoutId = -1;
	private int newsLayoutId = -1;
	private int photoLayoutId = -1;

	public MultiItemListView(Context context) {
		super(context);
	}
	
	public MultiItemListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initOpt(context, attrs);
	}
	
	public MultiItemListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initOpt(context, attrs);
	}
	
	private void initOpt(final Context c, AttributeSet attrs) {
		TypedArray a = c.obtainStyledAttributes(attrs, R.styleable.MultiItemListView);
		final int N = a.getIndexCount();        
        for (int i = 0; i < N; i++) {            
            int attr = a.getIndex(i);
            switch (attr)
            {                
                case R.styleable.MultiItemListView_video_layout_id:
                    this.videoLayoutId = a.getResourceId(attr, -1);
                    break;
                    
                case R.styleable.MultiItemListView_news_layout_id:
                	this.newsLayoutId = a.getResourceId(attr, -1);
                    break;

                case R.styleable.MultiItemListView_photo_layout_id:
                	this.photoLayoutId = a.getResourceId(attr, -1);
                break;
            }
        }
        a.recycle();

		// The snapping listener is installed only by the attribute constructors; the one-argument
		// constructor leaves it off.
		this.setOnScrollListener(this.scrollListener);
	}
	
	@Override
	public int getNewsLayoutId() {
		return this.newsLayoutId;
	}

	@Override
	public int getVideoLayoutId() {
		return this.videoLayoutId;
	}

	@Override
	public int getPhotoLayoutId() {
		return this.photoLayoutId;
	}
	
	private OnScrollListener scrollListener = new OnScrollListener() {

		private boolean handleScrollChange = true;
		
		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {

		}

		/**
		 * Moves the Scroll View so the center of the active view or its center if there are
		 * multiple is vertically in the center of the view.
		 */
		@Override
		public void onScrollStateChanged(final AbsListView view, int scrollState) {
			if (handleScrollChange == true && scrollState == SCROLL_STATE_IDLE) {
				View centerView;
				
				if (view.getLastVisiblePosition() - view.getFirstVisiblePosition() > 1) {
					// More than two rows visible: take the middle child
					centerView = view.getChildAt(Math.round(view.getChildCount() / 2));
				} else {
					// Otherwise pick the bottom or the top child
               View bottomview = view.getChildAt(view.getChildCount()-1);
               // For example, a bottom child 200 high whose top is 80 px below the list top is
               // chosen, since 80 < 100; otherwise the first child is used.
               if(bottomview.getTop()< (bottomview.getHeight()/2)){
            	  centerView = bottomview;
               }else{
                   centerView = view.getChildAt(0);
               }
				}
				
				// For example, a list 800 high and a child 200 high give an offset of 300; a child
				// 500 below the list's top then scrolls by 200.
				int wantedOffset = (view.getHeight() - centerView.getHeight()) / 2;

				int[] locs = new int[2];
				centerView.getLocationInWindow(locs);
				int[] listLocs = new int[2];
				view.getLocationInWindow(listLocs);
				
				final int scrollby = locs[1] - listLocs[1] - wantedOffset;
				
				// The snap itself ends in an idle state, which would trigger another snap; the
				// flag comes back 1000 ms after the 300 ms scroll starts.
				handleScrollChange = false;
				view.post(new Runnable() {
					@Override
					public void run() {
						view.smoothScrollBy(scrollby, 300);
						view.postDelayed(new Runnable() {
							public void run() {
								handleScrollChange = true;
							}
						}, 1000);
					}
				});
			}
		}
	};
	
	private Timer animationTimer = null;
	private boolean readyForAnimationTimer = false;
	/**
	 * Milliseconds between steps; setDelay multiplies the current value, so calling setDelay(2)
	 * twice gives 12000, and only timers started later use it.
	 */
	private int delay = 3000;
	
	public void setDelay(int delayMultiplier) {
		this.delay = this.delay * delayMultiplier;
	}
	
	public int getDelay() {
		return this.delay;
	}
	
	public void setAdapter(ListAdapter adapter) {
		super.setAdapter(adapter);
		readyForAnimationTimer = true;
	}
	
	private final Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			Log.e("MultiItemListView", "Handler");
			// If the last visible position is 9 of 10 items, selection wraps to 0; an empty
			// adapter returns early, which avoids a modulo by zero.
			int pos = getLastVisiblePosition();
			int count = getAdapter().getCount();
			if (count == 0) {
				return;
			}
			pos = (pos+1) % count;
			setSelection(pos);
		}
	};
	
	public void startAnimationTimer() {
		// Does nothing before setAdapter or while a timer is already running; the first step fires
		// immediately.
		if (this.readyForAnimationTimer == true && this.animationTimer == null) {
			this.animationTimer = new Timer();
			this.animationTimer.schedule(new TimerTask() {
				@Override
				public void run() {
					Log.d("MultiItemListView", "TIMER run");
					// TimerTask runs on the Timer's own thread, so the view change is handed to
					// the Handler instead of being done here.
					handler.sendEmptyMessage(2);
				}
			}, 0, getDelay());
		}
	}
	
	public void stopAnimationTimer() {
		if (this.animationTimer != null) {
			this.animationTimer.cancel();
			// A cancelled Timer cannot be reused, so the field is cleared to let the next start
			// create a new one.
			this.animationTimer = null;
		}
	}
}
