/*
 * Two threads share the work. download runs on its own thread, touches only the file and the
 * volatile interrupted flag, and hands each progress report to the main looper through postLoaded.
 * onLoaded decides when to start, startPlayer prepares the file as it stands and plays, and the
 * completion listener either ends playback or sets up a later start; interrupt ends everything.
 * The playback fields use no locks, so the public methods belong on the main thread too. An
 * instance is single-use: interrupted is never cleared.
 */
package com.obbevia.celapp.utils;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.TextView;

import com.obbevia.celapp.utils.db.types.Audio;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Plays a URL while it downloads. A worker thread copies the stream into a temporary file, and a
 * MediaPlayer plays that file once BUFFER_SECONDS of it (reckoned from the given size and length)
 * are on disk, or the download is complete. When playback reaches the end of what was on disk, it
 * waits for the next BUFFER_SECONDS and goes on from there. The buffering state goes to streamInfo,
 * the play time to timer and to the seek bar (in seconds); every view may be null, and all of them
 * are updated on the main thread.
 */
public class StreamingMediaPlayer {

	/**
	 * This many seconds of audio, converted to KB by startStreaming, must be on disk before each
	 * start or resume.
	 */
	private static final int BUFFER_SECONDS = 10;
	/**
	 * Progress is posted after every 16 KB of growth rather than after every read.
	 */
	private static final int REPORT_BYTES = 16 * 1024;

	private TextView streamInfo = null;
	private TextView timer = null;
	private SeekBar progressBar = null;
	private Context context;
	private Handler handler = new Handler(Looper.getMainLooper());

	private MediaPlayer mp = null;
	private File file = null;
	/**
	 * volatile because download reads it on the worker thread while interrupt sets it from another
	 * thread.
	 */
	private volatile boolean interrupted = false;
	private boolean playing = false;
	private boolean paused = false;
	/**
	 * true while the file has to be prepared again before start().
	 */
	private boolean needsPrepare = true;
	/**
	 * true when the file was complete at the last prepare, so its end is the end of the media.
	 */
	private boolean preparedWhole = false;
	/**
	 * loadedKb at the last prepare, which is how much of the file the player knows about; the next
	 * resume target is measured from it.
	 */
	private long preparedKb = 0;
	/**
	 * Position in ms to seek to after the next prepare.
	 */
	private int resumeAt = 0;
	private long mediaLengthInKb;
	private long bufferKb;
	private long startAtKb;
	/**
	 * loadedKb and loaded mirror the latest report from download. loaded becomes true only after a
	 * full download that was not interrupted.
	 */
	private long loadedKb = 0;
	private boolean loaded = false;

	public StreamingMediaPlayer(TextView streamInfo, TextView timer, Context c) {
		this.streamInfo = streamInfo;
		this.timer = timer;
		this.context = c;
	}

	/**
	 * The button toggles pause and play.
	 */
	public StreamingMediaPlayer(TextView streamInfo, Button playButton, SeekBar progressBar, Context c) {
		this.streamInfo = streamInfo;
		this.progressBar = progressBar;
		this.context = c;
		playButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (paused)
					restartPlayer();
				else
					pausePlayer();
			}
		});
	}

	/**
	 * Returns once the download has started on its own thread; download errors are shown in
	 * streamInfo.
	 */
	public void startStreaming(Audio audio, final String url, long mediaLengthInKb, long mediaLengthInSeconds) throws Exception {
		this.mediaLengthInKb = mediaLengthInKb;
		// Integer arithmetic on longs: 3000 KB over 300 s gives 3000 * 10 / 300 = 100 KB.
		// mediaLengthInSeconds must not be 0, or this throws ArithmeticException.
		bufferKb = mediaLengthInKb * BUFFER_SECONDS / mediaLengthInSeconds;
		startAtKb = bufferKb;
		// Created before the thread starts, so download always has a file to write.
		file = File.createTempFile("stream", ".dat", context.getCacheDir());
		if (progressBar != null) {
			progressBar.setMax((int) mediaLengthInSeconds);
			progressBar.setProgress(0);
		}
		if (streamInfo != null) {
			streamInfo.setVisibility(View.VISIBLE);
			streamInfo.setText("Buffering 0/" + mediaLengthInKb + " KB");
		}

		// The thread starts last, after the file and the views are set up, so its first report
		// finds them ready.
		new Thread(new Runnable() {
			@Override
			public void run() {
				download(url);
			}
		}).start();
	}

	/**
	 * Worker thread: copies the stream into the file, reporting every REPORT_BYTES and at the end.
	 */
	private void download(String url) {
		try {
			DownloadRange range = new DownloadRange(url, 3, DownloadRange.MAX_BUF);
			if (!range.init(0))
				throw new IOException("Cannot open " + url);
			FileOutputStream out = new FileOutputStream(file);
			long bytes = 0, reported = 0;
			byte[] d;
			// interrupted is checked before each read, so interrupt stops the copy within one
			// read. read returning null marks the end of the stream.
			while (!interrupted && (d = range.read()) != null) {
				out.write(d);
				bytes += d.length;
				if (bytes - reported >= REPORT_BYTES) {
					reported = bytes;
					postLoaded(bytes / 1024, false);
				}
			}
			out.close();
			range.close();
			// The final report counts as done only when the loop reached the stream's end; after
			// an interrupt, onLoaded drops it anyway.
			postLoaded(bytes / 1024, !interrupted);
		} catch (final Exception e) {
			Log.e("StreamingMediaPlayer", e.getMessage(), e);
			handler.post(new Runnable() {
				@Override
				public void run() {
					if (!interrupted && streamInfo != null)
						streamInfo.setText("Error: " + e.getMessage());
				}
			});
		}
	}

	private void postLoaded(final long kb, final boolean done) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				onLoaded(kb, done);
			}
		});
	}

	private void onLoaded(long kb, boolean done) {
		// Reports can still be queued when interrupt runs, so they are ignored from then on.
		if (interrupted)
			return;
		loadedKb = kb;
		loaded = done;
		if (streamInfo != null)
			streamInfo.setText(done ? kb + " KB loaded" : "Buffering " + kb + "/" + mediaLengthInKb + " KB");
		// Playback starts only when idle and not paused by the user. With bufferKb 100, reports
		// come at 16, 32 … 96 KB and wait; the one at 112 KB starts playback.
		if (!playing && !paused && (done || kb >= startAtKb))
			startPlayer();
	}

	private void startPlayer() {
		if (interrupted || playing)
			return;
		try {
			if (mp == null) {
				mp = new MediaPlayer();
				mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
					@Override
					public void onCompletion(MediaPlayer p) {
						playing = false;
						needsPrepare = true;
						if (preparedWhole) {
							// The end: playing again starts from the beginning.
							resumeAt = 0;
						} else {
							// Only the end of what was on disk: go on from here once more is there.
							resumeAt = p.getCurrentPosition();
							// The next start waits for one more buffer beyond what was prepared:
							// prepared at 112 KB with bufferKb 100 means waiting for 212 KB.
							startAtKb = preparedKb + bufferKb;
							// Re-checks the last report at once. If enough is already on disk, or
							// the download is complete, playback resumes without waiting for
							// another report.
							onLoaded(loadedKb, loaded);
						}
					}
				});
			}
			if (needsPrepare) {
				// reset is required before setDataSource can be called again on a player that was
				// prepared earlier.
				mp.reset();
				mp.setDataSource(file.getPath());
				// Taken before prepare, so preparedWhole and preparedKb describe the file as the
				// player will read it.
				preparedWhole = loaded;
				preparedKb = loadedKb;
				mp.prepare();
				// Skips what was already heard; resumeAt is 0 for the first start and after a
				// complete play.
				mp.seekTo(resumeAt);
				needsPrepare = false;
			}
			mp.start();
			playing = true;
			// Removing the ticker first keeps a single ticker chain running even when startPlayer
			// runs more than once.
			handler.removeCallbacks(ticker);
			handler.post(ticker);
		} catch (Exception e) {
			Log.e("StreamingMediaPlayer", e.getMessage(), e);
			if (streamInfo != null)
				streamInfo.setText("Error: " + e.getMessage());
		}
	}

	/**
	 * Shows the play time once a second while playing.
	 */
	private Runnable ticker = new Runnable() {
		@Override
		public void run() {
			if (!playing)
				return;
			// Seconds since the start of the media: 125 s shows as 2:05 and sets the seek bar to
			// 125.
			int secs = mp.getCurrentPosition() / 1000;
			if (timer != null)
				timer.setText(String.format("%d:%02d", secs / 60, secs % 60));
			if (progressBar != null)
				progressBar.setProgress(secs);
			// Posts itself again; the chain stops at the first run after playing goes false.
			handler.postDelayed(this, 1000);
		}
	};

	public void pausePlayer() {
		// paused also keeps onLoaded from starting playback while the download goes on.
		paused = true;
		if (playing) {
			mp.pause();
			playing = false;
		}
	}

	/**
	 * Resumes after pausePlayer; while buffering, playback starts once enough is on disk.
	 */
	public void restartPlayer() {
		paused = false;
		// Starts at once if a prepared player can just continue, the file is complete, or the
		// buffer target is reached. Otherwise the next onLoaded starts it, since paused is now
		// false.
		if (!needsPrepare || loaded || loadedKb >= startAtKb)
			startPlayer();
	}

	/**
	 * Stops the download and the playback for good and deletes the file.
	 */
	public void interrupt() {
		// Set first so the worker loop and any queued reports stop touching the file and the
		// player.
		interrupted = true;
		playing = false;
		handler.removeCallbacks(ticker);
		if (mp != null) {
			mp.release();
			mp = null;
		}
		if (file != null)
			file.delete();
	}
}
