/*
 * News list backed by a List of NewsItem; it extends SimpleCursorAdapter but passes no cursor, and
 * overrides getCount and getView to read the list instead. Each row is a NewsView whose holder
 * gives the like widget's handler the activity and sends clicks on the row's children to showNews,
 * which opens WebActivity on the item's link. On each bind the holder sets the handler's id, a
 * story URL chosen by the activity's like property, the like button's enabled state and like
 * count, then updates the view.
 */
package com.obbevia.celapp.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SimpleCursorAdapter;

import com.obbevia.celapp.activity.NewsActivity;
import com.obbevia.celapp.activity.WebActivity;
import com.obbevia.celapp.utils.R;
import com.obbevia.celapp.utils.db.types.NewsItem;
import com.obbevia.celapp.utils.like.LikeWidgetHandler;
import com.obbevia.celapp.utils.like.Story;
import com.obbevia.celapp.view.NewsView;
import com.obbevia.lib.utils.Utils;

import java.util.List;

public class NewsAdapter extends SimpleCursorAdapter {
  
  private class Holder implements View.OnClickListener {
    NewsView newsView = null;
    private NewsItem news = null;
    LikeWidgetHandler handler = null;
    
    public Holder(Context context, View v) {
      newsView = (NewsView)v;
      // The handler is fetched once per view and reconfigured on every bind for the current item.
      handler = newsView.getLike().getLikeHandler();
      handler.setAct(act);
      Utils.setClickListenerOnChildren(this, v, newsView.getLike());
    }
    public void updatePosition(NewsItem n, int position) {
      news = n;
      
      handler.setId(n.getId());
      
      // Stays null for like property values other than the two handled below, so the Story then
      // gets a null URL.
      String url = null;
      R.app_specific.LikePropertyType likeProp = act.getLikeProperty();
      
      switch (likeProp) {
      case DEFAULT_BLOTC_LINK:
        // Built from the app cid and the news item's id.
        url = "http://cms.example/cms_web/CelAppCMS/src/admin/magazine.php?cid=" + R.app_specific.getCid() + "&news_id=" + n.getId() + "&item=video";
        break;
      case CONTENT_URL:
        url = news.getLink();
        break;
      default:
        break;
      }
      handler.setStory(new Story(null, url));

      
      // The like button is disabled once the user has liked the item and enabled otherwise, since
      // a recycled row may carry the other state.
      if (n.getILike()) {
        Utils.disable(handler.getLikeBtn());
      } else {
        Utils.enable(handler.getLikeBtn());
      }
      handler.updateLikes(n.getLikeCnt());
      
      newsView.update(n);
    }
    @Override
    public void onClick(View v) {
      showNews(act, news);
    }
  }
  
  private List<NewsItem> items = null;
  private NewsActivity act = null;
  private LayoutInflater mInflater = null;
  private int rowId;

  public NewsAdapter(NewsActivity act, int rowId, List<NewsItem> items) {
    // Null cursor and column mappings: the parent's cursor binding is not used.
    super(act, rowId, null, null, null);
    this.rowId = rowId;
    this.items = items;
    this.mInflater = LayoutInflater.from(act);
    this.act = act;
  }
  
  /**
   * Replaces the list reference; a null list is allowed and shows as empty.
   */
  public void updateItems(List<NewsItem> items) {
    this.items = items;
    notifyDataSetChanged();
  }
  
  public int getCount() {
    return items == null ? 0 : items.size();
  }

  
  /**
   * Static so that other adapters can open a news item too; starts WebActivity with the header
   * "News" and the item's link.
   */
  public static void showNews(Activity act, NewsItem news) {
    // Load html page
    Intent req = new Intent(act, WebActivity.class);
    req.putExtra("header", "News");
    req.putExtra("url", news.getLink());
    act.startActivity(req);
  }
  
  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    View v;
    Holder h;
    
    if (convertView == null) {
      v = mInflater.inflate(rowId, parent, false);
      h = new Holder(act, v);
      v.setTag(h);
    } else {
      v = convertView;
      h = (Holder)v.getTag();
    }

    NewsItem item = items.get(position);
    h.updatePosition(item, position);
    
    return v;
  }

}
