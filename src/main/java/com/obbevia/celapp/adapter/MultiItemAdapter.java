/*
 * Adapter for a mixed list of MusicOrVideo, NewsItem and Image objects, each shown with its own
 * layout taken from the MultiItemContainerView. getView picks the type with instanceof, drops a
 * recycled view whose class does not match that type, and inflates a fresh one with a
 * type-specific click listener set on its children and kept as the view's tag. It then binds the
 * item and hands it to that listener. A click either opens the item itself or, when openActualItem
 * is false, launches the screen of the menu entry menuJsonId with that entry's arguments in a
 * Bundle.
 */
package com.obbevia.celapp.adapter;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;

import com.obbevia.celapp.utils.ActivityInterfaceWithFooter;
import com.obbevia.celapp.utils.R;
import com.obbevia.celapp.utils.db.types.Image;
import com.obbevia.celapp.utils.db.types.MusicOrVideo;
import com.obbevia.celapp.utils.db.types.NewsItem;
import com.obbevia.celapp.view.NewsView;
import com.obbevia.celapp.view.VideoView;
import com.obbevia.lib.utils.MenuManager;
import com.obbevia.lib.utils.Utils;
import com.obbevia.lib.view.ImageWidgetView;
import com.obbevia.lib.view.MultiItemContainerView;

import java.util.Iterator;
import java.util.List;

public class MultiItemAdapter extends BaseAdapter {
  
  /**
   * Kept as the row's tag and reused across binds; setVideo is called on every bind so a click
   * always refers to the row's current item.
   */
  private class VideoClickListener implements View.OnClickListener {
    private MusicOrVideo video = null;
    public void setVideo(MusicOrVideo m) {
      video = m;
    }
    public void onClick(View v) {
      if (openActualItem) {
        VideoAdapter.showYoutubeVideo(act, video);
      } else {
        launch(menuJsonId);
      }
    }
  }
  private class NewsClickListener implements View.OnClickListener {
    private NewsItem news = null;
    public void setNews(NewsItem n) {
      news = n;
    }
    public void onClick(View v) {
      if (openActualItem) {
        NewsAdapter.showNews(act, news);
      } else {
        launch(menuJsonId);
      }
    }
  }
  private class PhotoClickListener implements View.OnClickListener {
    private Image image = null;
    public void setImage(Image img) {
      image = img;
    }
    public void onClick(View v) {
      if (openActualItem) {
        Log.e("MultiItemAdapter", "NYI", new Exception("NYI"));
      } else {
        launch(menuJsonId);
      }

    }
  }
  
  private List<Object> list = null;
  private LayoutInflater mInflater = null;
  private MultiItemContainerView miContainerView = null;
  private Activity act = null;
  /**
   * Chosen once in the constructor; decides for every listener whether a click opens the item or
   * the menu entry's screen.
   */
  private boolean openActualItem = false;
  private Bundle newActArgs = null;
  /**
   * Menu entry looked up by launch() when clicks do not open the actual item.
   */
  private String menuJsonId = null;
  
  public MultiItemAdapter(Context context, String menuId, Activity act, MultiItemContainerView miContainerView,
      List<Object> list, boolean openActualItem, Bundle args) {
    this.miContainerView = miContainerView;
    this.list = list;
    this.act = act;
    this.openActualItem = openActualItem;
    this.newActArgs = args;
    mInflater = LayoutInflater.from(context);
    menuJsonId = menuId;
  }
  
  @Override
  public int getCount() {
    return list.size();
  }

  @Override
  public Object getItem(int position) {
    return position;
  }

  @Override
  public long getItemId(int position) {
    return position;
  }

  @Override
  public View getView(int pos, View convertView, ViewGroup root) {
    // Elements of any other class are not shown; they are logged and give a null view.
    Object item = list.get(pos);
    boolean isVideo = false;
    boolean isNews = false;
    boolean isPhoto = false;
    
    if (item instanceof MusicOrVideo) {
      isVideo = true;
    } else if (item instanceof NewsItem) {
      isNews = true;
    } else if (item instanceof Image) {
      isPhoto = true;
    }
    
    if (!(isVideo || isNews || isPhoto)) {
      // Unknown item type
      Exception e = new Exception("Unexpected");
      Log.e("MultiItemAdapter", e.getMessage(), e);
      convertView = null;
    } else {
      // The adapter reports a single view type, so the list may pass in a view built for another
      // type; it is reused only if its class fits the current item.
      if (convertView != null) {
        if (isVideo) {
          if (!(convertView instanceof VideoView)) {
            convertView = null;
          }
        } else if (isNews) {
          if (!(convertView instanceof RelativeLayout)) {
            convertView = null;
          }
        }
        else if (isPhoto) {
          if (!(convertView instanceof ImageWidgetView)) {
            convertView = null;
          }
        }
      }
  
      if (convertView == null) {
        // Stays -1 only for unknown types, which never reach this branch.
        int layoutId = -1;
        View.OnClickListener clickListener = null;
        if (isVideo) {
          layoutId = miContainerView.getVideoLayoutId();
          clickListener = new VideoClickListener();
        } else if (isNews) {
          layoutId = miContainerView.getNewsLayoutId();
          clickListener = new NewsClickListener();
        } else if (isPhoto) {
          layoutId = miContainerView.getPhotoLayoutId();
          clickListener = new PhotoClickListener();
        }
        
        convertView = mInflater.inflate(layoutId, root, false);
        
        // The listener is set on the children and also stored as the tag, which the binding code
        // below reads back to give it the current item.
        Utils.setClickListenerOnChildren(clickListener, convertView, null);
        convertView.setTag(clickListener);
      }
      
      if (isVideo) {
        VideoView v = (VideoView)convertView;
        v.update((MusicOrVideo)item);
        VideoClickListener l = (VideoClickListener)v.getTag();
        l.setVideo((MusicOrVideo)item);
        
        // The like widget is hidden in this list whenever the view has one.
        if (v.getLike() != null) {
          v.getLike().setVisibility(View.INVISIBLE);
        }
      } else if (isNews) {
        NewsView v = (NewsView)convertView;
        v.update((NewsItem)item);
        NewsClickListener l = (NewsClickListener)v.getTag();
        l.setNews((NewsItem)item);
        
        if (v.getLike() != null) {
          v.getLike().setVisibility(View.INVISIBLE);
        }
      } else if (isPhoto) {
        ImageWidgetView iv = (ImageWidgetView)convertView;
        Image img = (Image)item;
        // Failures in setImgUrl are logged and the row is still returned, without updating the
        // listener's image.
        try {
          iv.setImgUrl(img.getUrl());
          PhotoClickListener l = (PhotoClickListener)iv.getTag();
          l.setImage(img);
        } catch (Exception e) {
          Log.e("MultiItemAdapter", e.getMessage(), e);
        }
      }
    }
    
    return convertView;
  }
  

  /**
   * Copies every string argument of the menu item into the Bundle, then adds MENU_ID, HEADER_TEXT,
   * TAG_ICON and TAG_TEXT, which overwrite any argument with the same key.
   */
  private void launch(String menuId) {
    MenuManager.MenuItem m = R.app_specific.menuManager.getMenuItem(menuJsonId);
    
    Bundle b = new Bundle();
    if (m.args != null) {
      Iterator<String> iter = m.args.keySet().iterator();
      while (iter.hasNext()) {
        String k = iter.next();
        String val = m.args.get(k);
        b.putString(k, val);
      }
    }
    b.putString("MENU_ID", m.id);
    b.putString("HEADER_TEXT", m.header);
    b.putInt("TAG_ICON", m.tagIcon);
    b.putString("TAG_TEXT", m.tagText);
    
    // The screen class comes from the menu item; act must implement ActivityInterfaceWithFooter or
    // the cast throws ClassCastException.
    Class<?> target = m.toOpen;
    
    ((ActivityInterfaceWithFooter)act).launchActivity(target, false, b);
  }

}
