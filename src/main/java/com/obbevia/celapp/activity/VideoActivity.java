/*
 * Plays one video from the library, chosen by the position passed in the intent, on a SurfaceView.
 * A player is made only while the surface exists, either in surfaceCreated or in onResume.
 * Playback starts only once both the prepared flag and the size-known flag are set. The play/pause
 * button toggles playback. The next button opens a new instance for the next video and finishes
 * this one. Pausing or destroying the activity releases the player, and doCleanUp resets the flags
 * before each new player.
 */
package com.obbevia.celapp.activity;

import android.app.Activity;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.obbevia.celapp.utils.MusicAndVideoLibrary;
import com.obbevia.celapp.utils.R;
import com.obbevia.celapp.utils.db.types.MusicOrVideo;

public class VideoActivity extends Activity implements
		MediaPlayer.OnBufferingUpdateListener, MediaPlayer.OnCompletionListener, MediaPlayer.OnPreparedListener,
		MediaPlayer.OnVideoSizeChangedListener, SurfaceHolder.Callback, View.OnClickListener {

	private static final String TAG = "MediaPlayerDemo";

	/**
	 * Intent extra key holding the video's library position; onCreate falls back to 0 without it.
	 */
	public static final String VIDEO_POSITION = "video_pos";

	private int mVideoWidth;
	private int mVideoHeight;

	private MediaPlayer mMediaPlayer;

	private SurfaceView mPreview;

	private SurfaceHolder holder;

	/**
	 * Both flags must be true before playback starts; the prepared and size callbacks set them,
	 * and doCleanUp resets them.
	 */
	private boolean mIsVideoSizeKnown = false;
	private boolean mIsVideoReadyToBePlayed = false;

	private SeekBar bar = null;

	private Button playOrPauseButton = null;

	private Button nextButton = null;

	/**
	 * True only between startVideoPlayback and a pause or cleanup; pauseVideo and the progress
	 * task read it.
	 */
	private boolean playing = false;

	private final int playImgId = R.drawable.start;

	private final int pauseImgId = R.drawable.pause;

	private MusicOrVideo currentVideo = null;

	private MusicAndVideoLibrary library = null;

	private ProgressTask task = null;

	/**
	 * Tracks whether the surface is alive, so onResume knows it can make a player without waiting
	 * for surfaceCreated.
	 */
	private boolean hasSurface = false;

	/**
	 * Called when the activity is first created.
	 */
	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		setContentView(R.layout.video);

		int pos = getIntent().getIntExtra(VIDEO_POSITION, 0);

		mPreview = (SurfaceView) findViewById(R.id.surface);
		holder = mPreview.getHolder();
		holder.addCallback(this);
		// MediaPlayer needs the push-buffers surface type to draw into this holder on older
		// Android versions.
		holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		playOrPauseButton = (Button) findViewById(R.id.playOrPause);
		nextButton = (Button) findViewById(R.id.next);
		bar = (SeekBar) findViewById(R.id.progressBar);
		// Listeners are attached only for buttons that exist in the layout.
		if (playOrPauseButton != null)
			playOrPauseButton.setOnClickListener(this);
		if (nextButton != null)
			nextButton.setOnClickListener(this);

		TextView txt = (TextView) findViewById(R.id.moreCategory);
		txt.setText("Videos");
		Button vidBack = (Button) findViewById(R.id.backToMore);
		if (vidBack != null) {
			vidBack.setBackgroundResource(R.drawable.video_back);
		}
		library = new MusicAndVideoLibrary(this);
		currentVideo = library.getVideoAt(pos);
	}

	/**
	 * Runs from surfaceCreated, or from onResume while the surface lasts, because setDisplay needs
	 * the holder's surface. It resets the playback flags first. On an error the player is
	 * released and the error shown.
	 */
	private void playVideo() {
		doCleanUp();
		try {
			mMediaPlayer = new MediaPlayer();
			mMediaPlayer
			.setDataSource(currentVideo.getPath());
			mMediaPlayer.setDisplay(holder);
			mMediaPlayer.prepare();
			mMediaPlayer.setOnBufferingUpdateListener(this);
			mMediaPlayer.setOnCompletionListener(this);
			mMediaPlayer.setOnPreparedListener(this);
			mMediaPlayer.setOnVideoSizeChangedListener(this);
			mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);

		} catch (Exception e) {
			Log.e(TAG, "error: " + e.getMessage(), e);
			// A player that could not be prepared cannot start, so it goes and the user is told.
			releaseMediaPlayer();
			Toast.makeText(this, "Error: " + e.getMessage(), Toast.LENGTH_LONG).show();
		}
	}

	private void pauseVideo() {
		// Does nothing unless playing, so it is harmless to call it when no player has started.
		if (playing) {
			playing = false;
			mMediaPlayer.pause();
			playOrPauseButton.setBackgroundResource(playImgId);
		}
	}

	private void next() {
		// The new instance gets the next video's position. Finishing this one runs its onPause,
		// which releases the current player.
		pauseVideo();
		MusicOrVideo mv=library.getNextVideo();
		Intent nextV=new Intent(this, VideoActivity.class);
		nextV.putExtra(VIDEO_POSITION, mv.getPosition());
		startActivity(nextV);
		finish();
	}

	/**
	 * Every 100 ms, while playing is set, moves the seek bar to the player's current position in
	 * milliseconds, until setTerminate(true) is called.
	 */
	private class ProgressTask extends AsyncTask<String, Void, String> {
		private boolean terminate = false;

		public void setTerminate(boolean v) {
			terminate = v;
		}

		@Override
		protected String doInBackground(String... params) {
			while (!terminate) {
				try {
					Thread.sleep(100);
					if (playing) {
						int pos = mMediaPlayer.getCurrentPosition();
						bar.setProgress(pos);
					}
				} catch (Exception e) {
					Toast.makeText(VideoActivity.this, "Error: " + e.getMessage(), Toast.LENGTH_LONG).show();
				}
			}
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
		}

	}

	public void onClick(View v) {
		if (v == playOrPauseButton) {
			if (playing) {
				pauseVideo();
			} else if (mMediaPlayer != null) {
				startVideoPlayback();
			}

		} else if (v == nextButton) {
			next();
		}
	}

	public void onBufferingUpdate(MediaPlayer mp, int percent) {

	}

	public void onCompletion(MediaPlayer mp) {

	}

	public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
		// A zero dimension is ignored, leaving the size flag unset so playback keeps waiting.
		if (width == 0 || height == 0) {
			return;
		}
		mIsVideoSizeKnown = true;
		mVideoWidth = width;
		mVideoHeight = height;
		if (mIsVideoReadyToBePlayed && mIsVideoSizeKnown) {
			startVideoPlayback();
		}
	}

	public void onPrepared(MediaPlayer mediaplayer) {
		mIsVideoReadyToBePlayed = true;
		// Playback starts in whichever callback completes the pair, prepared or size known.
		if (mIsVideoReadyToBePlayed && mIsVideoSizeKnown) {
			startVideoPlayback();
		}
	}

	public void surfaceChanged(SurfaceHolder surfaceholder, int format, int width, int height) {

	}

	public void surfaceDestroyed(SurfaceHolder surfaceholder) {
		hasSurface = false;
	}

	public void surfaceCreated(SurfaceHolder holder) {
		hasSurface = true;
		playVideo();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Clearing playing before the release keeps pauseVideo and the progress task from using
		// the player.
		doCleanUp();
		releaseMediaPlayer();
	}

	/**
	 * The surface outlives a pause that does not stop the activity, so no surfaceCreated follows:
	 * the player released in onPause is made again here.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		if (hasSurface && mMediaPlayer == null) {
			playVideo();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		doCleanUp();
		releaseMediaPlayer();
	}

	private void releaseMediaPlayer() {
		if (mMediaPlayer != null) {
			mMediaPlayer.release();
			mMediaPlayer = null;
		}
	}

	/**
	 * Zeroes the size and clears every flag, so a new player starts only after its own prepared
	 * and size callbacks.
	 */
	private void doCleanUp() {
		mVideoWidth = 0;
		mVideoHeight = 0;
		mIsVideoReadyToBePlayed = false;
		mIsVideoSizeKnown = false;
		playing = false;
	}

	private void startVideoPlayback() {
		// Sizes the surface buffer to the reported video, for example 640 by 360, before starting.
		holder.setFixedSize(mVideoWidth, mVideoHeight);
		mMediaPlayer.start();
		playOrPauseButton.setBackgroundResource(pauseImgId);
		playing = true;
	}
}
