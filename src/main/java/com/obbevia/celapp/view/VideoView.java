/*
 * Shows one MusicOrVideo entry inside a RelativeLayout. XML attributes give the ids of the child
 * views for the title, description, duration, like widget and preview image. Each getter finds its
 * child on first use and keeps the result. update copies the entry's title, description, duration
 * and screenshot URL into the children that exist.
 */
package com.obbevia.celapp.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obbevia.celapp.R;
import com.obbevia.celapp.utils.db.types.MusicOrVideo;
import com.obbevia.lib.view.ImageWidgetView;

public class VideoView extends RelativeLayout{
    /**
     * Each id stays -1 when its attribute is missing or when the context-only constructor is used,
     * and the getters then return null.
     */
    private int previewId = -1;
    private int titleId = -1;
    private int descId = -1;
    private int likeViewId = -1;
    private int durationId = -1;

    /**
     * Filled lazily by the getters. While a view is null, each call repeats the lookup.
     */
    private LikeWidgetView likeView = null;
    private TextView descView = null;
    private TextView titleView = null;
    private TextView durationView = null;
    private ImageWidgetView previewView = null;

    public VideoView(Context context) {
        super(context);
    }

    public VideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initOpt(context, attrs);
    }

    public VideoView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initOpt(context, attrs);
    }

    private void initOpt(Context c, AttributeSet attrs) {
        TypedArray typedArray = c.obtainStyledAttributes(attrs, R.styleable.VideoView);
        int indexCount = typedArray.getIndexCount();
        for (int i = 0; i < indexCount; i++) {
            int attr = typedArray.getIndex(i);
            switch (attr) {
                case R.styleable.VideoView_title_id:
                    titleId = typedArray.getResourceId(attr, -1);
                    break;
                case R.styleable.VideoView_like_id:
                    likeViewId = typedArray.getResourceId(attr, -1);
                    break;
                case R.styleable.VideoView_desc_id:
                    descId = typedArray.getResourceId(attr, -1);
                    break;
                case R.styleable.VideoView_preview_id:
                    previewId = typedArray.getResourceId(attr, -1);
                    break;
                case R.styleable.VideoView_duration_id:
                    durationId = typedArray.getResourceId(attr, -1);
                    break;
            }
        }
        typedArray.recycle();
    }

    public LikeWidgetView getLike() {
        // Searches only when a positive id was configured. When no child has that id, the lookup
        // returns null and is tried again on the next call.
        if (likeView == null && likeViewId > 0) {
            likeView = (LikeWidgetView) findViewById(likeViewId);
        }
        return likeView;
    }

    public TextView getDesc() {
        if (descView == null && descId > 0) {
            descView = (TextView) findViewById(descId);
        }
        return  descView;
    }

    public TextView getTitle() {
        if (titleView == null && titleId > 0) {
            titleView = (TextView) findViewById(titleId);
        }
        return titleView;
    }

    public TextView getDuration() {
        if (durationView == null && durationId > 0) {
            durationView = (TextView) findViewById(durationId);
        }
        return durationView;
    }

    public ImageWidgetView getPreview() {
        if (previewView == null && previewId > 0) {
            previewView = (ImageWidgetView) findViewById(previewId);
        }
        return previewView;
    }

    /**
     * Skips any child that is absent. The like widget is not touched here.
     */
    public void update(MusicOrVideo video) {
        TextView t = getTitle();
        if (t != null) t.setText(video.getTitle());

        t = getDesc();
        if (t != null) t.setText(video.getDescription());

        t = getDuration();
        if (t != null) t.setText(video.getDuration());

        // Only the preview can fail here. Its exception is logged, and the text already set stays
        // in place.
        try {
            final ImageWidgetView img = getPreview();
            if (img != null) img.setImgUrl(video.getScreenShot());
        } catch (Exception e) {
            Log.e(VideoView.class.getSimpleName(), e.getMessage(), e);
        }
    }
}
