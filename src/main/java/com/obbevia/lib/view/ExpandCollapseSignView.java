/*
 * An ImageView whose background switches between two drawables named by the expand_id and
 * collapse_id XML attributes. initOpt reads them once at construction, and expand() and collapse()
 * then apply the matching one.
 */
package com.obbevia.lib.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.obbevia.celapp.R;

public class ExpandCollapseSignView extends ImageView {

	/**
	 * Both stay -1 when the attribute is missing or the one-argument constructor is used; the
	 * background is then left as it is.
	 */
	private int expandId = -1;
	private int collapseId = -1;
	
	public ExpandCollapseSignView(Context context) {
		super(context);
	}
	
	public ExpandCollapseSignView(final Context context, AttributeSet attrs) {
		super(context, attrs);
		initOpt(context, attrs);
	}
	
	public ExpandCollapseSignView(final Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initOpt(context, attrs);
	}
	
	private void initOpt(final Context c, AttributeSet attrs) {
		// Only attributes present in the layout are visited, so an absent one keeps its -1; the
		// TypedArray is recycled afterwards, as the framework requires.
		TypedArray a = c.obtainStyledAttributes(attrs, R.styleable.ExpandCollapseSignView);
		final int N = a.getIndexCount();
        for (int i = 0; i < N; i++)
        {
            int attr = a.getIndex(i);
            switch (attr)
            {
                case R.styleable.ExpandCollapseSignView_expand_id:
                	this.expandId = a.getResourceId(attr, -1);
                    break;

                case R.styleable.ExpandCollapseSignView_collapse_id:
                	this.collapseId = a.getResourceId(attr, -1);
                	break;
            }
        }
        a.recycle();	
	}
	
	/**
	 * Does nothing when no expand drawable was configured, and repeated calls just set the same
	 * background again.
	 */
	public void expand() {
		if (this.expandId != -1) {
			this.setBackgroundResource(this.expandId);
		}
	}
	
	public void collapse() {
		if (this.collapseId != -1) {
			this.setBackgroundResource(this.collapseId);
		}
	}

}
