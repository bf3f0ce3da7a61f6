package com.obbevia.celapp.activity;

import android.app.Activity;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.Window;
import android.widget.VideoView;

/**
 * Base class for all activities launched at startup
 */
public abstract class VideoSplashScreenActivity extends Activity implements MediaPlayer.OnCompletionListener {

	/**
	 * Called from onCreate after setContentView, so the view can be looked up in the layout from
	 * getLayoutId.
	 */
	public abstract VideoView getVideoView();
	
	public abstract String getVideoPath();


	public abstract int getLayoutId();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Hide your application title
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		// set splash screen
		setContentView(getLayoutId());
		
		// set the events
		VideoView videoView = getVideoView();
		// The listener is registered before playback starts, so this activity receives
		// onCompletion when the video ends.
		videoView.setOnCompletionListener(this);
		Uri video = Uri.parse(getVideoPath());
		videoView.setVideoURI(video);
		videoView.requestFocus();
		videoView.start();
	}
}
