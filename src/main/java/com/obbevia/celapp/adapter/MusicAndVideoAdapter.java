/*
 * Extends AlternateAdapter rows of MusicOrVideo items with a PositionHolder tag and a shared click
 * listener on each row's play button. The holder and listener are attached once per view, when its
 * tag is first found empty; later binds only refresh the stored position, and every bind sets the
 * row background alpha.
 */
package com.obbevia.celapp.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.obbevia.celapp.utils.db.types.MusicOrVideo;

import java.util.List;

public class MusicAndVideoAdapter extends AlternateAdapter<MusicOrVideo> {
  
  private int playBtnId = 0;
  private View.OnClickListener listener = null;
  
  /**
   * Stored as the row's tag and updated on every bind, so it always holds the position the row is
   * currently showing.
   */
  public final class PositionHolder {
    private int position;
    public PositionHolder(int pos) {
      position = pos;
    }
    public void setPosition(int pos) {
      position = pos;
    }
    public int getPosition() {
      return position;
    }
  }
  
  public MusicAndVideoAdapter(Context context, int rowId, int textViewResourceId,
      List<MusicOrVideo> objects, int bg1, int bg2, int playBtnId, View.OnClickListener listener) {
    super(context, rowId, textViewResourceId, objects, bg1, bg2);
    
    this.playBtnId = playBtnId;
    this.listener = listener;
  }
  
  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    View v = super.getView(position, convertView, parent);
    
    PositionHolder p = (PositionHolder)v.getTag();
    // A null tag marks a view not yet set up: the holder and the play button listener are attached
    // only then.
    if (p == null) {
      p = new PositionHolder(position);
      v.setTag(p);
      
      View b = v.findViewById(playBtnId);
      b.setOnClickListener(listener);
    } else {
      p.setPosition(position);
    }

    // Alpha 150 out of 255, about 59 percent opaque, is reapplied on every bind.
    v.getBackground().setAlpha(150);
    
    return v;
  }

}
