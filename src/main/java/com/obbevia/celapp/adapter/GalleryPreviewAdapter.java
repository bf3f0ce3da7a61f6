/*
 * Shows a BitmapBundle's images as square 85dp thumbnails. Each ImageView is built in code and
 * tagged with a Holder that tracks its current position. Thumbnails come from the shared thumbnail
 * cache's memory, then disk, then by decoding the file. Unless clicks are disabled, tapping a
 * thumbnail opens GalleryActivity at that image's position with a Photos header.
 */
package com.obbevia.celapp.adapter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.obbevia.celapp.activity.GalleryActivity;
import com.obbevia.celapp.utils.BitmapBundle;
import com.obbevia.lib.utils.Utils;
import com.obbevia.lib.utils.img.BitmapCache;
import com.obbevia.lib.utils.img.ImageResizer;

public class GalleryPreviewAdapter extends BaseAdapter implements BitmapBundle.Observer {
	private Activity context;
	private BitmapBundle bundle = null;
	private BitmapCache thumbnailCache = null;
	/**
	 * Only the second constructor sets this; when it is true, thumbnails get no click listener.
	 */
	private boolean disableClick = false;

	public GalleryPreviewAdapter(Activity context, BitmapBundle b) {
		this.context = context;
		bundle = b;
		bundle.addObserver(this);

		thumbnailCache = BitmapCache.getInst(context, BitmapCache.THUMBNAIL);
	}

	public GalleryPreviewAdapter(Activity context, BitmapBundle b,
			boolean disableClick) {
		this.context = context;
		bundle = b;
		bundle.addObserver(this);
		this.disableClick = disableClick;

		thumbnailCache = BitmapCache.getInst(context, BitmapCache.THUMBNAIL);
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	private class Holder implements View.OnClickListener {
		private int position;

		public Holder(int pos) {
			position = pos;
		}

		@Override
		public void onClick(View v) {
			Intent i = new Intent(context, GalleryActivity.class);
			// Reads the Holder's current position rather than its starting one, so a recycled view
			// opens the image it now shows.
			i.putExtra("cur_img_pos", getPosition());
			i.putExtra("HEADER_TEXT", "Photos");
			context.startActivity(i);
		}

		public void setPosition(int pos) {
			position = pos;
		}

		public int getPosition() {
			return position;
		}
	}

	/**
	 * The parent is not used. The view gets 85dp square list layout params, 3 pixel padding and
	 * stretched scaling.
	 */
	private ImageView createViewAndHolder(int pos, ViewGroup parent) {
		ImageView v = new ImageView(context);

		int w = Utils.getPixelFromDp(85);
		v.setLayoutParams(new AbsListView.LayoutParams(w, w));
		v.setScaleType(ImageView.ScaleType.FIT_XY);
		v.setPadding(3, 3, 3, 3);
		Holder h = new Holder(pos);
		v.setTag(h);
		
		if (!disableClick)
			v.setOnClickListener(h);

		return v;
	}

	private void populateImage(Holder h, ImageView img) {
		String path = bundle.getHasFile(h.getPosition()).getFile();
		Bitmap b = thumbnailCache.getFromBitmapMemCache(path);
		if (b == null)
			b = thumbnailCache.getFromBitmapDiskCache(path);
		// Only a bitmap decoded here is added to the cache, using 85dp for both bounds.
		if (b == null) {
			int d = Utils.getPixelFromDp(85);
			b = ImageResizer.decodeSampledBitmapFromFile(path, d, d);
			thumbnailCache.addToBitmapCache(path, b);
		}
		img.setImageBitmap(b);
	}

	@Override
	public int getCount() {
		return bundle.getCount();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ImageView img;
		Holder h;

		if (convertView == null) {
			img = createViewAndHolder(position, parent);
			h = (Holder) img.getTag();
		} else {
			// Recycled views are assumed to be ImageViews from createViewAndHolder; only the
			// Holder's position changes before the image is loaded again.
			img = (ImageView) convertView;
			h = (Holder) img.getTag();
			h.setPosition(position);
		}
		populateImage(h, img);

		return img;
	}	
}
