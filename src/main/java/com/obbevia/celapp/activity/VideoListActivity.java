/*
 * Shows a list of videos from the local database, either as a plain list ordered by popularity or
 * id, or, when the "tag" extra is "true", through a show adapter that skips videos tagged
 * "default". onCreate reads the intent flags, loads the starting list and then calls
 * fetchVideoList. That method asks the CMS for videos, stores the new ones through
 * processVideoJson, queues their screenshots for download and puts them at the front of the list.
 * The search box replaces videoList with database search results, while origVideoList keeps the
 * list from before the first search. videoList, the two adapters and the tag flags are shared by
 * all these paths.
 */
package com.obbevia.celapp.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.obbevia.celapp.adapter.VideoAdapter;
import com.obbevia.celapp.adapter.VideoShowAdapter;
import com.obbevia.celapp.utils.ConvertJSONToLocal;
import com.obbevia.celapp.utils.R;
import com.obbevia.celapp.utils.UpdateInfo;
import com.obbevia.celapp.utils.cms.CMSConnector;
import com.obbevia.celapp.utils.cms.DefaultResponseListener;
import com.obbevia.celapp.utils.db.DBAccess;
import com.obbevia.celapp.utils.db.types.MusicOrVideo;
import com.obbevia.celapp.utils.process.AsyncTaskHelper;
import com.obbevia.celapp.utils.process.NestedProcessResult;
import com.obbevia.lib.service.download.DownloadService;
import com.obbevia.lib.service.download.DownloadServiceClient;
import com.obbevia.lib.utils.Utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class VideoListActivity extends ListActivityWithFooter {
	
	private DBAccess dba = null;
	private List<MusicOrVideo> videoList = null;
	/**
	 * Set only on the first search, so later searches don't overwrite the list that was shown
	 * before any search.
	 */
	private List<MusicOrVideo> origVideoList = null;
	private VideoAdapter videoAdapter = null;
	private VideoShowAdapter showAdapter = null;
	private DownloadServiceClient.ResponseHandler handler = null;
	/**
	 * True when the intent extra "tag" was "true"; every path that adds videos uses it to choose
	 * showAdapter over videoAdapter.
	 */
	private boolean tag = false;
	/**
	 * orderByPopularity wins over orderByDate when both are set; see orderVideoList.
	 */
	private boolean orderByPopularity = false;
	private boolean orderByDate = true;
	// when set, only videos with this tag are listed
	private String tagName = null;
	
	/**
	 * Starts a search when the keyboard's Go or Search action fires or Enter is pressed down;
	 * returning false leaves the event unconsumed.
	 */
	private TextView.OnEditorActionListener searchDone = new TextView.OnEditorActionListener() {
		
		@Override
		public boolean onEditorAction(TextView text, int actionId, KeyEvent event) {
			if ( actionId == EditorInfo.IME_ACTION_GO || 
				 actionId == EditorInfo.IME_ACTION_SEARCH ||
		          (event != null &&
		           event.getAction() == KeyEvent.ACTION_DOWN && 
		           event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
				searchVideo(text.getText().toString());
			}
			return false;
		}
	};
	
	/**
	 * Prepends each video, so a batch added in order ends up reversed at the top. In tag mode a
	 * video with a null tag or any tag other than "default" also goes into showAdapter. Otherwise,
	 * with tagName set, only videos whose tag equals tagName are kept, and with no tagName every
	 * video is kept. The caller must notify the adapter afterwards.
	 */
	private void addVideo(MusicOrVideo mv) {
		String vtag = mv.getTag();
		
		if ( tag ) {
			if ( ( vtag == null || !vtag.equals("default") ) ) {
				videoList.add(0, mv);
				showAdapter.addVideo(mv);
			}
		} else {
			if ( tagName == null ) {
				videoList.add(0, mv);
				return;
			}
			if ( ( vtag != null && vtag.equals(tagName) ) ) {
				videoList.add(0, mv);
			}
		}
	}

	/**
	 * Parses a CMS response. When "refresh" is true the videos table is cleared first. Each entry
	 * of "data" is then converted and offered to dba.addVideo, and only videos for which addVideo
	 * returns true are returned. The "get_videos" update time is recorded and saved even when no
	 * video was new. The method throws if "data" is missing or is not an array.
	 */
	public static List<MusicOrVideo> processVideoJson(JSONObject res, DBAccess dba) throws Exception {

		JSONArray data = res.getJSONArray("data");
		boolean refresh = false;
		if ( res.has("refresh") ) {
			refresh = res.getBoolean("refresh");
		}
		if ( refresh ) {
			dba.clearTable("videos");
		}
		List<MusicOrVideo> list = new ArrayList<MusicOrVideo>();

		ConvertJSONToLocal.toVideoList(data, list);
		List<MusicOrVideo> newVideoList = new ArrayList<MusicOrVideo>();
		for ( MusicOrVideo m : list ) {
			if ( dba.addVideo(m) ) {
				newVideoList.add(m);
			}
		}
		UpdateInfo.getInst().setUpdateTime("get_videos", new Date());
		UpdateInfo.getInst().save();
		return newVideoList;
	}

	private void fetchVideoList() {
		// The handler is kept in a field and passed to the screenshot download; it gets cbData as
		// the shot list and resp.position as an index into it.
		handler = new DownloadServiceClient.ResponseHandler() {
			@Override
			public void handleResponse(DownloadService.Response resp) throws Exception {
				@SuppressWarnings("unchecked")
				List<MusicOrVideo> list = (List<MusicOrVideo>) resp.request.cbData;
				MusicOrVideo m = list.get(resp.position);
			}
			
			@Override
			public void handleErrorResponse(DownloadService.Response resp) throws Exception {
			}
		};
		
		// The highest stored id goes out as min_id with a limit of 30; for example, a max id of 57
		// sends min_id "57" and limit "30".
		int maxid = dba.getMaxId("videos");
		Map<String, String> args = new HashMap<String, String>();
		args.put("min_id", ""+maxid);
		args.put("limit", "30");
		ProgressDialog d = null;
		// A spinner is shown only when the list is empty, so fetching over rows that are already
		// shown doesn't block the screen.
		if ( videoList.size() == 0 ) {
			d = Utils.createDialog(this, "Loading...", ProgressDialog.STYLE_SPINNER);
		}
		// Carries the new videos from onComplete to the second listener through the state
		// argument.
		class State {
			List<MusicOrVideo> list = null;
		}
		CMSConnector.getInst().asyncRequest(d,
				getApplicationContext(),
				"get_videos",
				args,
				new DefaultResponseListener() {
					@Override
					public void onComplete(JSONObject res, Object state) throws Exception {
						List<MusicOrVideo> list = processVideoJson(res, dba);
						State s = (State)state;
						s.list = list;
						List<String> urlList = new ArrayList<String>();
						List<MusicOrVideo> shotList = new ArrayList<MusicOrVideo>();
						// Videos with a non-empty screenshot URL are collected alongside their
						// URLs, so index i of urls matches index i of shotList.
						for ( MusicOrVideo m : list ) {
							if ( m.getScreenShot() != null && !m.getScreenShot().equals("") ) {
								urlList.add(m.getScreenShot());
								shotList.add(m);
							}
						}
			   			String[] urls = new String[urlList.size()];
			   			int idx = 0;
			   			for ( String url : urlList ) {
			   				urls[idx] = url;
			   				idx++;
			   			}
			   			// The videos with a screenshot are passed as callback data so the handler
			   			// can map resp.position back to its video.
			   			DownloadServiceClient.putRequest(DownloadService.Priority.HIGH, urls, null, handler, shotList);
					}
				},
				new NestedProcessResult<Object, Void>(null) {
					// Receives the same State that onComplete filled, adds each new video and
					// refreshes whichever adapter the current mode uses.
					@Override
					protected Void workload(Object res, Object state) throws Exception {
						State s = (State)state;
						for ( MusicOrVideo m : s.list ) {
							addVideo(m);
						}
						if ( !tag ) {
							videoAdapter.notifyDataSetChanged();
						} else {
							showAdapter.notifyDataSetChanged();
						}
						return null;
					}
				},
				new State(),
				"GET");
	}
	
	/**
	 * Order the videos according to the flags.
	 * @param list
	 * @param orderByPopularity
	 * @param orderByDate
	 */
	public static void orderVideoList(List<MusicOrVideo> list,
									  boolean orderByPopularity,
 									  boolean orderByDate) {
		// Popularity takes priority; with both flags false the list keeps its current order.
		if ( orderByPopularity ) {
			Collections.sort(list, new PopularityComparator());
		} else if ( orderByDate ) {
			Collections.sort(list, new BasicComparator());
		}
	}

	/**
	 * Order the videos according to the flags of the activity.
	 * @param act
	 * @param list
	 */
	public static void orderVideoList(VideoListActivity act,
									  List<MusicOrVideo> list) {
		orderVideoList(list, act.orderByPopularity, act.orderByDate);
	}
	
	private static class PopularityComparator implements Comparator<MusicOrVideo> {
		@Override
		public int compare(MusicOrVideo lhs, MusicOrVideo rhs) {
			// Popularity is app likes plus YouTube likes, sorted from highest to lowest: a video
			// with 3+10 comes before one with 5+4.
			int lp = lhs.getLikeCnt() + lhs.getYoutubeLikeCnt();
			int rp = rhs.getLikeCnt() + rhs.getYoutubeLikeCnt();
			return rp - lp;
		}
	}
	
	private static class BasicComparator implements Comparator<MusicOrVideo> {
		@Override
		public int compare(MusicOrVideo lhs, MusicOrVideo rhs) {
			// highest id first
			return rhs.getId() - lhs.getId();
		}
	}
	
	/**
	 * A spinner is shown while the task runs. The first step runs dba.searchVideos with the text,
	 * and the second adds the results through addVideo. videoList is replaced by an empty list
	 * before the task starts. In tag mode showAdapter is cleared at once; in plain mode
	 * videoAdapter gets the new list in the second step.
	 */
	private void searchVideo(String t) {
		ProgressDialog d = Utils.createDialog(this, "Loading...", ProgressDialog.STYLE_SPINNER);
		if ( origVideoList == null ) {
			origVideoList = videoList;
		}
		videoList = new ArrayList<MusicOrVideo>();
		if ( tag ) {
			showAdapter.clear();
		} 
		// Carries the search text into the first step and the results out to the second.
		class State {
			List<MusicOrVideo> list;
			String t;
		}
		State s = new State();
		s.list = new ArrayList<MusicOrVideo>();
		s.t = t;
		AsyncTaskHelper<Void> task = new AsyncTaskHelper<Void>(
				new NestedProcessResult<Void, Object>(null) {
					@Override
					protected Object workload(Void res, Object state) throws Exception {
						State s = (State)state;
						dba.searchVideos(s.t, s.list);
						return null;
					}
				},
				new NestedProcessResult<Object, Object>(null) {
					@Override
					protected Object workload(Object res, Object state) throws Exception {
						State s = (State)state;
						for ( MusicOrVideo m : s.list ) {
							addVideo(m);
						}
						if ( tag ) {
							showAdapter.notifyDataSetChanged();
						} else {
							videoAdapter.setList(videoList);
						}
						return null;
					}
				});
		task.setState(s);
		task.setWaitDialog(d);
		task.execute((Void) null);
	}
	
    /** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.song_video_list);
		EditText et = (EditText)findViewById(R.id.invite_search);
		if ( et != null ) {
			et.setOnEditorActionListener(searchDone);
		}
        Intent intent = this.getIntent();
		tagName = intent.getStringExtra("tag_name");
        String t = intent.getStringExtra("tag");
        // The "tag" and "tag_name" extras are not meant to be set together.
        Utils.debugAssert(tagName==null || t==null);
		// In tag mode no ordering extra is read; otherwise "order_by_popularity" is checked first,
		// and "order_by_date" only when popularity is not set.
		if ( t!=null && t.equals("true") ) {
			tag = true;
		} else {
	        String obp = intent.getStringExtra("order_by_popularity");
	        if ( obp!=null && obp.equals("true") ) {
	        	orderByPopularity = true;
	        } else if ( !orderByPopularity ) {
	            String obd = intent.getStringExtra("order_by_date");
	            if ( obd!=null && obd.equals("true") ) {
	            	orderByDate = true;
	            }
	        }
		}
        dba = DBAccess.getInst(getApplicationContext());
        // With tagName set, the starting list holds only the videos found for that tag; otherwise
        // it holds every stored video.
        if ( tagName == null ) {
        	videoList = dba.getVideoList();
        } else {
        	videoList = new ArrayList<MusicOrVideo>(); 
        	dba.findVideoByTag(tagName, videoList);
        }

        // Tag mode fills showAdapter with videos whose tag is null or not "default". Plain mode
        // sorts videoList in place and hands that same list to videoAdapter, so later additions to
        // videoList show up after notifyDataSetChanged.
        if ( tag ) {
			showAdapter = new VideoShowAdapter(this,
											   R.layout.video_row,
											   R.layout.video_divider_row);
			for ( MusicOrVideo m : videoList ) {
				if ( m.getTag() == null || !m.getTag().equals("default") ) {
					showAdapter.addVideo(m);
				}
			}
			setListAdapter(showAdapter);
			showAdapter.notifyDataSetChanged();
        } else {
	        orderVideoList(this, videoList);
	        videoAdapter = new VideoAdapter(this, 
	        							  	R.layout.video_row, videoList);
	        setListAdapter(videoAdapter);
        }
        TextView tv = (TextView)findViewById(R.id.moreCategory);
        tv.setText("Videos");
        // Fetching starts only after the adapter exists, because its completion step notifies that
        // adapter.
        fetchVideoList();
    }

}
