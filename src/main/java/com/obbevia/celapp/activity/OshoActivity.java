/*
 * Plays downloaded audio tagged "osho" on a list screen with a footer. onCreate empties the
 * library's osho song list, queues downloads for the osho rows already in the database, then calls
 * fetchMusicIfNeeded to ask the CMS for newer "get_audio" rows. All fetched rows are stored, and
 * the osho-tagged ones are queued for download as well. Both download requests report to the
 * shared handler, which saves each file's local path and adds the song to the library; on its
 * first call it runs startup to build the player and show the controls.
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
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.obbevia.celapp.utils.ConvertJSONToLocal;
import com.obbevia.celapp.utils.MusicAndVideoLibrary;
import com.obbevia.celapp.utils.MusicPlayer;
import com.obbevia.celapp.utils.R;
import com.obbevia.celapp.utils.cms.CMSConnector;
import com.obbevia.celapp.utils.cms.DefaultResponseListener;
import com.obbevia.celapp.utils.db.DBAccess;
import com.obbevia.celapp.utils.db.types.Audio;
import com.obbevia.celapp.utils.db.types.MusicOrVideo;
import com.obbevia.lib.service.download.DownloadService;
import com.obbevia.lib.service.download.DownloadServiceClient;
import com.obbevia.lib.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class OshoActivity extends ListActivityWithFooter implements View.OnClickListener {
	public static final String OSHO_MUSIC_TAG = "osho";

	private MusicAndVideoLibrary library = null;
	private MusicPlayer player = null;
	DBAccess dba = null;

	/**
	 * Serves both the cached-row request and the freshly fetched request. cbData is the list given
	 * to putRequest and resp.position indexes into it, so each list must keep the same order as
	 * its url array.
	 */
	private DownloadServiceClient.ResponseHandler handler = new DownloadServiceClient.ResponseHandler() {
		// Shared by both requests, so startup runs once per activity, on whichever download
		// finishes first.
		boolean callStartup = true;

		@Override
		public void handleResponse(DownloadService.Response resp) throws Exception {
			List<Audio> list = (List<Audio>) resp.request.cbData;

			Audio audio = list.get(resp.position);
			audio.setLocalPath(resp.path);
			dba.updateAudio(audio);

			library.getSongList(OSHO_MUSIC_TAG);
			MusicOrVideo music = new MusicOrVideo(audio.getLocalPath(), audio
					.getTitle(), -1);

			library.addMusic(music);

			if(callStartup) {
				startup();
				callStartup = false;
			}
		}

		@Override
		public void handleErrorResponse(DownloadService.Response resp) throws Exception {

		}
	};

	/**
	 * When halt is true nothing is cached: a spinner blocks the screen and only 5 rows are
	 * requested, otherwise 20 with no dialog. min_id is the highest stored audio id, so a max id
	 * of 42 sends min_id "42".
	 */
	private void fetchMusicIfNeeded(boolean halt) {
		int maxId = dba.getMaxId("audio");
		final Map<String, String> args = new HashMap<String, String>();
		args.put("min_id", "" + maxId);
		args.put("limit", halt ? "5" : "20");
		final List<Audio> list = new ArrayList<Audio>();
		ProgressDialog _progress = null;

		if (halt) {
			_progress = Utils.createDialog(OshoActivity.this, "Loading...",
                ProgressDialog.STYLE_SPINNER);
		}

		// The list travels as the request state and comes back as onComplete's state argument,
		// which fills it.
		CMSConnector.getInst().asyncRequest(_progress, this.getApplicationContext(),
			"get_audio", args, new DefaultResponseListener() {
				@Override
				public void onComplete(JSONObject res, Object state) throws Exception {
					JSONArray data = res.getJSONArray("data");
					List<Audio> list = (List<Audio>)state;
					ConvertJSONToLocal.toAudioList(data, list);
					List<Audio> finalList = new ArrayList<Audio>();

					// Every fetched row is stored whatever its tag; only rows tagged exactly
					// "osho" go on to download.
					for(Audio audio : list) {
						dba.addAudio(audio);
						String tag = audio.getTag();
						if(tag != null && tag.equals(OSHO_MUSIC_TAG)) {
							finalList.add(audio);
						}
					}

					// No download request is made when the batch holds no osho rows.
					if(finalList.size() > 0) {
						int i = 0;
						String urls[] = new String[finalList.size()];
						for(Audio audio : finalList) {
							urls[i++] = audio.getUrl();
						}

						DownloadServiceClient.putRequest(DownloadService.Priority.HIGH, urls, 
							null, handler, finalList);
					}
				}
			}, null, list, "GET");
	}

	/**
	 * Reveals the controls hidden in onCreate and loads the first osho song into a new MusicPlayer
	 * without starting it, so the button shows the start drawable.
	 */
	private void startup() {
		if (musicControl != null) {
			musicControl.setVisibility(View.VISIBLE);
		}

		Button playOrPause = (Button) findViewById(R.id.playOrPause);
		Button next = (Button) findViewById(R.id.next);
		SeekBar bar = (SeekBar) findViewById(R.id.progressBar);

		player = new MusicPlayer(getBaseContext(), playOrPause, next,
				R.drawable.start, R.drawable.pause, bar, library);

			player.setSource(library.getFirstSong(OSHO_MUSIC_TAG));
		playOrPause.setBackgroundResource(R.drawable.start);
	}

	private View musicControl = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.osho);

		library = new MusicAndVideoLibrary(this);
		// Songs join the list as their downloads finish (the handler), each once.
		library.getSongList(OSHO_MUSIC_TAG).clear();

		musicControl = findViewById(R.id.music_control_main);
		if(musicControl != null) {
			musicControl.setVisibility(View.GONE);
		}

		dba = DBAccess.getInst(getApplicationContext());
		List<Audio> list = dba.getAllAudio(OSHO_MUSIC_TAG);
		if(list.size() > 0) {
			int i = 0;
			String urls[] = new String[list.size()];
			for(Audio audio : list) {
				urls[i++] = audio.getUrl();
			}

			// If queuing fails the list is cleared, so the fetch below runs in its blocking 5-row
			// mode, as if nothing were cached.
			try {
				DownloadServiceClient.putRequest(DownloadService.Priority.HIGH, urls, 
					null, handler, list);
			}
			catch (Exception e) {
				Log.e("Osho", e.getMessage(), e);
				list.clear();
			}
		}
		
		fetchMusicIfNeeded(list.size() == 0);

		TextView text = (TextView) findViewById(R.id.moreCategory);
		text.setText("Osho");
	}

	/**
	 * Needs the player that startup creates; stops it, loads the osho song at position and starts
	 * it.
	 */
	private void playAt(int position) {
		player.stop();

		MusicOrVideo music = library.getSongAt(position, OSHO_MUSIC_TAG);
		player.setSource(music);
		player.start();
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
	}

	@Override
	public void onClick(View v) {
	}

	@Override
	protected void onPause() {
		// Playback stops when the activity is finishing, or when the top activity of the running
		// task belongs to another package. Moving to another screen of this app keeps it playing.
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
	}
}
