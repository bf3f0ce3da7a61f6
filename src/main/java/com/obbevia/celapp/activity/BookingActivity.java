/*
 * Shows the booking form layout and sets the header text to "Booking" when that header view
 * exists.
 */
package com.obbevia.celapp.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obbevia.celapp.utils.R;

public class BookingActivity extends ActivityWithFooter implements View.OnClickListener {

	/**
	 * Registers this activity on the layout and on each direct child, so taps on any of them reach
	 * onClick; deeper descendants are not covered.
	 */
	private void setClickListenerOnChildren(RelativeLayout l) {
		l.setOnClickListener(this);
		int cnt = l.getChildCount();
		for(int i = 0; i < cnt; ++i) {
			View v = l.getChildAt(i);
			v.setOnClickListener(this);
		}
	}
	
	@Override
	public void onClick(View view) {
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.booking_form);
		TextView header = (TextView)findViewById(R.id.moreCategory);
        if(null != header)
            header.setText("Booking");
    }
}
