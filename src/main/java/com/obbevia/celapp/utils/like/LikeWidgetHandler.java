package com.obbevia.celapp.utils.like;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.obbevia.celapp.utils.ActivityInterfaceWithFooter;
import com.obbevia.celapp.view.LikeWidgetView;
import com.obbevia.lib.utils.Utils;

/**
 * For like widget management which mainly just manages click handling
 * and contains other widget components to it.
 * 
 * It works like this,
 * @formatter:off
 * 
 * 1) Widget is init via
 * 	  new LikeWidgetHandler(...)
 * 2) widget is then used to get
 * 		- getLikeCnt()
 * 		- etc
 * 3) Notified clicks via onClick(...) listener
 * @formatter:on
 */
public class LikeWidgetHandler implements View.OnClickListener {

    /**
     * CMS and TWITTER both build a plain LikeManager, which picks the network from the login mode.
     * Only FB likes directly on Facebook through extId.
     */
    public static enum Mode {
        CMS,
        FB,
        TWITTER,
    }

    private String tbl = null;

    private TextView likeCnt = null;

    /**
     * Stays -1 until setId is called, and is passed on as-is.
     */
    private int id = -1;

    private ActivityInterfaceWithFooter act = null;

    private View likeBtn = null;

    private Story story = null;
    
    private String extId = null;

    private Context context = null;

    private Mode mode = Mode.CMS;

    /**
     * Main constructor. Where we like is chosen via setMode: CMS, FB or
     * twitter.
     * 
     * @param act
     * @param context
     * @param tbl
     * @param like
     */
    public LikeWidgetHandler(ActivityInterfaceWithFooter act, Context context,
            String tbl, LikeWidgetView like) {
        this.act = act;
        this.context = context;
        this.tbl = tbl;
        this.likeCnt = like.getLikeCnt();
        this.likeBtn = like;
        // Clicks on the widget's children are routed to onClick.
        Utils.setClickListenerOnChildren(this, like, null);
    }

    public TextView getLikeCnt() {
        return likeCnt;
    }

    public View getLikeBtn() {
        return likeBtn;
    }

    public void setAct(ActivityInterfaceWithFooter act) {
        this.act = act;
    }

    /**
     * The setters take effect on the next click, because onClick builds a fresh manager each time.
     */
    public void setStory(Story story) {
        this.story = story;
    }
    
    public void setId(int id) {
        this.id = id;
    }

    public void setExtId(String id) {
        this.extId = id;
    }
    
    public void setMode(Mode mode) {
        this.mode = mode;
    }

    public void updateLikes(int likes) {
        likeCnt.setText("" + likes);
    }

    public void setTbl(String tbl) {
        this.tbl = tbl;
        // TODO: reset click listener to pull tbl. see also onClick
    }

    @Override
    public void onClick(View v) {
        // A new manager per click picks up the current tbl, id, story, extId and mode.
        LikeManager mgr = null;
        try {
            switch (mode) {
            case CMS:
                mgr = new LikeManager(act, context, likeCnt, likeBtn, tbl, id,
                        story);
                break;
            case FB:
                mgr = new FBLikeManager(act, context, likeCnt, likeBtn, tbl, id, extId);
                break;
            case TWITTER:
            	mgr = new LikeManager(act, context, likeCnt, likeBtn, tbl, id,
                        story);
            	break;
            }
            mgr.like();
        } catch (Exception e) {
            // Failures from like() are only logged and nothing is shown to the user.
            Log.e("LikeWidgetHandler", e.getMessage(), e);
        }
        
    }

}
