package com.obbevia.celapp.activity;

import android.os.Bundle;
import android.widget.TextView;

import com.obbevia.celapp.utils.R;

public class CopyrightActivity extends ActivityWithFooter {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must contain moreCategory, since the header is set without a null check.
		setContentView(R.layout.copyright);
		
		((TextView)findViewById(R.id.moreCategory)).setText("Copyright");
	}
}
