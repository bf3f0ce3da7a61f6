/*
 * Drives a MediaPlayer from a play/pause button and a next button and shows the play position on a
 * seek bar. Clicks go through onClick to start, pause or next, and next asks the library for the
 * following song. canPlay says the button will start playback, hasStopped says the source must be
 * loaded again before starting, and hasEnded marks a released player that has to be rebuilt. A
 * background task reads the position every 100 ms until it is told to end.
 */
package com.obbevia.celapp.utils;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.Toast;

import com.obbevia.celapp.utils.db.types.MusicOrVideo;

public class MusicPlayer implements View.OnClickListener {

	private Button playOrPauseButton;
	private Button nextButton;
	private MediaPlayer mp = null;
	/**
	 * True means the next press starts playback, false means it pauses; volatile because the
	 * progress task reads it.
	 */
	private volatile boolean canPlay = true;
	private SeekBar bar;
	private int playImgId, pauseImgId;
	private Context context;
	private MusicAndVideoLibrary library;
	private volatile boolean hasStopped = true;
	private MusicOrVideo currentSource = null;
	/**
	 * Set by end() once the MediaPlayer is released, telling onClick to build a new one.
	 */
	private boolean hasEnded = false;
	/**
	 * 
	 * 
	 * @param context
	 * @param playOrPauseButton
	 *            Button which is used for playing or pausing the media
	 * @param nextButton
	 * @param playImgId
	 *            Resource image id for default state of play button
	 * @param pauseImgId
	 *            Resource image id for pause state of the button
	 * @param bar
	 * @param library
	 */
	public MusicPlayer(Context context, Button playOrPauseButton,
			Button nextButton, int playImgId, int pauseImgId, SeekBar bar,
			MusicAndVideoLibrary library) {

		initialize(context, playOrPauseButton, nextButton, playImgId,
				pauseImgId, bar, library);
	}
	public void initialize(Context context, Button playOrPauseButton,
			Button nextButton, int playImgId, int pauseImgId, SeekBar bar,
			MusicAndVideoLibrary library) {
		hasEnded = false;
		this.context = context;
		this.bar = bar;
		this.playOrPauseButton = playOrPauseButton;
		this.playImgId = playImgId;
		this.pauseImgId = pauseImgId;
		this.library = library;
		this.nextButton = nextButton;

		mp = new MediaPlayer();
		// listen to the click for the button
		playOrPauseButton.setOnClickListener(this);
		nextButton.setOnClickListener(this);
		mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				// Completion stops the player, so pressing play again loads the current source
				// anew and plays it from the start.
				MusicPlayer.this.stop();
			}
		});
	}

	@Override
	public void onClick(View v) {
		if (v == playOrPauseButton) {
			if (canPlay) {
				// A released player cannot be reused, so initialize builds a new one and rewires
				// the listeners first.
				if (this.hasEnded) {
					initialize(context, playOrPauseButton, nextButton,
							playImgId, pauseImgId, bar, library);
				}
				start();
			} else {
				pause();
			}
		} else if (v == nextButton) {
			next();
		}
	}

	public void setSource(MusicOrVideo source) {
		try {
			// Reset returns the player to idle so a new data source can be set; on failure the
			// flags keep their old values.
			mp.reset();

			mp.setDataSource(source.getPath());
			mp.prepare();
			canPlay = true;
			hasStopped = false;
			currentSource = source;
			// The bar's maximum is the duration in milliseconds, the same unit getCurrentPosition
			// gives the progress task.
			bar.setMax(mp.getDuration());
		} catch (Exception e) {
			Log.e("MusicPlayer", e.getMessage(), e);
			Toast.makeText(context, "Error: " + e.getMessage(),
					Toast.LENGTH_LONG).show();
		}
	}

	private ProgressTask task = null;

	public void start() {
		if (hasStopped) {
			setSource(this.currentSource);
		}
		// A source that failed to load leaves the player unprepared, so nothing starts.
		if (hasStopped) {
			return;
		}
		playOrPauseButton.setBackgroundResource(pauseImgId);
		mp.start();
		canPlay = false;
		// Only one progress task runs at a time; stop clears it so the next start creates another.
		if (task == null) {
			task = new ProgressTask();
			task.execute("");
		}
	}

	public void next() {
		this.stop();
		// A null id works only once the song list has been loaded, since later loads ignore the
		// id.
		MusicOrVideo m = library.getNextSong(null);
		setSource(m);
		start();
	}

	public void pause() {
		playOrPauseButton.setBackgroundResource(playImgId);
		mp.pause();
		canPlay = true;
	}

	public void stop() {
		if (!hasStopped) {
			hasStopped = true;
			canPlay = true;
			if (task != null) {
				task.setTerminate(true);
				task = null;
			}
			// A stopped player must be prepared again, which is why start reloads the source while
			// hasStopped is set.
			mp.stop();
			playOrPauseButton.setBackgroundResource(playImgId);
			bar.setProgress(0);
		}
	}

	public void end() {
		stop();
		mp.release();
		hasEnded = true;
		if (task != null) {
			task.setTerminate(true);
			task = null;
		}
	}

	private class ProgressTask extends AsyncTask<String, Void, String> {
		private volatile boolean terminate = false;

		public void setTerminate(boolean value) {
			terminate = value;
		}

		@Override
		protected String doInBackground(String... params) {
			while (terminate == false) {
				try {
					Thread.sleep(100);
					// While paused or stopped the position is not read; when stopped the bar is
					// held at 0.
					if (canPlay == true || hasStopped == true) {
						if (hasStopped)
							bar.setProgress(0);
						continue;
					}
					int pos = mp.getCurrentPosition();
					bar.setProgress(pos);
				} catch (final Exception e) {
					// A toast needs the UI thread, so the error is shown from there.
					bar.post(new Runnable() {
						public void run() {
							Toast.makeText(context, "Error: " + e.getMessage(),
									Toast.LENGTH_LONG).show();
						}
					});
				}
			}
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
		}
	}
}
