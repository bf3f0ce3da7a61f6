/*
 * Shows one album's tracks as a list with play, pause and stop buttons on each row. onCreate reads
 * the album title from the textandimg row whose id is albumId and requests its cover. It reads the
 * cached tracks and audio, binds them to AudioAdapter, then calls fetch, which asks the CMS for
 * tracks and audio, stores them and refreshes the adapter. The adapter owns one
 * StreamingMediaPlayer shared by all rows; its state is currentPlayingPos (-1 for none) and
 * isPaused. onStop interrupts that player if one exists.
 */
package com.obbevia.celapp.tvf.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.obbevia.celapp.activity.ListActivityWithFooter;
import com.obbevia.celapp.adapter.GenericHolderAdapter;
import com.obbevia.celapp.utils.BGMusic;
import com.obbevia.celapp.utils.ConvertJSONToLocal;
import com.obbevia.celapp.utils.StreamingMediaPlayer;
import com.obbevia.celapp.utils.cms.CMSConnector;
import com.obbevia.celapp.utils.cms.DefaultResponseListener;
import com.obbevia.celapp.utils.db.DBAccess;
import com.obbevia.celapp.utils.db.types.Audio;
import com.obbevia.celapp.utils.db.types.TextAndImg;
import com.obbevia.celapp.utils.db.types.Tracks;
import com.obbevia.celapp.utils.process.NestedProcessResult;
import com.obbevia.lib.service.download.DownloadService;
import com.obbevia.lib.service.download.DownloadServiceClient;
import com.obbevia.lib.utils.Utils;
import com.obbevia.lib.utils.img.BitmapCache;
import com.obbevia.lib.utils.img.ImageResizer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class AudioListActivity extends ListActivityWithFooter implements View.OnClickListener {
	private DBAccess dba = null;
	private AudioAdapter adapter = null;
	/**
	 * Album id from the AUXID_ARG intent extra; it stays -1 when the extra is absent, and -1 is
	 * then used as the lookup id.
	 */
	private int albumId  = -1;
	public static final String AUXID_ARG = "AUX_ID";
	
	private ImageView mainImg  = null;
	private TextView mainAlbumName = null;
	private BitmapCache fullImgCache = null;
	
	/**
	 * Shows the downloaded album cover in mainImg; a freshly decoded bitmap is stored in
	 * fullImgCache under its file path.
	 */
	private DownloadServiceClient.ResponseHandler thumbHandler =  new DownloadServiceClient.ResponseHandler() {
		@Override
		public void handleResponse(DownloadService.Response res) throws Exception {
			// The cover is decoded only when its path is not yet in the memory cache.
			Bitmap bmp = fullImgCache.getFromBitmapMemCache(res.path);
			if (bmp == null ) {
				int d = Utils.getPixelFromDp(150);
				bmp = ImageResizer.decodeSampledBitmapFromFile(res.path, d, d);
				fullImgCache.addToBitmapCache(res.path, bmp);
			}
			mainImg.setImageBitmap(bmp);
		}

		@Override
		public void handleErrorResponse(DownloadService.Response res) throws Exception {
			
		}
	};
	
	DownloadServiceClient.ResponseHandler audioHandler = new DownloadServiceClient.ResponseHandler() {
		@Override
		public void handleResponse(DownloadService.Response res) throws Exception {
			
		}

		@Override
		public void handleErrorResponse(DownloadService.Response res) throws Exception {
			
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(com.obbevia.celapp.utils.R.layout.music_list);
		
		fullImgCache = BitmapCache.getInst(this.getApplicationContext(), BitmapCache.FULLSCREEN);
		mainImg = (ImageView) this.findViewById(R.id.album_cover);
		mainAlbumName = (TextView) this.findViewById(R.id.album_name);
		
		albumId = this.getIntent().getIntExtra(AUXID_ARG, -1);
		TextView header = (TextView) this.findViewById(com.obbevia.celapp.utils.R.id.moreCategory);
		header.setText("Music Album");
		dba = DBAccess.getInst(getApplicationContext());
		
		List<? extends Tracks> list = null;
		
		try {
			//Header
			Map<String,String> map = new HashMap<String, String>();
			map.put("description", "desc");
			// get(0) throws when no textandimg row has this id. The catch below then skips the
			// track read, so list stays null and fetch shows the loading dialog.
			TextAndImg t = (TextAndImg) dba.readAllEntry("textandimg", map, TextAndImg.class, "id=?", new String [] {albumId + ""}, null,null,null).get(0);
			DownloadServiceClient.putRequest(DownloadService.Priority.HIGH, t.getImg(), "album", thumbHandler, null);
			mainAlbumName.setText(t.getTitle());
			
			list = dba.readAllEntry("tracks", null, Tracks.class, "textandimgid=?", new String [] {albumId + ""}, null,null,null);
		} catch(Exception e) {
			Log.e("AudioListActivity", e.getMessage(), e);
		}
		adapter  = new AudioAdapter(getApplicationContext(), list, com.obbevia.celapp.utils.R.layout.music_row);
		List<Audio> al = dba.getAllAudio(null);
		adapter.setAudioList(al);
		
		ListView l = this.getListView();
		l.setAdapter(adapter);
		// The loading dialog appears only when no cached track was found for this album.
		fetch(list == null || list.size() == 0, albumId);
	}
	
	/**
	 * Runs two CMS requests. get_obj fetches Tracks without any album filter and stores all of
	 * them, then re-reads only this album's tracks into the shared State, which workload hands to
	 * the adapter. get_audio stores each returned Audio and reloads the adapter's audio map from
	 * all stored audio.
	 */
	private void fetch(boolean first, final int albumId) {
		class State {
			List<? extends Tracks> list = null;
			int albumId;
		}
		// s goes to asyncRequest as its state argument and comes back cast in both callbacks,
		// carrying the album id in and the filtered list out.
		final State s= new State();
		s.albumId = albumId;
		
		ProgressDialog d = null;
		if (first) {
			d = Utils.createDialog(this, "Loading...", ProgressDialog.STYLE_SPINNER);
		}
		
		Map<String,String> args = new HashMap<String, String>();
		args.put("obj", "Tracks");
		CMSConnector.getInst().asyncRequest(d,this.getApplicationContext(), "get_obj", args, new DefaultResponseListener() {

			@Override
			public void onComplete(JSONObject json, Object state) throws Exception {
				JSONArray data = json.getJSONArray("data");
				State s = (State) state;
				List<Tracks> list = ConvertJSONToLocal.toEntry(data, null, Tracks.class);
				dba.addAllEntry("tracks", null, list);
				
				s.list = dba.readAllEntry("tracks", null, Tracks.class, "textandimgid=?", new String [] {s.albumId + ""}, null,null,null);
			}			
		}, new NestedProcessResult<Object, Void>(null) {
			@Override
			protected Void workload(Object res, Object state) throws Exception {
				State s = (State) state;
				adapter.setData(s.list);
				return null;
			}
		}, s, "GET");
		
		Map<String,String> mp = new HashMap<String, String>();
		
		CMSConnector.getInst().asyncRequest(null,this.getApplicationContext(), "get_audio", args, new DefaultResponseListener() {

			@Override
			public void onComplete(JSONObject json, Object state) throws Exception {
				JSONArray data = json.getJSONArray("data");
				List<Audio> list = new ArrayList<Audio>();
				ConvertJSONToLocal.toAudioList(data, list);
				for(Audio a: list) {
					dba.addAudio(a);
				}
				List<Audio> al = dba.getAllAudio(null);
				// setAudioList only adds or replaces ids, so audio stored earlier stays in the
				// map.
				adapter.setAudioList(al);
			}			
		}, null, s, "GET");
	}	
	
	/**
	 * Binds Tracks rows and drives playback; each row's track is matched to its Audio through the
	 * track's audioid key in audioMap.
	 */
	private class AudioAdapter extends GenericHolderAdapter<Tracks> {
		private Map<Integer, Audio> audioMap = new HashMap<Integer, Audio>();
		private StreamingMediaPlayer player = null;
		/**
		 * Row position of the playing or paused track, or -1 when the player is stopped or was
		 * never started.
		 */
		private int currentPlayingPos = -1;
		private boolean isPaused = false;
		
		public AudioAdapter(Context context, List<? extends Tracks> data,
				int resourceId) {
			super(context, data, resourceId);
		}

		/**
		 * Keys each Audio by its id, overwriting an earlier entry with the same id; a null list
		 * throws NullPointerException.
		 */
		public void setAudioList(List<Audio> list) {
			for(Audio a: list) {
				audioMap.put(a.getId(), a);
			}
		}
		
		/**
		 * Indexed by row position; a slot holds the holder bound to that row, or null.
		 */
		private List<AudioHolder> holders = new ArrayList<AudioHolder>();
		
		/**
		 * Handles a play/pause tap on row h with audio a. With nothing playing, it stops
		 * background music, starts a new stream and marks the row as playing. A tap on the playing
		 * row toggles pause. A tap on another row stops the current one and recurses once through
		 * the first branch. Example: row 2 plays and row 5 is tapped, so the player is
		 * interrupted, holder 2 shows stopped if present, currentPlayingPos becomes -1, and row 5
		 * starts.
		 */
		private void controlMusic(AudioHolder h, Audio a) {
			if (currentPlayingPos == -1) {
				isPaused = false;
				BGMusic bgm = BGMusic.getInst();
				if (bgm != null) {
					BGMusic.getInst().pause();
					BGMusic.getInst().release();
				}
				player = new StreamingMediaPlayer(h.streamInfo, h.timer, AudioListActivity.this);
				try {
					player.startStreaming(a , a.getUrl(), a.getSizeInKb(), 1L);
					// currentPlayingPos is set only after startStreaming returns. If it throws, or
					// a is null because the track's audio is not loaded, the error is logged and
					// the position stays -1.
					currentPlayingPos = h.curPos;
					h.startThis();
				} catch(Exception e) {
					Log.e("AudioListActivity", e.getMessage(), e);
				}
			} else if(currentPlayingPos == h.curPos) {
				if (isPaused) {
					player.restartPlayer();
					isPaused = false;
					h.startThis();
				}
				else {
					player.pausePlayer();
					isPaused = true;
					h.pauseThis();
				}
			} else {
				player.interrupt();
				player = null;
				AudioHolder ah = holders.get(currentPlayingPos);
				// No holder shows the playing position once its row has scrolled away.
				if (ah != null)
					ah.stopThis();
				currentPlayingPos = -1;
				controlMusic(h, a);
			}
		}
		
		@Override
		public GenericHolderAdapter.Holder<Tracks> createHolder(View v) {
			return new AudioHolder(getApplicationContext(), v);
		}

		private String prepareAddressForMap(String address) {
			return address;
		}

		/**
		 * Holds one recycled row view; curPos is the row it currently shows, and -1 before its
		 * first bind.
		 */
		class AudioHolder extends GenericHolderAdapter.Holder<Tracks> {
			TextView title = null;
			TextView timer = null;
			TextView streamInfo = null;
			int curPos = -1;
			private Button playOrPauseButton = null;
			private Button stopButton = null;
			
			public AudioHolder(Context c, View v) {
				super(c, v);
			}

			private void setClickListener(View v) {
				Utils.setClickListenerOnChildren(this, v, null);
			}
			
			void startThis() {
				playOrPauseButton.setBackgroundResource(R.drawable.pause_btn);
				stopButton.setVisibility(View.VISIBLE);
			}
			
			void pauseThis() {
				playOrPauseButton.setBackgroundResource(R.drawable.play_btn);
			}
			
			void stopThis() {
				playOrPauseButton.setBackgroundResource(R.drawable.play_btn);
				stopButton.setVisibility(View.GONE);
			}

			@Override
			public void onClick(View v) {
				// Stop leaves player set but resets the position, so the next play tap takes the
				// first branch of controlMusic and creates a new player.
				if (v == stopButton) {
					player.interrupt();
					currentPlayingPos = -1;
					isPaused = false;
					stopThis();
					streamInfo.setVisibility(View.INVISIBLE);
				} else {
					// Any other child click, including play/pause, resolves the track at curPos
					// and its Audio, which is null if audioMap has no entry for it yet.
					Tracks t= AudioAdapter.this.getData().get(curPos);
					Audio a = audioMap.get(t.getAudioid());
					controlMusic(this, a);
				}
			}

			@Override
			public void init() {
				// Adds one slot per created holder; updatePosition adds the slots up to the position it
				// fills.
				AudioAdapter.this.holders.add(null);
				View v = this.getView();
				title = (TextView) v.findViewById(com.obbevia.celapp.utils.R.id.title);
				timer= (TextView) v.findViewById(com.obbevia.celapp.utils.R.id.timer);
				streamInfo = (TextView) v.findViewById(R.id.buffering);
				playOrPauseButton = (Button) v.findViewById(R.id.play_pause_btn);
				stopButton = (Button) v.findViewById(R.id.stop_btn);
				
				setClickListener(v);
			}

			/**
			 * Rebinds this holder to pos. Its old slot in holders is cleared first so the row it
			 * leaves no longer points at it, and the list is padded with nulls up to pos. Example:
			 * with size 3 and pos 7, five nulls are added (indexes 3 to 7) before slot 7 is set.
			 */
			@Override
			public void updatePosition(List<? extends Tracks> data, int pos) {
				super.updatePosition(data, pos);
				if (curPos  >= 0)
					AudioAdapter.this.holders.set(curPos, null);
				curPos = pos;
				Tracks t =  data.get(pos);
				
				title.setText(t.getTitle());
				
				// A track whose audio is not in audioMap yet shows no duration.
				Audio a = audioMap.get(t.getAudioid());
				timer.setText(a != null ? a.getDuration() : "");
				
				while (AudioAdapter.this.holders.size() <= pos)
					AudioAdapter.this.holders.add(null);
				AudioAdapter.this.holders.set(pos, this);
			}
			
		}

		@Override
		public void onItemClick(AdapterView<?> ad, View v, int pos,
				long id) {
			TextView view = (TextView) v.findViewById(com.obbevia.celapp.utils.R.id.timer);
		}
	}
	
	/**
	 * Interrupts the shared player, if one was created, whenever the activity stops.
	 */
	@Override
	protected void onStop() {
		if (adapter.player != null)
			adapter.player.interrupt();
		super.onStop();
	}
	
	@Override
	public void onClick(View v) {
		
	}
}
