/*
 * Gallery adapter that shows one image per entry of a BitmapBundle and registers itself with that
 * bundle as an observer. For each position the holder takes the entry's file path and looks for a
 * bitmap first in the memory cache, then in the disk cache, and only then decodes a sampled bitmap
 * sized to mWidth by mHeight from the file, storing it so later lookups hit the cache. Rows are
 * inflated from rowId, and the ImageView found by imgId is kept in a holder stored as the row's
 * tag.
 */
package com.obbevia.celapp.adapter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.obbevia.celapp.utils.BitmapBundle;
import com.obbevia.celapp.utils.db.types.HasFile;
import com.obbevia.lib.utils.img.BitmapCache;
import com.obbevia.lib.utils.img.ImageResizer;

public class GenericImageGalleryAdapter extends BaseAdapter implements BitmapBundle.Observer {

  private int mWidth;
  private int mHeight;
  private int rowId;

  private Activity mContext;
  private LayoutInflater mInflater = null;
  private BitmapBundle bundle = null;

  private BitmapCache imgCache = null;
  private int imgId;
  
  public GenericImageGalleryAdapter(Activity act, BitmapBundle bundle, int w, int h,
      int bmpCache,
      int rowId, int imgId) {
    mContext = act;
    
    // Registers as an observer so that changes in the bundle can reach this adapter.
    bundle.addObserver(this);
    
    this.bundle = bundle;
    mWidth = w;
    mHeight = h;
    // Uses the shared FULLSCREEN cache instance, so bitmaps are shared with other users of that
    // cache.
    imgCache = BitmapCache.getInst(mContext, BitmapCache.FULLSCREEN);
    
    mInflater = LayoutInflater.from(act);
    
    this.imgId = imgId;
    this.rowId = rowId;
  }
  
  /**
   * The item count comes from the bundle, not from a list held here.
   */
  public int getCount() {
    return bundle.getCount();
  }
  public Object getItem(int position) {
    return position;
  }
  public long getItemId(int position) {
    return position;
  }

  private class Holder {
    private ImageView imageView = null;
    public Holder(ImageView i) {
      imageView = i;
    }
    public void setPosition(int pos) {
      // Position indexes straight into the bundle, so it must stay below bundle.getCount().
      HasFile hf = bundle.getHasFile(pos);
      String path = hf.getFile();
      Bitmap b = imgCache.getFromBitmapMemCache(path);
      if (b == null) {
        b = imgCache.getFromBitmapDiskCache(path);
      }
      // Decoded only after both cache lookups miss; adding the result means the next bind of the
      // same path is served from cache.
      if (b == null) {
        b = ImageResizer.decodeSampledBitmapFromFile(path,
            mWidth, mHeight);
        imgCache.addToBitmapCache(path, b);
      }
      
      imageView.setImageBitmap(b);
    }
  }
  
  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    Holder h;
    
    if (convertView == null) {
      convertView = mInflater.inflate(rowId, parent, false);
      ImageView iv = (ImageView)convertView.findViewById(imgId);
      h = new Holder(iv);
      convertView.setTag(h);
    } else {
      h = (Holder)convertView.getTag();
    }

    // Bound on every call, since a recycled view still shows the previous position's image.
    h.setPosition(position);
    return convertView;
  }

}
