/*
 * Base for gallery screens of audio items. onCreate inflates the subclass's layout, which must
 * hold R.id.gallery, loads the stored audio rows for the subclass's tag and binds them through an
 * adapter that uses the subclass's row layout.
 */
package com.obbevia.celapp.activity;

import android.os.Bundle;
import android.widget.Gallery;

import com.obbevia.celapp.adapter.TextAudioGalleryAdapter;
import com.obbevia.celapp.utils.R;
import com.obbevia.celapp.utils.db.DBAccess;
import com.obbevia.celapp.utils.db.types.Audio;

import java.util.List;

public abstract class TextAudioGalleryActivity extends ActivityWithFooter {
	private TextAudioGalleryAdapter adapter = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(getMainLayout());

		Gallery gallery = (Gallery)findViewById(R.id.gallery);
		String tag = getTag();
		DBAccess dba = DBAccess.getInst(this);
		List<Audio> list = dba.getAllAudio(tag);
		adapter = new TextAudioGalleryAdapter(this.getApplicationContext(),
			list, getOneLayoutId());
		gallery.setAdapter(adapter);
	}

	public abstract int getMainLayout();
	public abstract int getOneLayoutId();
	public abstract String getTag();
}
