/*
 * Friend list with a checkbox per row for choosing whom to invite. The choice is kept as a set of
 * row positions rather than Friend objects, shared by all holders and exposed through getSelected
 * and setSelected. Each holder remembers the position it was last bound to, and a click adds or
 * removes that position according to the checkbox state. Friends already invited are shown checked
 * and disabled whatever the set holds.
 */
package com.obbevia.celapp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.obbevia.celapp.utils.R;
import com.obbevia.celapp.utils.db.types.Friend;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class InviteAdapter extends ArrayAdapter<Friend>{
  

  private class Holder implements View.OnClickListener {
    int pos = 0;
    CheckBox cb = null;
    TextView email = null;
    TextView name = null;
    View row = null;
    
    public Holder(View row) {
      this.row = row;
      cb = (CheckBox)row.findViewById(R.id.contact_select);
      email = (TextView)row.findViewById(R.id.contact_email);
      name = (TextView)row.findViewById(R.id.contact_name);
      // All three views share one listener; onClick reads the checkbox state, so a tap on the name
      // or email re-records the current state without toggling it.
      cb.setOnClickListener(this);
      email.setOnClickListener(this);
      name.setOnClickListener(this);
    }
    /**
     * Must run on every bind: a recycled row moves between positions, and onClick relies on pos
     * being current.
     */
    public void updatePos(int pos) {
      this.pos = pos;
      Friend f = items.get(pos);
      email.setText(f.getEmail());
      name.setText(f.getName());
      // Invited friends are forced checked with the row and checkbox disabled; their positions
      // need not be in the selected set.
      if (f.isInvited()) {
        cb.setChecked(true);
        row.setEnabled(false);
        cb.setEnabled(false);
      } else {
        row.setEnabled(true);
        cb.setEnabled(true);
        // Re-enables every child, because a recycled view may come from an invited, disabled row.
        name.setEnabled(true);
        email.setEnabled(true);
        
        // The checkbox is always set from the set, since a recycled view keeps its previous row's
        // checked state.
        if (selected.contains(pos)) {
          cb.setChecked(true);
        } else {
          cb.setChecked(false);
        }
      }
    }
    
    @Override
    public void onClick(View v) {
      if (cb.isChecked()) {
        selected.add(pos);
      } else {
        selected.remove(pos);
      }
    }
  }
  
  private List<Friend> items = null;
  /**
   * Holds positions in items; setItems does not clear it, so entries keep referring to positions
   * in the new content.
   */
  private Set<Integer> selected = new HashSet<Integer>();
  private LayoutInflater mInflater = null;
  private int rowId;

  public InviteAdapter(Context context, List<Friend> items, int id) {
    // The parent ArrayAdapter holds no data here; getCount and getView below read items instead.
    super(context, id);
    
    this.items = items;
    rowId = id;
    mInflater = LayoutInflater.from(context);
  }
  
  public Set<Integer> getSelected() {
    return selected;
  }
  
  /**
   * Keeps the caller's set itself, so later toggles change that same set.
   */
  public void setSelected(Set<Integer> sel) {
    selected = sel;
    this.notifyDataSetChanged();
  }
  
  public List<Friend> getItems() {
    return items;
  }
  
  /**
   * Replaces the contents in place, so the list given to the constructor is changed too.
   */
  public void setItems(List<Friend> newItems) {
    items.clear();
    items.addAll(newItems);
    this.notifyDataSetChanged();
  }
  
  public int getCount() {
    return items.size();
  }
  
  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    
    Holder h;
    
    // A ViewHolder keeps references to children views to avoid unneccessary calls
    // to findViewById() on each row.
    if (convertView == null) {
      convertView = mInflater.inflate(rowId, parent, false);
      h = new Holder(convertView);
      
      // Bind the data efficiently with the holder.
      convertView.setTag(h);
    } else {
      // Get the ViewHolder back to get fast access to the TextViews.
      h = (Holder)convertView.getTag();
    }
    h.updatePos(position);
    return convertView;
  }
  
  
}
