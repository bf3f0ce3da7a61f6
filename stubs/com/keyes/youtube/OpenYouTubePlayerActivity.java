/*
 * Stand-in for the player activity com.keyes.youtube.OpenYouTubePlayerActivity: started with a
 * ytv://<video id> data Uri. No video can be fetched here, so it shows which video id it was asked
 * to play.
 */
package com.keyes.youtube;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.widget.TextView;

public class OpenYouTubePlayerActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Uri uri = getIntent().getData();
		TextView text = new TextView(this);
		text.setText("Video to play: " + (uri == null ? null : uri.getAuthority()));
		setContentView(text);
	}
}
