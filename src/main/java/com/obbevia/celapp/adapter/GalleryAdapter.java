/*
 * Supplies full-size gallery pages from a BitmapBundle, each with a description pane and a like
 * widget. It also toggles a fullscreen mode that hides the pane and the shared header. Each Holder
 * loads its bitmap from the fullscreen cache's memory, then disk, then by decoding the file at the
 * adapter's width and height. It then records itself in holders at its position. click looks the
 * Holder up there to flip the mode, a static flag read by every GalleryAdapter, and hides the
 * footer's reborn button.
 */
package com.obbevia.celapp.adapter;

import android.app.Activity;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.obbevia.celapp.utils.ActivityInterfaceWithFooter;
import com.obbevia.celapp.utils.BitmapBundle;
import com.obbevia.celapp.utils.R;
import com.obbevia.celapp.utils.db.types.Image;
import com.obbevia.celapp.utils.like.LikeWidgetHandler;
import com.obbevia.celapp.utils.like.Story;
import com.obbevia.celapp.view.LikeWidgetView;
import com.obbevia.lib.utils.Utils;
import com.obbevia.lib.utils.img.BitmapCache;
import com.obbevia.lib.utils.img.ImageResizer;

import java.util.ArrayList;
import java.util.List;

public class GalleryAdapter extends BaseAdapter implements BitmapBundle.Observer {

	private Activity mContext;
	private int mWidth;
	private int mHeight;
	private View mHeader = null;
	private View mFooter = null;
	private LayoutInflater mInflater = null;
	private BitmapBundle bundle = null;
	private BitmapCache imgCache = null;

	//these are maintained to adjust heights of image + description
	//   when clicked one, making sure old and new ones 
	//   (1 old and 1 new at most, always) maintain the same state
	// otherwise, random cells get clicked eventually when images get reused
	private List<Holder> holders = null;
	
	//tracks the state that we are in a fullscreen mode
	private static boolean fullScreenMode = false; 
	
	public GalleryAdapter(Activity c, BitmapBundle bmps, int w, int h,
			View header, View footer) {
		mContext = c;
		TypedArray attr = mContext.obtainStyledAttributes(R.styleable.ImgGallery);
		attr.recycle();

		bmps.addObserver(this);
		bundle = bmps;
		mWidth = w;
		mHeight = h;
		mHeader = header;
		mFooter = footer;
		imgCache = BitmapCache.getInst(mContext, BitmapCache.FULLSCREEN);
		mInflater = LayoutInflater.from(c);
		
		// holders starts with one null slot per bundle item, so set(pos, ...) works for every
		// initial position.
		int sz = bmps.getCount();
		holders = new ArrayList<Holder>(sz);
		for(int i=0; i<sz; i++)
			holders.add(null);
	}	

	@Override
	public int getCount() {
		return bundle.getCount();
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
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = null;
		Holder h = null;
		
		if (convertView == null) {
			v = mInflater.inflate(R.layout.gallery_with_desc, parent, false);
			ImageView iv = (ImageView) v.findViewById(R.id.gallery_photo);
			TextView desc = (TextView) v.findViewById(R.id.gallery_desc);
			View descPane = v.findViewById(R.id.l_desc);
			h = new Holder(iv, descPane, desc, mHeader);
			v.setTag(h);
		} else {
			v = convertView;
			h = (Holder)v.getTag();			
		}

		// Both new and recycled rows are rebound here, which moves the Holder's entry in holders
		// to this position.
		h.setPosition(position);

		return v;
	}

	private class Holder {
		private ImageView imageView = null;
		private TextView desc = null;
		private View descPane = null;
		private int curPos = -1;
		private LikeWidgetHandler likeHandler = null;
		private View header = null;

		public Holder(ImageView i, View pane, TextView d, View headerMain) {
			imageView = i;
			descPane = pane;
			desc = d;

			LikeWidgetView like = (LikeWidgetView) descPane
					.findViewById(R.id.like_main);
			likeHandler = like.getLikeHandler();
			likeHandler.setAct((ActivityInterfaceWithFooter) mContext);

			header = headerMain;
		}

		/**
		 * Points the like widget at this image's id and link, disables the button if the image is
		 * already liked, and shows the like count.
		 */
		private void setLikeHandlerOpts(Image img) {
			likeHandler.setId(img.getId());
			String url = "http://host.example/cms_web/CelAppCMS/src/admin/magazine.php?cid="
					+ R.app_specific.getCid()
					+ "&img_id="
					+ img.getId()
					+ "&item=img";
			likeHandler.setStory(new Story(null, url));

			if (img.getILike())
				Utils.disable(likeHandler.getLikeBtn());
			else
				Utils.enable(likeHandler.getLikeBtn());

			likeHandler.updateLikes(img.getLikeCnt());
		}

		public void setPosition(int pos) {
			// Clears the slot of the previously shown position, so click on that position no
			// longer reaches this recycled Holder.
			if(curPos != -1) { //not a virgin adapter
				//cleanse
				holders.set(curPos, null); 
			} 
			Image img = (Image) bundle.getHasFile(pos);
			String path = img.getFile();
			Bitmap b = null;
						
			// Looks in the memory cache first, then on disk, then decodes at mWidth by mHeight;
			// only a freshly decoded bitmap is added to the cache.
			b = imgCache.getFromBitmapMemCache(path);
			if (b == null)
				b = imgCache.getFromBitmapDiskCache(path);
			if (b == null) {
				b = ImageResizer.decodeSampledBitmapFromFile(path, mWidth,
						mHeight);
				imgCache.addToBitmapCache(path, b);
			}
			
			imageView.setImageBitmap(b);
			desc.setText(img.getDescription());
			followFullScreen();

			//maintain state
			while (holders.size() <= pos)
				holders.add(null);
			// Registers this Holder for click(pos). The loop above first pads the list with nulls
			// if the bundle grew after construction, so size 3 and pos 5 adds three slots.
			holders.set(pos, this); 
			curPos = pos;
			
			setLikeHandlerOpts(img);
		}

		/**
		 * Applies the static mode to this row. Fullscreen hides the pane and header and fits the
		 * image to the view; otherwise both are shown and the image is centered without upscaling.
		 */
		private void followFullScreen() {
			if (fullScreenMode) {
				descPane.setVisibility(View.GONE);
				header.setVisibility(View.GONE);
				imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
			} else {
				header.setVisibility(View.VISIBLE);
				descPane.setVisibility(View.VISIBLE);
				imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
			}

			descPane.invalidate();
			header.invalidate();
			imageView.invalidate();			
		}		
	}
	
	/**
	 * Only a position with a registered Holder toggles the mode, and other positions are ignored.
	 * Only that Holder is refreshed right away, and other rows follow the new mode when they are
	 * next bound.
	 */
	public void click(int pos) {
		Holder h = holders.get(pos);
		if(h != null){
			fullScreenMode = !fullScreenMode;
			h.followFullScreen();
			// hide the reborn button
			Button footer_reborn = (Button)mFooter.findViewById(R.id.footer_reborn);
			if(footer_reborn != null) {
				footer_reborn.setVisibility(View.GONE);
			}
			
			// If the activity has a main footer, its parent is invalidated so the area redraws
			// after the change.
			View v = mContext.findViewById(R.id.footer_main);
			if(v != null) {
				View parent = (View)v.getParent();
				parent.invalidate();	
			}
		}
	}
}
