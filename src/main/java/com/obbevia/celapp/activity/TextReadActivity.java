/*
 * Reading screen that, on creation, streams one audio file through a StreamingMediaPlayer wired to
 * the play button and seek bar, and titles the page. It also holds a download path:
 * fetchMusicIfNeeded requests "get_audio" rows above the highest stored id and queues every row
 * for download. Each finished download is stored with its local path and added to the library, and
 * startup builds a MusicPlayer when the song list is empty. onPause stops that player when
 * leaving; onDestroy ends it and interrupts the stream.
 */
package com.obbevia.celapp.activity;

import android.app.ActivityManager;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.TextView;

import com.obbevia.celapp.utils.ConvertJSONToLocal;
import com.obbevia.celapp.utils.MusicAndVideoLibrary;
import com.obbevia.celapp.utils.MusicPlayer;
import com.obbevia.celapp.utils.R;
import com.obbevia.celapp.utils.StreamingMediaPlayer;
import com.obbevia.celapp.utils.cms.CMSConnector;
import com.obbevia.celapp.utils.cms.DefaultResponseListener;
import com.obbevia.celapp.utils.db.DBAccess;
import com.obbevia.celapp.utils.db.types.Audio;
import com.obbevia.celapp.utils.db.types.MusicOrVideo;
import com.obbevia.celapp.utils.process.NestedProcessResult;
import com.obbevia.lib.service.download.DownloadService;
import com.obbevia.lib.service.download.DownloadServiceClient;
import com.obbevia.lib.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class TextReadActivity extends ActivityWithFooter implements View.OnClickListener {
	private MusicAndVideoLibrary library = null;
	private MusicPlayer player = null;
	private StreamingMediaPlayer streamingPlayer = null;
	DBAccess dba = null;
	/**
	 * Its size tells whether a player exists yet: empty means startup still has to run.
	 */
	private List<MusicOrVideo> songList = null;
	private DownloadServiceClient.ResponseHandler handler = null;

	private Map<String, Audio> audioMap = new HashMap<String, Audio>();

	/**
	 * When halt is true a spinner shows and 5 rows are requested, otherwise 20 with no dialog;
	 * min_id is the highest stored audio id. The handler is created here, so downloads can only
	 * report after this method runs.
	 */
	private void fetchMusicIfNeeded(boolean halt) {

		handler = new DownloadServiceClient.ResponseHandler() {

			@Override
			public void handleResponse(DownloadService.Response resp) throws Exception {
				// Read before addMusic, so only a download that arrives while the list is empty
				// runs startup.
				boolean needStartup = songList.size() == 0;

				List<Audio> list = (List<Audio>) resp.request.cbData;

				Audio audio = list.get(resp.position);
				audio.setLocalPath(resp.path);
				// Stores the row with its local path through addAudio, not an update.
				dba.addAudio(audio);

				MusicOrVideo music = new MusicOrVideo(audio.getLocalPath(), audio
						.getTitle(), -1);

				library.addMusic(music);

				if(needStartup) {
					startup();
				}
			}

			@Override
			public void handleErrorResponse(DownloadService.Response resp) throws Exception {

			}
		};

		dba = DBAccess.getInst(getApplicationContext());
		int maxId = dba.getMaxId("audio");
		final Map<String, String> args = new HashMap<String, String>();
		args.put("min_id", "" + maxId);
		args.put("limit", halt ? "5" : "20");
		final List<Audio> list = new ArrayList<Audio>();
		ProgressDialog _progress = null;

		if (halt) {
			_progress = Utils.createDialog(TextReadActivity.this, "Loading...",
                ProgressDialog.STYLE_SPINNER);
		}

		CMSConnector.getInst().asyncRequest(_progress, getApplicationContext(),
			"get_audio", args, new DefaultResponseListener() {
				@Override
				public void onComplete(JSONObject res, Object state)
					throws Exception {
					JSONArray data = res.getJSONArray("data");
					List<Audio> list = (List<Audio>)state;
					ConvertJSONToLocal.toAudioList(data, list);

					
					// Every fetched row is queued, with no tag filter.
					int i = 0;
					String urls[] = new String[list.size()];
					for(Audio audio : list) {
						urls[i++] = audio.getUrl();
					}

					DownloadServiceClient.putRequest(DownloadService.Priority.HIGH, urls, 
						null, handler, list);
				}
			}, new NestedProcessResult<Object, Void>(null) {
				@Override
				protected Void workload(Object res, Object state)
					throws Exception {
					
					List<Audio> list = (List<Audio>)state;

					boolean callStartup = songList.size() == 0;
					for(Audio audio : list) {
						MusicOrVideo music = new MusicOrVideo(audio.getLocalPath(), audio
							.getTitle(), -1);

						library.addMusic(music);
					}

					if(callStartup) {
						startup();
					}

					return null;
				}
			}, list, "GET");
	}

	/**
	 * Builds a MusicPlayer on the shared buttons and seek bar and loads the library's first song
	 * for a null tag without starting it.
	 */
	private void startup() {
		Button playOrPause = (Button) findViewById(R.id.playOrPause);
		Button next = (Button) findViewById(R.id.next);
		SeekBar bar = (SeekBar) findViewById(R.id.progressBar);

		player = new MusicPlayer(getBaseContext(), playOrPause, next,
			R.drawable.start, R.drawable.pause, bar, library);

		player.setSource(library.getFirstSong(null));
		playOrPause.setBackgroundResource(R.drawable.start);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.text_read);

		Button play = (Button)findViewById(R.id.playOrPause);
		SeekBar bar = (SeekBar) findViewById(R.id.progressBar);
		// The streaming player shares the play button and seek bar with MusicPlayer. If streaming
		// fails to start, the error is only logged and the screen still opens.
		streamingPlayer = new StreamingMediaPlayer(null, play, bar, this);
		try {
			streamingPlayer.startStreaming(null, "http://media.example/1.mp3", 4017L, 169L);
		} catch (Exception e) {
			Log.e("music", e.getMessage(), e);
		}

		TextView text = (TextView) findViewById(R.id.moreCategory);
		text.setText("Guru Paath");
	}

	/**
	 * Needs the player from startup; stops it, loads the song at position for a null tag and
	 * starts it.
	 */
	private void playAt(int position) {
		player.stop();

		MusicOrVideo music = library.getSongAt(position, null);
		player.setSource(music);
		player.start();
	}

	@Override
	public void onClick(View v) {
	}

	@Override
	protected void onPause() {
		// Playback stops when finishing, or when the top activity of the running task belongs to
		// another package; other screens of this app keep it playing.
		if(this.isFinishing() && player != null) {
			player.stop();
		}

		Context context = getApplicationContext();
		ActivityManager am = (ActivityManager) 
			context.getSystemService(ACTIVITY_SERVICE);
		List<ActivityManager.RunningTaskInfo> runningActivities = am.getRunningTasks(1);
		if (!runningActivities.isEmpty()) {
			ComponentName topActivity = runningActivities.get(0).topActivity;
			if (!topActivity.getPackageName().equals(context.getPackageName())
					&& player != null) {
				player.stop();
			}
		}
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		try {
			if (player != null) {
				player.end();
			}
		} catch (IllegalStateException e) {
			// ok
		}
		// The stream's download and playback end with the screen.
		streamingPlayer.interrupt();
	}
}
