/*
 * Base home-screen activity that fills a set of content tiles and, on first start, syncs content
 * with a CMS server. In onStart an intent with a "type" extra is handled as a push message and
 * nothing else runs; otherwise, with a network connection, startupDownload sends one batched
 * request, stores the returned rows, queues downloads and blocks a background worker until the
 * high-priority downloads are counted done. Without a network the tiles are built straight from
 * the local database. showLatest builds the tiles in two stages: a background stage collects items
 * per tile spec into a TileState, then a UI stage attaches adapters and hides the wait dialog. The
 * startup worker and rsrcHandler share totalFileCount, blockingDownloadsDone and the activity's
 * monitor: the worker waits on the activity, and the handler sets the flag and notifies it when
 * the last counted file answers.
 */
package com.obbevia.celapp.activity;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.widget.TextView;

import com.obbevia.celapp.adapter.MultiItemAdapter;
import com.obbevia.celapp.adapter.VideoAdapter;
import com.obbevia.celapp.utils.BGMusic;
import com.obbevia.celapp.utils.ConvertJSONToLocal;
import com.obbevia.celapp.utils.R;
import com.obbevia.celapp.utils.R.app_specific.LatestUpdateConfig.TileContentType;
import com.obbevia.celapp.utils.R.app_specific.LatestUpdateConfig.TileSpec;
import com.obbevia.celapp.utils.UpdateInfo;
import com.obbevia.celapp.utils.c2dm.GCMIntentService;
import com.obbevia.celapp.utils.c2dm.PushMessageHandler;
import com.obbevia.celapp.utils.cms.CMSConnector;
import com.obbevia.celapp.utils.cms.DefaultResponseListener;
import com.obbevia.celapp.utils.db.DBAccess;
import com.obbevia.celapp.utils.db.types.AdData;
import com.obbevia.celapp.utils.db.types.Announcement;
import com.obbevia.celapp.utils.db.types.Audio;
import com.obbevia.celapp.utils.db.types.Image;
import com.obbevia.celapp.utils.db.types.MusicOrVideo;
import com.obbevia.celapp.utils.db.types.NewsItem;
import com.obbevia.celapp.utils.db.types.Resource;
import com.obbevia.celapp.utils.db.types.TimelineImg;
import com.obbevia.celapp.utils.fb.FacebookConnector;
import com.obbevia.celapp.utils.process.AsyncTaskHelper;
import com.obbevia.celapp.utils.process.NestedProcessResult;
import com.obbevia.celapp.utils.twitter.TwitterConnector;
import com.obbevia.celapp.view.VideoView;
import com.obbevia.lib.service.download.DownloadService.Priority;
import com.obbevia.lib.service.download.DownloadService.Response;
import com.obbevia.lib.service.download.DownloadServiceClient;
import com.obbevia.lib.service.download.DownloadServiceClient.ResponseHandler;
import com.obbevia.lib.utils.Utils;
import com.obbevia.lib.utils.img.BitmapCache;
import com.obbevia.lib.view.CustomProgressDialog;
import com.obbevia.lib.view.MultiItemGalleryView;
import com.obbevia.lib.view.MultiItemListView;
import com.obbevia.lib.view.flip.FlipTileView;
import com.google.android.gcm.GCMRegistrar;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Abstract, so a subclass is what gets launched; it inherits the whole startup flow from onStart
 * and can override the public hooks getHelpImgId and createWaitDialog.
 */
public abstract class CelAppMainActivity extends ActivityWithFooter {

	/**
	 * Set only by showLatestInSingleGallery, before the auto-scroll starts; each scroll step reads
	 * it.
	 */
	private com.obbevia.lib.view.MultiItemGalleryView latestUpdatesView = null;
	/**
	 * Created only when the single gallery is shown, so it stays null in tile mode; onDestroy
	 * removes its pending callbacks.
	 */
	private Handler handler = null;
    	/**
    	 * Assigned in onStart before any download or tile work, which all read the database
    	 * through it.
    	 */
    	private DBAccess dba = null;
	/**
	 * Its wait dialog is shared: rsrcHandler may replace it with a progress dialog and clears it
	 * once the counted downloads are done.
	 */
	private AsyncTaskHelper<Void> startupTask = null;
	/**
	 * Number of high-priority files expected through rsrcHandler, set in the CMS response
	 * callback. Zero means the startup worker does not wait and the finishing stage builds the
	 * tiles itself.
	 */
	private int totalFileCount = 0;

	/**
	 * Handles all HIGH priority requests; its responses drive the progress dialog and the end of
	 * the startup wait.
	 */
	private DownloadServiceClient.ResponseHandler rsrcHandler = null;
	/**
	 * Handles LOW priority image requests; nothing waits on them.
	 */
	private DownloadServiceClient.ResponseHandler bgImgHandler = null;

	/**
	 * Read and written only while holding the activity's monitor, so a notify sent before the
	 * worker starts waiting is not lost.
	 */
	private boolean blockingDownloadsDone = false;

	/**
	 * First announcement from the latest server response; while it is null, showLatest falls back
	 * to the first stored announcement.
	 */
	private Announcement todaysAnnouncement = null;

	public int getHelpImgId() {
		return R.drawable.help_general;
	}

	/**
	 * Fallback used when no tile spec list is configured. Puts up to NEWS_LIMIT "default" news
	 * items first, then up to VIDEO_LIMIT videos, into one gallery and starts its auto-scroll.
	 * Example: 3 news items and 10 videos with a video limit of 4 give 7 entries, the news items
	 * leading.
	 */
	private void showLatestInSingleGallery() {
		MultiItemGalleryView v = (MultiItemGalleryView)this.findViewById(R.id.latest_updates);
        	if(v == null) {
			return;
		}
        	latestUpdatesView = v;

        	List<Object> list = new ArrayList<Object>();
		List<NewsItem> nl = dba.getAllNewsItems("default");
		int len = 0; 
		for(NewsItem n: nl) {
			if(len >= R.app_specific.LatestUpdateConfig.NEWS_LIMIT) {
				break;
			}
			list.add(n);
			len++;
		}
   
		List<MusicOrVideo> l = dba.getVideoList();
		len = 0;
		for(MusicOrVideo m: l) {
			if(len >= R.app_specific.LatestUpdateConfig.VIDEO_LIMIT) {
				break;
			}
			list.add(m);
			len++;
		}
		// Only when the database has neither news nor videos does the gallery stay without an
		// adapter, and then no scroll is started.
		if(nl.size() + l.size() == 0) {
			return;
		}

		MultiItemAdapter latestAdapter = new MultiItemAdapter(getApplicationContext(), null, this, v, list, true, new Bundle());
		v.setAdapter(latestAdapter);
		// This runs in the UI stage of showLatest, so the handler is bound to the main looper and
		// the scroll steps run on the UI thread.
		handler = new Handler();
		// use handler and scroll to next
		postDelayedScrollNextForLatestUpdates();
	}

	/**
	 * Carries per-spec results from the background stage of showLatest to its UI stage through the
	 * task state. lists and bundles are filled for every list spec; views only for specs that got
	 * at least one item.
	 */
	private class TileState {
		public Map<TileSpec, List<Object>> lists = new HashMap<TileSpec, List<Object>>();
		public Map<TileSpec, View> views = new HashMap<TileSpec, View>();
		public Map<TileSpec, Bundle> bundles = new HashMap<TileSpec, Bundle>();
	}

	/**
	 * Sets up the announcement tile, then starts filling the tiles. Returns false only when no
	 * latest-update config exists; the caller must then hide the dialog itself, because only the
	 * UI stage started here hides it.
	 */
	private boolean showLatest(Dialog waitDialog, Announcement an) {
		// With no announcement passed in, the first one returned by getAnnouncements is used.
		if(an == null) {
			List<Announcement> list = new ArrayList<Announcement>();
			dba.getAnnouncements(list);
			if(list.size() > 0) {
				an = list.get(0);
			}
		}
		if(an != null) {
			final Announcement finalAn = an;
			TextView antv = (TextView)findViewById(R.id.tile4);
			if(antv != null) {
				Animation animation = new AlphaAnimation(1, 0); // Change alpha
								// from fully visible to invisible
				animation.setDuration(500); // duration - half a second
				animation.setInterpolator(new LinearInterpolator()); // do not alter
							// animation rate
				animation.setRepeatCount(Animation.INFINITE); // Repeat animation
							// infinitely
				animation.setRepeatMode(Animation.REVERSE); // Reverse animation at
						// the end so the button will fade back in
				antv.setAnimation(animation);
				antv.setDrawingCacheEnabled(true);

				// The tile shows the title and blinks through the alpha animation set above.
				antv.setText(an.getTitle());
				antv.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Bundle b = new Bundle();
						// The announcement id goes to AnnouncementActivity under the key "id".
						b.putInt("id", finalAn.getId());
						launchActivity(AnnouncementActivity.class, false, b);
					}
				});
			}
		}
		// The announcement tile is set up before this check, so it still works without a tile
		// config.
		if(R.app_specific.latestUpdateConfig == null) {
			return false;
		}
		Log.d("CelAppMainActivity","ShowLatest");

		// Background stage: each spec goes to showLatestInFlipTiles or showLatestInLists according
		// to its flipper flag, both filling the same TileState.
		AsyncTaskHelper<Void> task = new AsyncTaskHelper<Void>(new NestedProcessResult<Void,Object>(null) {
			@Override
			protected Object workload(Void res, Object arg) throws Exception {
				TileState s = (TileState)arg;

				if(R.app_specific.latestUpdateConfig.tileSpecList != null) {
					for(TileSpec spec : R.app_specific.latestUpdateConfig.tileSpecList) {
						if(spec.flipper) {
							showLatestInFlipTiles(s, spec);
						}
						else {
							showLatestInLists(s, spec);
						}
					}
				}
				return null;
			}
		}
		, new NestedProcessResult<Object, Object>(null) {

			@Override
			protected Object workload(Object res, Object arg) throws Exception {
				TileState s = (TileState)arg;

				// UI stage: reads what the background stage stored for each list spec.
				View latestBlock = findViewById(R.id.latest_updates);
				if(latestBlock != null) {
					latestBlock.setVisibility(View.VISIBLE);
				}
				// now set the list adapters if there are any
				if(R.app_specific.latestUpdateConfig.tileSpecList != null) {
					for(TileSpec spec : R.app_specific.latestUpdateConfig.tileSpecList) {
						// Flip tiles were already given their data source in the background stage;
						// a list spec with no items has no view entry and is skipped.
						if(spec.flipper) continue;
						MultiItemListView v = (MultiItemListView)s.views.get(spec);
						if(v == null) continue;
						v.setVisibility(View.VISIBLE);
						MultiItemAdapter ad = new MultiItemAdapter(getApplicationContext(), spec.menuJsonId, CelAppMainActivity.this, v, s.lists.get(spec), false, s.bundles.get(spec));
						// Zero in tileBgId or delay keeps the view's own background or delay.
						if(spec.tileBgId != 0) {
							v.setBackgroundResource(spec.tileBgId);
						}
						if(spec.delay != 0) {
							v.setDelay(spec.delay);
						}
						v.setAdapter(ad);
						v.startAnimationTimer();
					}
				}
				else {
					showLatestInSingleGallery();
				}
				// The dialog is hidden, not dismissed.
				if(waitDialog != null) {
					waitDialog.hide();
					Log.e("CelAppMainActivity","WAIT_DIALOG hide");
				}
				Log.d("CelAppMainActivity","ShowLatest");
				return null;
			}
		});
		// This TileState reaches both workloads as their arg.
		task.setState(new TileState());
		task.execute((Void) null);
		return true;
	}

	/**
	 * Finds the spec's flip view inside its container when a container id other than -1 is given
	 * and found; otherwise searches the whole activity. This lets the same tile view id sit in
	 * several containers.
	 */
	private FlipTileView getFlipTileView(TileSpec spec) {
		View container = null;
		if(spec.tileContainerViewId != -1) {
			container = findViewById(spec.tileContainerViewId);
		}
		FlipTileView flip;
		if(container == null) {
			flip = (FlipTileView)findViewById(spec.tileViewId);
		}
		else {
			flip = (FlipTileView)container.findViewById(spec.tileViewId);
		}
		return flip;
	}

	/**
	 * Same lookup rule as getFlipTileView, for list tiles.
	 */
	private MultiItemListView getListTileView(TileSpec spec) {
		View container = null;
		if(spec.tileContainerViewId != -1) {
			container = findViewById(spec.tileContainerViewId);
		}
		MultiItemListView l;
		if(container == null) {
			l = (MultiItemListView)findViewById(spec.tileViewId);
		}
		else {
			l = (MultiItemListView)container.findViewById(spec.tileViewId);
		}
		return l;
	}

	/**
	 * Only the two video types get a data source; the two orderings call orderVideoList with
	 * swapped flags.
	 */
	private void showLatestInFlipTiles(TileState state, final TileSpec spec) {
		FlipTileView.DataSource ds = null;
		if(spec.type == TileContentType.VIDEO_LATEST || spec.type == TileContentType.VIDEO_MOST_POPULAR) {
			List<MusicOrVideo> l = dba.getVideoList();

			if(spec.type == TileContentType.VIDEO_LATEST) {		
				VideoListActivity.orderVideoList(l, false, true);
			}
			else if(spec.type == TileContentType.VIDEO_MOST_POPULAR) {
				VideoListActivity.orderVideoList(l, true, false);
			}
			List<MusicOrVideo> list = new ArrayList<MusicOrVideo>();
			int startIdx;
			int toIdx;
			// A negative startIdx means start from the last item. The window spans VIDEO_LIMIT
			// items toward toIdx, and only its part within the list is read. Example: with 10
			// videos, startIdx -1, decreasing order and a limit of 4, the indexes are 9, 8, 7, 6;
			// increasing from 8 gives toIdx 11, clamped to 9, so 8 and 9; decreasing from 12
			// gives 9.
			if(spec.startIdx < 0) {
				startIdx = l.size() - 1;
			}
			else {
				startIdx = spec.startIdx;
			}
			if(spec.increasingOrder) {
				toIdx = R.app_specific.LatestUpdateConfig.VIDEO_LIMIT + startIdx - 1;
			}
			else {
				toIdx = startIdx - R.app_specific.LatestUpdateConfig.VIDEO_LIMIT + 1;
			}

			int inc;
			if(spec.increasingOrder) {
				inc = 1;
			}
			else {
				inc = -1;
			}
			if(spec.increasingOrder) {
				if(toIdx >= l.size()) {
					toIdx = l.size() - 1;
				}
			}
			else {
				if(toIdx < 0) {
					toIdx = 0;
				}
				if(startIdx >= l.size()) {
					startIdx = l.size() - 1;
				}
			}
			// Walks inclusively from startIdx to toIdx in steps of inc. For an empty list in
			// decreasing order toIdx is clamped to 0 and startIdx stays -1, so the loop never
			// runs.
			for(int i = startIdx;spec.increasingOrder ? i <= toIdx : i >= toIdx ; i += inc) {
				MusicOrVideo m = l.get(i);
				list.add(m);
			}
			// With no video in the window the view is left as it is and no data source is set.
			if(list.size() == 0) return;
			ds = new VideoDataSource(list);
		}

		// For types other than video, ds stays null when it is handed to setDataSource. This runs
		// in the first, background stage of showLatest, so the view is set on the UI thread.
		final FlipTileView.DataSource fds = ds;
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				FlipTileView flip = getFlipTileView(spec);
				if(spec.tileBgId != 0) {
					flip.setTileBGDrawable(spec.tileBgId);
				}
				if(spec.delay != 0) {
					flip.setDelay(spec.delay);
				}
				flip.setDataSource(fds);
			}
		});
	}

	/**
	 * Appends the items for one list spec into the state's list, creating that list and its bundle
	 * on first use. Videos, news and photos each use the same window rule with their own limit:
	 * VIDEO_LIMIT, NEWS_LIMIT or PHOTO_LIMIT.
	 */
	private void showLatestInLists(TileState state, TileSpec spec) {
		List<Object> list = state.lists.get(spec);
		if(list == null) {
			list = new ArrayList<Object>();
			state.lists.put(spec, list);
		}
		Bundle bundle = state.bundles.get(spec);
		if(bundle == null) {
			bundle = new Bundle();
			state.bundles.put(spec, bundle);
		}

		if(spec.type == TileContentType.VIDEO_LATEST || spec.type == TileContentType.VIDEO_MOST_POPULAR) {
			List<MusicOrVideo> l = dba.getVideoList();

			if(spec.type == TileContentType.VIDEO_LATEST) {		
				VideoListActivity.orderVideoList(l, false, true);
			}
			else if(spec.type == TileContentType.VIDEO_MOST_POPULAR) {
				VideoListActivity.orderVideoList(l, true, false);
			}
			int startIdx;
			int toIdx;
			// Same window rule as in showLatestInFlipTiles.
			if(spec.startIdx < 0) {
				startIdx = l.size() - 1;
			}
			else {
				startIdx = spec.startIdx;
			}
			if(spec.increasingOrder) {
				toIdx = R.app_specific.LatestUpdateConfig.VIDEO_LIMIT + startIdx - 1;
			}
			else {
				toIdx = startIdx - R.app_specific.LatestUpdateConfig.VIDEO_LIMIT + 1;
			}

			int inc;
			if(spec.increasingOrder) {
				inc = 1;
			}
			else {
				inc = -1;
			}
			if(spec.increasingOrder) {
				if(toIdx >= l.size()) {
					toIdx = l.size() - 1;
				}
			}
			else {
				if(toIdx < 0) {
					toIdx = 0;
				}
				if(startIdx >= l.size()) {
					startIdx = l.size() - 1;
				}
			}
			for(int i = startIdx;spec.increasingOrder ? i <= toIdx : i >= toIdx ; i += inc) {
				MusicOrVideo m = l.get(i);
				list.add(m);
			}
		}
		else if(spec.type == TileContentType.NEWS_LATEST) {
			// News items are read by the spec's tag as it stands; only the photo branch replaces a
			// null tag.
			List<NewsItem> l = dba.getAllNewsItems(spec.tag);
			int startIdx;
			int toIdx;
			if(spec.startIdx < 0) {
				startIdx = l.size() - 1;
			}
			else {
				startIdx = spec.startIdx;
			}
			if(spec.increasingOrder) {
				toIdx = R.app_specific.LatestUpdateConfig.NEWS_LIMIT + startIdx - 1;
			}
			else {
				toIdx = startIdx - R.app_specific.LatestUpdateConfig.NEWS_LIMIT + 1;
			}
			int inc;	
			if(spec.increasingOrder) {
				inc = 1;
			}
			else {
				inc = -1;
			}
			if(spec.increasingOrder) {
				if(toIdx >= l.size()) {
					toIdx = l.size() - 1;
				}
			}
			else {
				if(toIdx < 0) {
					toIdx = 0;
				}
				if(startIdx >= l.size()) {
					startIdx = l.size() - 1;
				}
			}
			for(int i = startIdx;spec.increasingOrder ? i <= toIdx : i >= toIdx ; i += inc) {
				NewsItem n = l.get(i);
				list.add(n);
			}
		}
		else if(spec.type == TileContentType.PHOTO_LATEST) {
			// The "default" tag is written back into the shared spec, so later calls and the
			// bundle's "tag" entry see it too.
			if(spec.tag == null) {
				spec.tag = "default";
			}
			List<Image> l = dba.getImgList(spec.tag);
			int startIdx;
			int toIdx;
			if(spec.startIdx < 0) {
				startIdx = l.size() - 1;
			}
			else {
				startIdx = spec.startIdx;
			}
			if(spec.increasingOrder) {
				toIdx = R.app_specific.LatestUpdateConfig.PHOTO_LIMIT + startIdx - 1;
			}
			else {
				toIdx = startIdx - R.app_specific.LatestUpdateConfig.PHOTO_LIMIT + 1;
			}

			int inc;
			if(spec.increasingOrder) {
				inc = 1;
			}
			else {
				inc = -1;
			}
			if(spec.increasingOrder) {
				if(toIdx >= l.size()) {
					toIdx = l.size() - 1;
				}
			}
			else {
				if(toIdx < 0) {
					toIdx = 0;
				}
				if(startIdx >= l.size()) {
					startIdx = l.size() - 1;
				}
			}
			for(int i = startIdx;spec.increasingOrder ? i <= toIdx : i >= toIdx ; i += inc) {
				Image m = l.get(i);
				list.add(m);
			}
		}
		// A view is looked up only for a spec with items, so the UI stage skips empty specs.
		if(list.size() != 0) {
			if(spec.tag != null) {
				// The adapter receives the tag through the bundle under "tag".
				bundle.putString("tag", spec.tag);
			}

			MultiItemListView v = getListTileView(spec);
			state.views.put(spec, v);
		}
	}

	/**
	 * Runs from onPause; views are looked up again on each call rather than taken from a
	 * TileState.
	 */
	private void stopAllTileTimer() {
		if(R.app_specific.latestUpdateConfig == null) return;
		if(R.app_specific.latestUpdateConfig.tileSpecList == null) return;
		for(TileSpec spec : R.app_specific.latestUpdateConfig.tileSpecList) {
			if(spec.flipper) {
				this.getFlipTileView(spec).stopAnimationTimer();
			}
			else {
				this.getListTileView(spec).stopAnimationTimer();
			}
		}
	}

	/**
	 * Counterpart of stopAllTileTimer, run from onResume.
	 */
	private void startAllTileTimer() {
		if(R.app_specific.latestUpdateConfig == null) return;
		if(R.app_specific.latestUpdateConfig.tileSpecList == null) return;
		for(TileSpec spec : R.app_specific.latestUpdateConfig.tileSpecList) {
			if(spec.flipper) {
				this.getFlipTileView(spec).startAnimationTimer();
			}
			else {
				this.getListTileView(spec).startAnimationTimer();
			}
		}
	}

	/**
	 * Reposts itself every 1500 ms until onDestroy removes the handler's callbacks. Each step
	 * wraps to the first item when the last visible item is the final one, or else sends a right
	 * d-pad key to move on one item. Example: 5 items with position 4 visible gives 4 + 1 >= 5, so
	 * selection goes to 0.
	 */
	private void postDelayedScrollNextForLatestUpdates() {
		// use handler with postDelayed and call onKeyDown


		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				// The next step is queued before this one moves the gallery.
				postDelayedScrollNextForLatestUpdates();
				int pos = latestUpdatesView.getLastVisiblePosition();
				if(pos + 1 >= latestUpdatesView.getCount()) {
					latestUpdatesView.setSelection(0);
				} else {
					latestUpdatesView.onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT,
							null);
				}
			}

		}, 1500);

	}

	/**
	 * Delegates Facebook sign-in setup to the connector.
	 */
	private void facebookSSO() {
		FacebookConnector.getInst().initialize(this);
	}

	/**
	 * Proceeds only when a saved Twitter login exists and no user is loaded yet. Once the screen
	 * name has been fetched asynchronously, the user is authenticated with the CMS. An exception
	 * raised during the synchronous part logs out the saved session.
	 */
	private void twitterSSO() {
		try {
			if(!TwitterConnector.getInst().checkSavedLogin(this)) return;
			if(TwitterConnector.getInst().getUser() != null) return; 
			TwitterConnector.getInst().fetchAsyncScreenName(new NestedProcessResult<String,Void>(null) {
				@Override
				protected Void workload(String result, Object arg) throws Exception {
					// authenticate with cms
					CMSConnector.getInst().setAuthUser(getApplicationContext(), false, true, null);
					return null;
				}
			}, null);
		} catch(Exception e) {
			Log.e("CelAppMainActivity","twitter getScreenName failed", e);
			TwitterConnector.getInst().logOut(getApplicationContext());
		}
	}

	/**
	 * Returns at once when push is disabled. An empty registration id means this device is not
	 * registered yet, so registration is started with the sender id; an existing id is sent to the
	 * server only if it was not sent before.
	 */
	private void initiateRegistrationForC2DM() {
		// check device for C2DM
		if(!R.app_specific.PUSH_ENABLED) return;
		// These library checks throw instead of returning when GCM can't be used, so the lines
		// below run only on a supported device with a valid manifest.
		GCMRegistrar.checkDevice(this);
		GCMRegistrar.checkManifest(this);


		String regId = GCMRegistrar.getRegistrationId(this);

		if(regId.equals("")) {
			Log.d("CelAppMainActivity","trying to register");
			GCMRegistrar.register(this, R.app_specific.GCM_SENDER_ID);
		}
		else {
			Log.d("CelAppMainActivity","Already registered");
			Log.d("CelAppMainActivity", "reg id : " + regId);
			if(!GCMIntentService.wasGCMCodeSent(this)) {
				GCMIntentService.sendToServer(this, regId, true);
			}
		}
	}

	/**
	 * Does nothing if a player already exists or no "bg_audio" track is stored; otherwise plays
	 * the first track. With thread true, init runs in a background task, and only after
	 * waitOnConnectedLock returns true; the URL reaches it as the task state. With false, init
	 * runs on the caller's thread.
	 */
	private void startBGMusic(boolean thread) throws Exception {
		if(BGMusic.getInst() != null) return;
		List<Audio> audios = dba.getAllAudio("bg_audio");
		if(audios == null || audios.size() == 0) return;
		Audio a = audios.get(0);
		if(thread) {
			AsyncTaskHelper<Void> task = new AsyncTaskHelper<Void>(new NestedProcessResult<Void, Object>(null) {
				@Override
				protected Object workload(Void res, Object arg) throws Exception {
					String url = (String)arg;
					if(DownloadServiceClient.waitOnConnectedLock()) {
						BGMusic.init(getApplicationContext(), url);
					}
					return null;
				}
			}, null);
			task.setState(a.getUrl());
			task.execute((Void) null);
		}
		else {
			BGMusic.init(getApplicationContext(), a.getUrl());
		}
	}

	/**
	 * showLatest takes over hiding the dialog unless it returns false, in which case it is hidden
	 * here.
	 */
	private void vanishStartupProgress(Dialog dialog) {
		if(!showLatest(dialog, todaysAnnouncement)) {
			dialog.hide();
		}
	}
	/**
	 * Builds the two download handlers and the startup task, then runs the task. Its first stage
	 * sends the batched request, queues downloads from the response and waits for the counted
	 * ones. Its second stage chooses between the critical-update dialog, a refresh plus tiles, or
	 * tiles alone.
	 */
	private void startupDownload() throws Exception {
		// Its counters are fields of this one handler object, so they add up over every HIGH
		// request it serves: rsrc, timeline, video_ss, news_hp and img_hp.
		rsrcHandler = new ResponseHandler() {
			private int passCnt = 0;
			private int failCnt = 0;
			private void common(Response resp) {
				CustomProgressDialog cpd = null;
				Dialog dialog;
				// On the first response, unless the task already holds a CustomProgressDialog, the
				// dialog is replaced by a horizontal progress dialog. Its max is the URL count of
				// the request that answered first.
				if(passCnt + failCnt == 1) {
					dialog = startupTask.getWaitDialog();
					if(dialog == null || !(dialog instanceof CustomProgressDialog)) {
						if(dialog != null) {
							dialog.hide();
						}
						dialog = Utils.createDialog(CelAppMainActivity.this, "Downloading resources...", ProgressDialog.STYLE_HORIZONTAL);
						dialog.show();
						startupTask.setWaitDialog(dialog);
						((ProgressDialog)dialog).setMax(resp.request.urls.length);
					}
					else {
						cpd = (CustomProgressDialog)dialog;
					}
				}
				else {
					dialog = startupTask.getWaitDialog();
					if(dialog != null && dialog instanceof CustomProgressDialog) {
						cpd = (CustomProgressDialog)dialog;
					}
				}
				// A plain progress dialog shows the raw count. A custom dialog maps the count onto
				// its upper half: 50 + count * 50 / total. Example: total 8 with 4 answered gives
				// 4 * 6.25 = 25, so 75.
				if(cpd == null) {
					((ProgressDialog)dialog).setProgress(failCnt + passCnt);
				}
				else {
					float p = (passCnt + failCnt) * (50/(float)totalFileCount);
					cpd.postProgress(50 + (int)p);
				}
				// When the counted responses reach totalFileCount, the dialog is detached from the
				// task and the tiles are shown; then, under the monitor, the flag is set and the
				// waiting worker is woken.
				if(totalFileCount <= failCnt + passCnt) {
					Log.d("DownloadService","Download complete : Passed " + passCnt + " , Failed " + failCnt);
					startupTask.setWaitDialog(null);
					vanishStartupProgress(dialog);
					synchronized(CelAppMainActivity.this) {
						Log.e("DownloadService","Notify",new Exception("Notify"));
						blockingDownloadsDone = true;
						CelAppMainActivity.this.notify();
					}
				}
			}
			@SuppressWarnings("unchecked")
			@Override
			public void handleResponse(Response resp) throws Exception {
				// Every success is counted first. "audio" stores the local path, "rsrc" stores the
				// resource, and "img_hp" or "video_ss" caches the file's dimensions, with "img_hp"
				// also storing the image's path. "timeline" and "news_hp" are only counted.
				++passCnt;
				Object cbData = resp.request.cbData;
				String tag = resp.request.tag;
				// Progress and completion are handled only for tagged requests; every request this
				// handler serves is given a tag.
				if(tag != null) {
					if(tag.equals("audio")) {
						List<Audio> list = (List<Audio>)cbData;
						Audio a = list.get(resp.position);
						a.setLocalPath(resp.path);
						dba.addAudio(a);
					}
					else if(tag.equals("rsrc")) {
						List<Resource> list = (List<Resource>)cbData;
						Resource r = list.get(resp.position);
						dba.addResource(r);
					}
					else if(tag.equals("img_hp") || tag.equals("video_ss")) {
						String p = resp.path;
						BitmapFactory.Options options=new BitmapFactory.Options();
						// With inJustDecodeBounds only outWidth and outHeight are filled; no
						// bitmap memory is allocated.
						options.inJustDecodeBounds = true;
						BitmapFactory.decodeFile(resp.path,options);
						BitmapCache.getInst(getApplicationContext(), BitmapCache.THUMBNAIL).addToDimensionCache(p, options.outWidth, options.outHeight);
						if(tag.equals("img_hp")) {
							List<Image> hpImgList = (List<Image>)resp.request.cbData;
							Image m = hpImgList.get(resp.position);
							if(m != null) {
								m.setLocalPath(resp.path);
								dba.addImage(m);
							}
						}
					}
					common(resp);
				}
			}
			@Override
			public void handleErrorResponse(Response resp) throws Exception {
				++failCnt;
				common(resp);
			}
		};
		// Only "img_lp" results are stored, with their local path; completion is only logged.
		bgImgHandler = new ResponseHandler() {
			private int failCnt = 0;
			private int passCnt = 0;
			private void common(Response resp) {
				if(resp.request.urls.length <= failCnt + passCnt) {
					Log.d("DownloadService","Download complete bgimg : Passed " + passCnt + " , Failed " + failCnt);
				}
			}
			@Override
			public void handleResponse(Response resp) throws Exception {
				++passCnt;
				if(resp.request.tag != null) {
					if(resp.request.tag.equals("img_lp")) {
						@SuppressWarnings("unchecked")
						List<Image> list = (List<Image>)resp.request.cbData;
						Image img = list.get(resp.position);
						if(img != null) {
							img.setLocalPath(resp.path);
							dba.addImage(img);
						}
					}
				}
				common(resp);
			}
			@Override
			public void handleErrorResponse(Response resp) throws Exception {
				++failCnt;
				common(resp);
			}
		};

		// Carries the outcome from the worker to the finishing stage: finished means the server
		// requires a newer app version, and startupFailed means the request or its processing
		// threw.
		class State {
			public boolean finished = false;
			public boolean startupFailed = false;
		}

		final State s = new State();
        			

		// The first stage runs off the UI thread, since it may block in safeWait.
		startupTask = new AsyncTaskHelper<Void>(new NestedProcessResult<Void, Object>(null) {

            			@Override
            			protected Object workload(Void res, Object arg) throws Exception {
				// Progress steps for a custom dialog: 10 here, 20 before the request, 40 on the
				// response, then 50 to 100 from rsrcHandler.
				CustomProgressDialog cpd = null;
				Dialog d = startupTask.getWaitDialog();
				if(d != null && d instanceof CustomProgressDialog) {
					cpd = (CustomProgressDialog)d;
					cpd.postProgress(10);
				}

				// check update info
				UpdateInfo updInfo = UpdateInfo.getInst();

				// contact server to get latest updates 
				// get updates 
				JSONObject modesObj = new JSONObject();
				// One request carries ten mode entries under "params". Resources and images ask
				// only for ids above the stored maximum and pass their last update time; videos,
				// news and announcements ask for at most 100 rows each.
				JSONArray params = new JSONArray();
				modesObj.put("params", params);
				{
                        			JSONObject o = new JSONObject();
                        			o.put("mode", "get_resource");
                        			o.put("min_id", dba.getMaxId("resources"));
                        			o.put("cache_ts", updInfo.getUpdateTime("get_resource"));               			
                        			params.put(o);
                			}
                			{
                        			JSONObject o = new JSONObject();
                        			o.put("mode", "get_timeline_img");
                        			o.put("min_id", 0);
                        			o.put("cache_ts", updInfo.getUpdateTime("get_timeline_img"));               			
                        			params.put(o);
                			}
                			{
                        			JSONObject o = new JSONObject();
                        			o.put("mode", "get_imgs");
                        			o.put("min_id", dba.getMaxId("imgs"));
                        			o.put("cache_ts", updInfo.getUpdateTime("get_imgs"));               			
                        			params.put(o);
                			}
                			{
                        			JSONObject o = new JSONObject();
                        			o.put("mode", "get_audio");
                        			params.put(o);
                			}
                			{
                        			JSONObject o = new JSONObject();
                        			o.put("mode", "get_fbmyrotoken");
                        			o.put("min_id", 0);
                        			params.put(o);
                			}
                			{
                        			JSONObject o = new JSONObject();
                        			o.put("mode", "get_ads");
                        			o.put("min_id", 0);
                        			params.put(o);
                			}
                			{
                        			JSONObject o = new JSONObject();
                        			o.put("mode", "get_twittermyrotoken");
                        			o.put("min_id", 0);
                        			params.put(o);
                			}
					{
                        			JSONObject o = new JSONObject();
                        			o.put("mode", "get_videos");
                        			o.put("min_id", 0);
						o.put("limit", 100);
                        			params.put(o);
                			}
					{
                        			JSONObject o = new JSONObject();
                        			o.put("mode", "get_news");
                        			o.put("min_id", 0);
						o.put("limit", 100);
                        			params.put(o);
                			}
					{
                        			JSONObject o = new JSONObject();
                        			o.put("mode", "get_announcements");
                        			o.put("min_id", 0);
						o.put("limit", 100);
                        			params.put(o);
                			}

				Map<String,String> args = new HashMap<String, String>();
				args.put("modes", modesObj.toString());
				// The whole batch goes as one JSON string under "modes", sent with GET.
				if(d != null && d instanceof CustomProgressDialog) {
					((CustomProgressDialog)d).postProgress(20);
				}
				try {
                			// The callback receives the task state as arg. The wait below reads
                			// totalFileCount, which only this callback sets; if it is still zero
                			// when request returns, the worker does not block.
                			CMSConnector.getInst().request(null, args, new DefaultResponseListener() {
                        			@Override
						public void onComplete(JSONObject obj, Object arg) throws Exception {
							CustomProgressDialog cpd = null;
							Dialog d = startupTask.getWaitDialog();
							if(d != null && d instanceof CustomProgressDialog) {
								cpd = (CustomProgressDialog)d;
							}
							if(cpd != null) {
								cpd.postProgress(40);
							}
							// If the installed version can't be read, it is treated as equal to
							// the minimum and so accepted.
							int minVersionCode = obj.getInt("min_version_code");
							int currVersionCode = minVersionCode; // set to acceptable if failed to get
							try {
                                    				currVersionCode = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
                            				} catch(Exception e) {
                                    				Log.e("CelAppMainActivity",e.getMessage());
                            				}
							// Too old a version: the worker is notified, the state is marked
							// finished and nothing from the response is stored. totalFileCount
							// stays zero, so no wait follows and the finishing stage shows the
							// critical-update dialog.
							if(minVersionCode > currVersionCode) {
								synchronized(CelAppMainActivity.this) {
									Log.e("DownloadService","Notify",new Exception("Notify"));
									CelAppMainActivity.this.notify();
								}
								State s = (State)arg;
								s.finished = true;
								return;
							}
							
							// Every mode key must be present in "data"; a missing one throws here,
							// and the catch below marks startup as failed.
							JSONObject data = obj.getJSONObject("data");
							JSONObject rsrc = data.getJSONObject("get_resource");
							JSONObject timelineImgs = data.getJSONObject("get_timeline_img");
                    					JSONObject imgs = data.getJSONObject("get_imgs");
							JSONObject audio = data.getJSONObject("get_audio");
							JSONObject fbRoToken = data.getJSONObject("get_fbmyrotoken");
							JSONObject ads = data.getJSONObject("get_ads");
							JSONObject twitterRoToken = data.getJSONObject("get_twittermyrotoken");
							JSONObject videos = data.getJSONObject("get_videos");
							JSONObject news = data.getJSONObject("get_news");
							JSONObject announcements = data.getJSONObject("get_announcements");
		

							// A mode's error is only logged, except for the Facebook and Twitter
							// tokens, which are stored into the app config only when their entry
							// has no error.
							if(rsrc.has("error")) {
								Log.e("error", "rsrc has error : " + rsrc.getString("error"));
							}
							if(timelineImgs.has("error")) {
								Log.e("error", "timeline imgs has error : " + timelineImgs.getString("error"));
							}
							if(imgs.has("error")) {
								Log.e("error", "img has error : " + imgs.getString("error"));
							}
							if(audio.has("error")) {
								Log.e("error", "audio has error : " + audio.getString("error"));
							}
							if(fbRoToken.has("error")) {
								Log.e("error", "fbRoToken has error : " + fbRoToken.getString("error"));
							}
							else {
								R.app_specific.FB_MY_RO_ACCESS_TOKEN = fbRoToken.getString("data");
							}
							if(ads.has("error")) {
								Log.e("error", "ads has error : " + ads.getString("error"));
							}
							if(news.has("error")) {
								Log.e("error", "news has error : " + news.getString("error"));
							}
							if(twitterRoToken.has("error")) {
								Log.e("error", "twitterRoToken has error : " + twitterRoToken.getString("error"));
							}
							else {
								// The Twitter entry's "data" object holds the four credentials;
								// the read-only client is set up once they are stored.
								twitterRoToken = twitterRoToken.getJSONObject("data");
								R.app_specific.TWITTER_MY_RO_CONSUMER_KEY = twitterRoToken.getString("consumer_key");
								R.app_specific.TWITTER_MY_RO_CONSUMER_SECRET = twitterRoToken.getString("consumer_secret");
								R.app_specific.TWITTER_MY_RO_USER_TOKEN = twitterRoToken.getString("user_token");
								R.app_specific.TWITTER_MY_RO_USER_SECRET = twitterRoToken.getString("user_secret");
								TwitterConnector.getInst().setROTwitter();
							}
							if(videos.has("error")) {
								Log.e("error", "video has error : " + videos.getString("error"));
							}
							if(announcements.has("error")) {
								Log.e("error", "announcement has an error : " + announcements.getString("error"));
							}

							// clear refreshed tables
							JSONArray rsrcData = rsrc.getJSONArray("data");
							// A true "refresh" flag clears the local table before the new rows are
							// converted; a timeline refresh clears two tables.
							if(rsrc.has("refresh") && rsrc.getBoolean("refresh")) {
								dba.clearTable("resources");
							}
							JSONArray timelineImgData = timelineImgs.getJSONArray("data");
							if(timelineImgs.has("refresh") && timelineImgs.getBoolean("refresh")) {
								dba.clearTable("timeline_img");
								dba.clearTable("timeline");
							}
                        				JSONArray imgData = imgs.getJSONArray("data");
							if(imgs.has("refresh") && imgs.getBoolean("refresh")) {
								dba.clearTable("imgs");
							}

							JSONArray audioData = audio.getJSONArray("data");
							JSONArray adsData = ads.getJSONArray("data");

							// convert to local objects
							List<Resource> rsrcList = new LinkedList<Resource>();
							ConvertJSONToLocal.toResourceList(rsrcData, rsrcList);

							List<TimelineImg> timList = new LinkedList<TimelineImg>();
							List<String> timImgList = new ArrayList<String>();
							// Fills both the timeline objects and a parallel list of their image
							// URLs.
							ConvertJSONToLocal.toTimelineImgList(dba, timelineImgData, timList, timImgList);

							// URLs are in rsrcList order, so a response position indexes straight
							// back into rsrcList in the handler.
							String[] urls = new String[rsrcList.size()];
							int idx = 0;
							for(Resource res: rsrcList) {
								urls[idx] = res.getImg();
								++idx;
							}

							// Only when this returns true are downloads queued and totalFileCount
							// set; otherwise nothing is queued and the worker does not wait.
							if(DownloadServiceClient.waitOnConnectedLock()) {
								// video
								List<MusicOrVideo> videoList = VideoListActivity.processVideoJson(videos, dba);
								int hpVideoCnt;
								// hpVideoCnt is the smaller of the list size and VIDEO_LIMIT.
								// Example: 30 videos with a limit of 6 give 6 high-priority
								// screenshots and 24 low-priority ones.
								if(videoList.size() > R.app_specific.LatestUpdateConfig.VIDEO_LIMIT) {
									hpVideoCnt = R.app_specific.LatestUpdateConfig.VIDEO_LIMIT;
								}
								else {
									hpVideoCnt = videoList.size();
								}

								// Example: 3 resources, 2 timeline images and 6 videos give 11,
								// before any photos or news are added.
								totalFileCount = rsrcList.size() + timImgList.size() + hpVideoCnt; 

								List<Image> imgList = new LinkedList<Image>();
								ConvertJSONToLocal.toImageList(imgData, imgList);
								List<Image> newImgList;
								Set<Image> hpImages = null; // hp : high priority
								// Takes up to PHOTO_LIMIT images, in server order, whose tag is
								// one of needPhoto; the inner break adds an image at most once.
								if(R.app_specific.latestUpdateConfig != null && R.app_specific.latestUpdateConfig.needPhoto != null) {
									hpImages = new HashSet<Image>();
									int maxHpCount = R.app_specific.LatestUpdateConfig.PHOTO_LIMIT;
									for(Image m: imgList) {
										if(maxHpCount <= 0) break;
										String imgTag = m.getTag();
										for(String tag: R.app_specific.latestUpdateConfig.needPhoto) {
											if(imgTag != null && imgTag.equals(tag)) {
												hpImages.add(m);
												--maxHpCount;
												break;
											}
										}
									}
									totalFileCount += hpImages.size();
								}

								List<NewsItem> newsItems = new ArrayList<NewsItem>();
								// News is stored before the per-tag reads below, so those reads
								// include this response's items.
								NewsActivity.populateNews(news, dba, newsItems);
								List<NewsItem> hpNewsItem = new ArrayList<NewsItem>();
								if(R.app_specific.latestUpdateConfig != null && R.app_specific.latestUpdateConfig.tileSpecList != null) {
									Set<String> tags = new HashSet<String>();
									for(TileSpec spec : R.app_specific.latestUpdateConfig.tileSpecList) {
										if(spec.type == TileContentType.NEWS_LATEST) {
											if(spec.tag != null) {
												tags.add(spec.tag);
											}
											else {
												tags.add("default");
											}
										}
									}
									// NEWS_LIMIT is split evenly over the distinct tags of the
									// NEWS_LATEST specs, with at least one each. Example: a limit
									// of 5 and two tags give 2 per tag; a limit of 1 and three
									// tags give 1 each, 3 in all.
									if(tags.size() > 0) {
										int perTagCnt = R.app_specific.LatestUpdateConfig.NEWS_LIMIT / tags.size();
										if(perTagCnt <= 0) {
											perTagCnt = 1;
										}
										for(String tag: tags) {
											List<NewsItem> l = dba.getAllNewsItems(tag);
											// Takes the first items of each tag's list, in
											// database order.
											int i = perTagCnt < l.size() ? perTagCnt : l.size();
											for(int j = 0;j<i;j++) {
												hpNewsItem.add(l.get(j));
											}
										}
										totalFileCount += hpNewsItem.size();
									}
								}

								// put download requests
								DownloadServiceClient.putRequest(Priority.HIGH, urls, "rsrc", rsrcHandler, rsrcList);

								// Timeline images are counted in the total, but the handler stores
								// nothing for them.
								urls = new String[timImgList.size()];
								idx = 0;
								for(String url : timImgList) {
									urls[idx] = url;
									++idx;
								}
								DownloadServiceClient.putRequest(Priority.HIGH, urls, "timeline", rsrcHandler, timList);

								// Screenshots of the first hpVideoCnt videos; the full videoList
								// goes along as callback data.
								String[] hpVideoScreenShotUrls = new String[hpVideoCnt];
								idx = 0;
								for(MusicOrVideo m: videoList) {
									if(idx >= hpVideoCnt) break;
									hpVideoScreenShotUrls[idx] = m.getScreenShot();
									++idx;
								}
								DownloadServiceClient.putRequest(Priority.HIGH, hpVideoScreenShotUrls, "video_ss", rsrcHandler, videoList);

								// download news screen shots which are high priority
								if(hpNewsItem.size() > 0) {
									// News images at high priority, counted by hpNewsItem.size()
									// above.
									urls = new String[hpNewsItem.size()];
									idx = 0;
									for(NewsItem n: hpNewsItem) {
										urls[idx] = n.getImg();
										++idx;
									}
									DownloadServiceClient.putRequest(Priority.HIGH, urls, "news_hp", rsrcHandler, hpNewsItem);
								}

								List<Announcement> ans = new ArrayList<Announcement>();
								ConvertJSONToLocal.toAnnouncements(dba, ans, announcements.getJSONArray("data"));
								// The first converted announcement becomes the one the
								// announcement tile shows.
								if(ans.size() > 0) {
									todaysAnnouncement = ans.get(0);
								}

								// The URL array and hpImgList are built in the same pass over the
								// set, so positions match even though set order is not server
								// order.
								if(hpImages != null && hpImages.size() > 0) {
									String[] hpImgUrls = new String[hpImages.size()];
									List<Image> hpImgList = new ArrayList<Image>();
									idx = 0;
									for(Image m: hpImages) {
										hpImgUrls[idx] = m.getUrl();
										hpImgList.add(m);
										++idx;
									}
									DownloadServiceClient.putRequest(Priority.HIGH, hpImgUrls, "img_hp", rsrcHandler, hpImgList);
								}

								// Positions in this request start at hpVideoCnt within videoList;
								// bgImgHandler reads callback data only for "img_lp".
								if(videoList.size() > hpVideoCnt) {
									// download rest of videos as low priority
									String[] restScreenShots = new String[videoList.size() - hpVideoCnt];
									for(idx = hpVideoCnt;idx < videoList.size(); ++idx) {
										restScreenShots[idx-hpVideoCnt] = videoList.get(idx).getScreenShot();
									}
									DownloadServiceClient.putRequest(Priority.LOW, restScreenShots, "video_lp", bgImgHandler, videoList);
								}

								// audio
								List<Audio> audioList = new LinkedList<Audio>();
								// Audio rows are stored before startBGMusic runs, so a "bg_audio"
								// track from this response can be found; it is started here with
								// thread false.
								ConvertJSONToLocal.toAudioList(audioData, audioList);
								for(Audio a: audioList) {
									dba.addAudio(a);
								}
								startBGMusic(false);
								// High-priority images are removed from the low-priority list so
								// they are not requested twice.
								if(hpImages != null && hpImages.size() > 0) {
									newImgList = new ArrayList<Image>();
									for(Image m: imgList) {
										if(!hpImages.contains(m)) {
											newImgList.add(m);
										}
									}
									imgList = newImgList;
								}

								int imgListLen = imgList.size();
								String[] imgUrls = new String[imgListLen];
								idx = 0;
								for(Image i : imgList) {
									imgUrls[idx] = i.getUrl();	
									++idx;
								}
								DownloadServiceClient.putRequest(Priority.LOW, imgUrls, "img_lp", bgImgHandler, imgList);
								// Only the images mode has its update time saved here.
								UpdateInfo.getInst().setUpdateTime("get_imgs", new Date());
								UpdateInfo.getInst().save();
								
								if(todaysAnnouncement != null) {
									// Single-URL request; the announcement's image field holds a
									// URL.
									DownloadServiceClient.putRequest(Priority.LOW, todaysAnnouncement.getImg(), "announcement_img", bgImgHandler, todaysAnnouncement); // img is url
								}

								List<AdData> adList = new LinkedList<AdData>();
    								ConvertJSONToLocal.toAdDataList(adList, dba, adsData);
								HashSet<String> logos = new HashSet<String>();
								for(AdData ad : adList) {
									// Banners and logos are queued with no handler. Logos are
									// collected in a set, so each distinct logo is requested once.
									DownloadServiceClient.putRequest(Priority.LOW, ad.getImg(), "ad_banner", null, null); // img is url
									logos.add(ad.getLogo());
								}
								for(String logo : logos) {
									DownloadServiceClient.putRequest(Priority.LOW, logo, "logo", null, null); // img is url
								}
							}
						}
					}, arg, "GET");

					// The worker waits only when counted files exist, and checks the flag under
					// the monitor, so a completion that happened earlier is not missed.
					if(totalFileCount > 0) {
						synchronized(CelAppMainActivity.this) {
							if(!blockingDownloadsDone) {
								Log.d("celapp","startup download wait");
								Utils.safeWait(CelAppMainActivity.this);
							}
						}
					}
					}
					catch(Exception e) {
						Log.e("CelAppMainActivity STARTUP", e.getMessage(), e);
						State s = (State)arg;
						s.startupFailed = true;
					}


					Log.d("celapp","startup Downloads done");

                			return null;
            			}
        		}, new NestedProcessResult<Object, Object>(null) {

            		@Override
            		protected Object workload(Object result, Object arg) throws Exception {
				// Runs on the UI thread. After a failure the tiles are shown here only if no
				// counted downloads exist, since otherwise rsrcHandler shows them; an old version
				// gets the critical-update dialog; otherwise the fan wall is refreshed and, when
				// nothing was counted, the tiles are shown here.
				State s = (State)arg;
				if(s.startupFailed) {
					if(totalFileCount == 0) {
                				showLatest(null, todaysAnnouncement);
					}
				}
				else if(s.finished) {
					Bundle b = new Bundle();
					showDialog(DIALOG_SHOW_CRITICAL_VERSION, b);
				}
				else {
					// cause a refresh
					try {
						fwRefresh();
					} catch(Exception e) {
						Log.e("CelAppMainActivity",e.getMessage(),e);
					}
					if(totalFileCount == 0) {
                				showLatest(null, todaysAnnouncement);
					}
				}
                		return null;
            		}
        	});

		// The wait dialog is set before execute so both the workload and the handlers can read it.
		// createWaitDialog is public, so a subclass can return a CustomProgressDialog to get the
		// 10 to 100 progress steps.
		startupTask.setWaitDialog(createWaitDialog());
        	startupTask.setState(s);
        	startupTask.execute((Void) null);
	}


	public Dialog createWaitDialog() {
		return Utils.createDialog(this, "Loading...", ProgressDialog.STYLE_SPINNER);
   	}

	/**
	 * Refreshes the fan wall database for the first configured wall in a background task.
	 */
	private void fwRefresh() {
		AsyncTaskHelper<Void> fw = new AsyncTaskHelper<Void>(
                	new NestedProcessResult<Void,Object>(null) {
                    		@Override
                    		protected Object workload(Void res, Object arg) throws Exception {
					FanWallActivity.refreshDB(getApplicationContext(), R.app_specific.wallProperties[0], null);
					return null;
			}
			}, null);
		fw.execute((Void) null);
	}


	/**
	 * Push registration and both social sign-ins run on every onCreate, unlike the onStart flow.
	 */
	private void startup() {
		initiateRegistrationForC2DM();
		facebookSSO();
		twitterSSO();
	}

    	/** Called when the activity is first created. */
    	@Override
    	public void onCreate(Bundle savedInstanceState) {
        	// The layout must be set before any tile or gallery lookup.
        	super.onCreate(savedInstanceState);
        	setContentView(R.layout.main);
		startup();
    	}

	private boolean alreadyStarted = false;

	@Override
	protected void onStart() {
		super.onStart();

		// The download and tile flow runs once per activity instance; later onStart calls only
		// reach super.onStart.
		if(alreadyStarted) return;
		
		alreadyStarted = true;

		dba = DBAccess.getInst(getApplicationContext());

		// check whether launched from a push message
		String type = getIntent().getStringExtra("type");

		// A push message is shown with its target kind (activity, link or none); the download flow
		// and background music are skipped in this case.
		if(type != null) {
			final Intent i = getIntent();
			String msg = PushMessageHandler.handleNotification(this, i);
			if(msg != null) {
				if(PushMessageHandler.isTargetActivity(i)) {
					showMessage(msg, MSG_TARGET_TYPE_ACT, PushMessageHandler.getTarget(i));
				}
				else if(PushMessageHandler.isTargetLink(i)) {
					showMessage(msg, MSG_TARGET_TYPE_LINK, PushMessageHandler.getTarget(i));
				}
				else {
					showMessage(msg, MSG_TARGET_TYPE_NONE, null);
				}
			}
		}
		else {
			try {
				// check network availability and startup accordingly
				// if not available add latest updates from offline db if any
				if(Utils.isNetworkAvailable(getApplicationContext())) {
					startupDownload();
				}
				else {
                			// todaysAnnouncement is still null here, so the first stored
                			// announcement is used.
                			showLatest(null, todaysAnnouncement);
				}
				// Started in thread mode; startupDownload has only launched its task at this
				// point.
				startBGMusic(true);
			} catch(Exception e) {
				Log.e("startup","error : " + e.getMessage(), e);
			}
		}
	}

	/**
	 * The critical-update dialog's button opens the store URL and then finishes this activity;
	 * other ids go to the superclass.
	 */
	@Override
	protected Dialog onCreateDialog(int id, Bundle args) {
		Dialog ret;
		switch(id) {
			case DIALOG_SHOW_CRITICAL_VERSION :
				ret = Utils.customAlertDialog(CelAppMainActivity.this, android.R.style.Theme_Translucent_NoTitleBar, R.layout.alert_dialog, R.id.title_msg, R.id.alert_msg, R.id.dismiss_btn,
					"Critical update!", "Critical update is available on Play Store. Please update this app",
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							final String url = R.app_specific.MARKET_URL;
							final Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
							startActivity(i);
							finish();
						}	
					});
				break;
			default:
				ret = super.onCreateDialog(id, args);
		}
		return ret;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Facebook gets the result after super has handled it.
		FacebookConnector.getInst().onActivityResult(this, requestCode, resultCode, data);
	}

	@Override
    	protected void onDestroy() {
		super.onDestroy();

		// The GCM cleanup runs only when push is enabled, matching initiateRegistrationForC2DM.
		if(R.app_specific.PUSH_ENABLED) {
			GCMRegistrar.onDestroy(this);
		}

		// The shared player is released with this activity.
		BGMusic bgm = BGMusic.getInst();
		if(bgm != null) {
			bgm.release();
		}
		// The single gallery's scroll reposts itself, so it is removed with the activity.
		if(handler != null) {
			handler.removeCallbacksAndMessages(null);
		}
    	}

	@Override
	protected void onPause() {
		super.onPause();
		// Tile timers are looked up and stopped while the activity is paused.
		stopAllTileTimer();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Restarts the tile timers that onPause stopped.
		startAllTileTimer();
	}

	/**
	 * Cycles through a fixed list of videos for a flip tile. currentIdx starts at -1, so the first
	 * populateNext shows index 0; with 3 videos the order is 0, 1, 2, 0. A click plays the video
	 * most recently populated.
	 */
	private class VideoDataSource implements FlipTileView.DataSource {
		private List<MusicOrVideo> source = null;
		private int currentIdx = -1;
	
		public VideoDataSource(List<MusicOrVideo> list) {
			this.source = list;
		}

		private MusicOrVideo next() {
			currentIdx++;
			if(currentIdx >= source.size()) {
				currentIdx = 0;
			}
			return source.get(currentIdx);
		}

		@Override
		public void populateNext(FlipTileView v, View tile) {
			MusicOrVideo m = next();
			VideoView t = (VideoView)tile;
			t.update(m);
		}

		@Override
		public void onClick(View v) {
			MusicOrVideo m = source.get(currentIdx);
        		VideoAdapter.showYoutubeVideo(CelAppMainActivity.this, m);
		}	
	}
}
