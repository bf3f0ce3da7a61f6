/*
 * A Gallery that reads video, news and photo layout resource ids from its XML attributes once at
 * construction and hands them out through MultiItemContainerView. An id stays -1 when its
 * attribute is absent or the one-argument constructor is used, so callers must treat -1 as unset.
 */
package com.obbevia.lib.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.Gallery;

import com.obbevia.celapp.R;

public class MultiItemGalleryView extends Gallery implements MultiItemContainerView {

	private int videoLayoutId = -1;
	private int newsLayoutId = -1;
	private int photoLayoutId = -1;

	public MultiItemGalleryView(Context context) {
		super(context);
	}
	
	public MultiItemGalleryView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initOpt(context, attrs);
	}
	
	public MultiItemGalleryView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initOpt(context, attrs);
	}
	
	private void initOpt(final Context c, AttributeSet attrs) {
		// Only attributes set in the layout are visited; the TypedArray is recycled afterwards, as
		// the framework requires.
		TypedArray a = c.obtainStyledAttributes(attrs, R.styleable.MultiItemGalleryView);
		final int N = a.getIndexCount();        
        for (int i = 0; i < N; i++) {            
            int attr = a.getIndex(i);
            switch (attr)
            {                
                case R.styleable.MultiItemGalleryView_video_layout_id:
                    this.videoLayoutId = a.getResourceId(attr, -1);
                    break;
                    
                case R.styleable.MultiItemGalleryView_news_layout_id:
                	this.newsLayoutId = a.getResourceId(attr, -1);
                    break;

                case R.styleable.MultiItemGalleryView_photo_layout_id:
                	this.photoLayoutId = a.getResourceId(attr, -1);
                break;
            }
        }
        a.recycle();	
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
}
