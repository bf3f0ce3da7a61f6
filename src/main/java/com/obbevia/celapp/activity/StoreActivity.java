/*
 * Footer screen that shows the store layout and titles it "Store"; its click handler does nothing.
 */
package com.obbevia.celapp.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.obbevia.celapp.utils.R;

public class StoreActivity extends ActivityWithFooter implements View.OnClickListener {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.store);

		TextView text = (TextView) findViewById(R.id.moreCategory);
		text.setText("Store");
	}

	@Override
	public void onClick(View v) {
		
	}
}
