/*
 * Shows the counseling layout with two partly transparent buttons and sets the header text to
 * "Samvaad"; only the dates button is registered with this activity's click handler.
 */
package com.obbevia.celapp.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.obbevia.celapp.utils.R;

public class CounselingActivity extends ActivityWithFooter implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);

    	setContentView(R.layout.counseling);
    	Button calendar = (Button)findViewById(R.id.dates);
    	calendar.setOnClickListener(this);
    	// Alpha runs from 0 to 255, so 150 leaves the background about 59% opaque.
    	calendar.getBackground().setAlpha(150);
    	
    	Button chat = (Button)findViewById(R.id.chat);
    	chat.getBackground().setAlpha(150);
    	
    	((TextView)findViewById(R.id.moreCategory)).setText("Samvaad");
    }

    @Override
    public void onClick(View v) {
    	if(v.getId() == R.id.dates) {
    	}
    }
}
