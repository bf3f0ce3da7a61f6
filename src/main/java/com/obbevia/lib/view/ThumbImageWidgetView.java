/*
 * An ImageWidgetView created with a 30 by 30 dp target, which is then replaced by the img_width
 * and img_height attributes.
 */
package com.obbevia.lib.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import com.obbevia.celapp.R;

public class ThumbImageWidgetView extends ImageWidgetView {

	public ThumbImageWidgetView(final Context context, AttributeSet attrs) {
		super(context, attrs, 30, 30);
		setDim(context, attrs);
	}

	public ThumbImageWidgetView(final Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle, 30, 30);
		setDim(context, attrs);
	}
	
	/**
	 * Both values are read with getDimension and cast to int; a missing attribute passes -1 to
	 * setWidth or setHeight in place of the 30 dp default.
	 */
	private void setDim(final Context c, AttributeSet attrs) {
		int w = -1;
		int h = -1;
		TypedArray a = c.obtainStyledAttributes(attrs, R.styleable.ThumbImageWidgetView);
		final int N = a.getIndexCount();
        for (int i = 0; i < N; i++)
        {
            int attr = a.getIndex(i);
            switch (attr)
            {
                case R.styleable.ThumbImageWidgetView_img_width:
                	w = (int)a.getDimension(attr, -1);
                    break;

                case R.styleable.ThumbImageWidgetView_img_height:
                	h = (int)a.getDimension(attr, -1);
                	break;
            }
        }
        a.recycle();	
        
        this.setWidth(w);
        this.setHeight(h);
	}
	
}
