/*
 * Base list adapter that inflates one row layout per new view, attaches a subclass-built Holder as
 * the view's tag, and on every getView passes the current data list and position to that holder. A
 * recycled view brings its holder back through the tag, so each row view is built and initialised
 * only once. The Holder runs init() lazily on its first bind and can register itself as click
 * listener on chosen child views. Subclasses supply createHolder and the Holder's init; setData
 * swaps the list reference and triggers a refresh.
 */
package com.obbevia.celapp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;

import java.util.List;

public abstract class GenericHolderAdapter<O>  extends BaseAdapter implements AdapterView.OnItemClickListener {

  public static abstract class Holder<T> implements View.OnClickListener {
    private View view = null;
    private Context context = null;
    /**
     * Guards init() so it runs on the first updatePosition only, not again each time the view is
     * recycled.
     */
    private boolean initialized = false;

    public Holder(Context c, View v) {
      context = c;
      view = v;
    }
    
    public Context getContext() {
      return context;
    }

    public void setInitialized(boolean ini) {
      initialized = ini;
    }
    public boolean getInitialized() {
      return initialized;
    }
    
    public View getView() {
      return view;
    }
    
    /**
     * Base version does only the one-time init; an override that binds data must call super or
     * init() never runs.
     */
    public void updatePosition(List<? extends T> data, int pos) {
      if (!getInitialized()) {
        init();
        setInitialized(true);
      }
    }
    
    public abstract void init();
    
    /**
     * The same holder handles clicks from every view passed in, so it must tell them apart by the
     * View argument.
     */
    public void setOnClick(View[] views) {
      for (View v : views) {
        v.setOnClickListener(this);
      }
    }
    
  }
  
  
  private List<? extends O> items = null;
  private Context context = null;
  private LayoutInflater mInflater = null;
  private int rowLayout;

  public GenericHolderAdapter(Context c, List<? extends O> initData, int oneViewId) {
    context = c;
    items = initData;
    mInflater = LayoutInflater.from(c);
    this.rowLayout = oneViewId;
  }
  
  public void setData(List<? extends O> data) {
    items = data;
    this.notifyDataSetChanged();
  }
  public List<? extends O> getData() {
    return items;
  }
  public Context getContext() {
    return context;
  }
  
  @Override
  public int getCount() {
    // A null list counts as empty, so the adapter may be built before data arrives.
    return items == null ? 0 : items.size();
  }
  /**
   * Returns the boxed position, not the element; callers needing the object should index
   * getData().
   */
  public Object getItem(int position) {
    return position;
  }
  public long getItemId(int position) {
    return position;
  }
  
  public int getRowLayout() {
    return rowLayout;
  }
  
  /**
   * Overridable hook: the default ignores position and convertView and inflates rowLayout with
   * attachToRoot false, since the list adds the view itself.
   */
  public View inflate(int position, View convertView, ViewGroup parent) {
    return mInflater.inflate(getRowLayout(), parent, false);
  }
  
  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    Holder<O> h;
    // Only fresh views get a holder; later calls recover it from the tag instead of rebuilding it.
    if (convertView == null) {
      convertView = inflate(position, convertView, parent);
      h = createHolder(convertView);
      convertView.setTag(h);
    } else {
      h = (Holder<O>)convertView.getTag();
    }
    
    // createHolder may return null, in which case the row is returned without being bound.
    if (h != null) {
      h.updatePosition(getData(), position);
    }
    return convertView;
  }  
  public abstract Holder<O> createHolder(View view);
  
}
