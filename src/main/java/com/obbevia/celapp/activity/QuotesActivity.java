/*
 * Gallery screen for audio items tagged "vachan", using the gallery layout and text row layout
 * with TextAudioGalleryActivity's loading.
 */
package com.obbevia.celapp.activity;

import android.os.Bundle;

import com.obbevia.celapp.utils.R;

public class QuotesActivity extends TextAudioGalleryActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public int getMainLayout() {
		return R.layout.gallery;
	}

	@Override
	public int getOneLayoutId() {
		return R.layout.gallery_text_row;
	}

	@Override
	public String getTag() {
		return "vachan";
	}
}
