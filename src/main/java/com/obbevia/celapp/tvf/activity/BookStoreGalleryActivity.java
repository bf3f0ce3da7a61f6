/*
 * Opens TextAndLinkActivity for a tapped gallery item, always sending its desc as short text and
 * its image as icon. A TextAndImg item sends its auxdesc as main text along with its link; any
 * other item sends its desc and a null link.
 */
package com.obbevia.celapp.tvf.activity;

import android.os.Bundle;

import com.obbevia.celapp.utils.db.types.TextAndImg;
import com.obbevia.celapp.view.TextThumbnailGalleryView;

public class BookStoreGalleryActivity extends TextAndPhotoGalleryActivity {
	@Override
	public void onItemClick(int pos, TextThumbnailGalleryView.Item i) {
		String desc = i.getDesc();
		String link = null;
		if (i instanceof TextAndImg) {
			TextAndImg t = (TextAndImg) i;
			desc = t.getAuxdesc();
			link = t.getLink();
		} 
		Bundle b = new Bundle();
		b.putString("main_text", desc);
		b.putString("short_text", i.getDesc());
		b.putString("icon", i.getImg());
		b.putString("link", link);
		launchActivity(TextAndLinkActivity.class, false, b);
	}
}
