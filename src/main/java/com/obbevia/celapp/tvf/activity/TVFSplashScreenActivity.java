/*
 * Splash screen that plays a video in the start_splash layout's video view; once playback
 * completes, it starts the main activity and finishes itself, so back does not return to the
 * splash.
 */
package com.obbevia.celapp.tvf.activity;

import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.widget.VideoView;

import com.obbevia.celapp.activity.VideoSplashScreenActivity;

public class TVFSplashScreenActivity extends VideoSplashScreenActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public int getLayoutId() {
		return R.layout.start_splash;
	}

	@Override
	public VideoView getVideoView() {
		return (VideoView) findViewById(R.id.splash_video);
	}

	@Override
	public String getVideoPath() {
		return "";
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		Intent i = new Intent(getApplicationContext(), TVFMainActivity.class);
		startActivity(i);
		finish();
	}
}
