/*
 * A news list row that maps a NewsItem onto thumbnail, title, description and created-date child
 * views. Their ids come from XML attributes. initOpt stores the ids without inflating anything, so
 * the children come from the XML that declares this view. The getters find each child with
 * findViewById and cache a non-null result. update fills each text view that exists and loads the
 * thumbnail from the item's image URL.
 */
package com.obbevia.celapp.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obbevia.celapp.R;
import com.obbevia.celapp.utils.db.types.NewsItem;
import com.obbevia.lib.view.ImageWidgetView;

public class NewsView extends RelativeLayout {

    /**
     * -1 marks an attribute that was not supplied.
     */
    private int thumbnailId = -1;
    private int likeId = -1;
    private int titleId = -1;
    private int descId = -1;
    private int createdDateId = -1;

    private ImageWidgetView thumbnailView = null;
    private TextView title = null;
    private TextView desc = null;
    private LikeWidgetView like = null;
    private TextView createdDate = null;


    /**
     * Code-only construction reads no attributes, so every id stays -1.
     */
    public NewsView(Context context) {
        super(context);
    }
    public NewsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.initOpt(context,attrs);
    }
    public NewsView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.initOpt(context, attrs);
    }


    private void initOpt(Context context,AttributeSet attrs)
    {
        TypedArray a = context.obtainStyledAttributes(attrs,
                R.styleable.NewsView);
        final int N = a.getIndexCount();
        for (int i = 0; i < N; i++) {
            int attr = a.getIndex(i);
            switch (attr)
            {
                case R.styleable.NewsView_title_id:
                    this.titleId = a.getResourceId(attr,-1);
                    break;
                case R.styleable.NewsView_like_id:
                    this.likeId = a.getResourceId(attr,-1);

                    break;
                case R.styleable.NewsView_desc_id:
                    this.descId = a.getResourceId(attr, -1);
                    break;

                case R.styleable.NewsView_thumbnail_id:
                    this.thumbnailId = a.getResourceId(attr,-1);
                    break;

                case R.styleable.NewsView_created_date_id:
                    this.createdDateId = a.getResourceId(attr,-1);
                    break;
            }
        }
        a.recycle();
    }

    public ImageWidgetView getThumbnail()
    {
        // The lookup runs whenever nothing is cached, so a missing view is searched for again on
        // every call.
        if (thumbnailView == null) {
            thumbnailView = (ImageWidgetView) findViewById(thumbnailId);
        }

        return thumbnailView;
    }

    public TextView getTitle()
    {
        if (title == null)
        {
            title = (TextView)findViewById(titleId);
        }
        return title;
    }

    public TextView getDesc()
    {
        if (desc == null)
        {
            desc = (TextView)findViewById(descId);
        }
        return desc;
    }

    public LikeWidgetView getLike()
    {
        if (like == null)
        {
            like = (LikeWidgetView)findViewById(likeId);
        }
        return like;
    }

    public TextView getCreatedDate()
    {
        if (createdDate == null)
        {
            createdDate = (TextView)findViewById(createdDateId);
        }
        return createdDate;
    }

    /**
     * Each text view is set only when its getter finds it, so a layout may leave any of them out.
     */
    public void update(NewsItem newsItem)
    {
        if (this.getTitle() != null)
            getTitle().setText(newsItem.getTitle());

        if (this.getDesc() != null)
            getDesc().setText(newsItem.getComments());

        if (this.getCreatedDate() != null)
        getCreatedDate().setText(newsItem.createdSince());
        // Any exception while loading the thumbnail is logged and swallowed, including one raised
        // when no thumbnail view was found, so the text already set stays in place.
        try{
            getThumbnail().setImgUrl(newsItem.getImg());
        }
        catch(Exception e)
        {
            Log.e("NewsView",e.getMessage(),e);
        }
    }

}
