/*
 * List adapter for People rows showing a photo, name, description and an age derived from the date
 * of birth. Each new row gets a holder caching its child views as its tag, and every getView binds
 * the holder to the person at that position in items. setItems swaps the list reference and
 * refreshes the list.
 */
package com.obbevia.celapp.adapter;

import android.app.Activity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.obbevia.celapp.utils.R;
import com.obbevia.celapp.utils.db.types.People;
import com.obbevia.lib.utils.Utils;
import com.obbevia.lib.view.ThumbImageWidgetView;

import java.util.Date;
import java.util.List;

public class PeopleAdapter extends BaseAdapter {
  
  private class Holder {
    ThumbImageWidgetView photo = null;
    TextView name;
    TextView desc;
    TextView age;
    
    public Holder(View v) {
      photo = (ThumbImageWidgetView)v.findViewById(R.id.user_profile_pic);
      name = (TextView)v.findViewById(R.id.fanwall_user);
      desc = (TextView)v.findViewById(R.id.user_desc);
      age = (TextView)v.findViewById(R.id.user_age);
    }
    
    public void updatePosition(int pos) {
      People p = items.get(pos);
      
      // A failing photo URL is logged and the rest of the row is still filled.
      try {
        photo.setImgUrl(p.getPhoto());
      } catch (Exception e) {
        Log.e("PeopleAdapter", e.getMessage(), e);
      }
      
      name.setText(p.getName());
      desc.setText(p.getDescription());
      
      Date dob = p.getDOB();
      // Without a date of birth the age is cleared and hidden; INVISIBLE keeps its space in the
      // layout, and clearing stops a recycled row showing the previous age.
      if (dob == null) {
        age.setText("");
        age.setVisibility(View.INVISIBLE);
      } else {
        // Years are computed by Utils.getYearDiff with the current date first and the birth date
        // second.
        int years = Utils.getYearDiff(new java.util.Date(), dob);
        age.setText("" + years);
        age.setVisibility(View.VISIBLE);
      }
    }
  }
  
  private Activity act = null;
  private List<People> items = null;
  private int rowId = -1;
  private LayoutInflater inflater = null;
  
  public PeopleAdapter(Activity act, List<People> items, int rowId) {
    this.act = act;
    this.items = items;
    this.rowId = rowId;
    this.inflater = LayoutInflater.from(act);
  }
  
  @Override
  public int getCount() {
    return items == null ? 0 : items.size();
  }

  @Override
  public Object getItem(int pos) {
    // Always null, and every id below is 0; rows are bound straight from items inside the holder.
    return null;
  }

  @Override
  public long getItemId(int pos) {
    return 0;
  }

  @Override
  public View getView(int pos, View convertView, ViewGroup root) {
    Holder h;
    if (convertView == null) {
      convertView = inflater.inflate(rowId, root, false);
      h = new Holder(convertView);
      convertView.setTag(h);
    } else {
      h = (Holder)convertView.getTag();
    }
    // Rebinds on every call because recycled views still hold the previous person's data.
    h.updatePosition(pos);
    return convertView;
  }

  /**
   * Swaps the list reference; a null list is shown as empty.
   */
  public void setItems(List<People> items) {
    this.items = items;
    notifyDataSetChanged();
  }
}
