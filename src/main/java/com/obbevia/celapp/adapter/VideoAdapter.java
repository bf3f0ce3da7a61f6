/*
 * Lists video or music entries in a VideoListActivity and opens the tapped entry, preferring an
 * in-app YouTube player. The SimpleCursorAdapter base is built with no cursor, so the rows come
 * from the held list through the overridden getCount and getView. Each row is a VideoView whose
 * Holder wires the like widget to the row's item, and every refresh first hands the list to
 * VideoListActivity.orderVideoList. showYoutubeVideo is static and is also called from
 * VideoShowAdapter.
 */
package com.obbevia.celapp.adapter;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SimpleCursorAdapter;

import com.obbevia.celapp.activity.VideoListActivity;
import com.obbevia.celapp.activity.WebActivity;
import com.obbevia.celapp.utils.R;
import com.obbevia.celapp.utils.db.types.MusicOrVideo;
import com.obbevia.celapp.utils.like.LikeWidgetHandler;
import com.obbevia.celapp.utils.like.Story;
import com.obbevia.celapp.view.LikeWidgetView;
import com.obbevia.celapp.view.VideoView;
import com.obbevia.lib.utils.Utils;
import com.keyes.youtube.OpenYouTubePlayerActivity;

import java.net.URL;
import java.util.List;
import java.util.Map;

public class VideoAdapter extends SimpleCursorAdapter {

	private List<MusicOrVideo> videos = null;
	private LayoutInflater mInflater = null;
	private VideoListActivity act = null;
	private int rowId = 0;

	public VideoAdapter(VideoListActivity act, int rowId,
			List<MusicOrVideo> list) {
		super(act, rowId, null, null, null);
		this.videos = list;
		this.mInflater = LayoutInflater.from(act);
		this.act = act;
		this.rowId = rowId;
	}

	public void setList(List<MusicOrVideo> l) {
		videos = l;
		notifyDataSetChanged();
	}

	/**
	 * Falls back to an ACTION_VIEW intent for the raw path when the path has no v argument or
	 * cannot be parsed, and the system picks the handler.
	 */
	public static void showYoutubeVideo(Activity act, MusicOrVideo video) {
		if (!showNatively(act, video.getPath())) {
			Uri uri = Uri.parse(video.getPath());
			act.startActivity(new Intent(Intent.ACTION_VIEW, uri));
		}
	}

	private static boolean showNatively(Activity act, String urlPath) {
		try {
			// expects a YouTube watch URL carrying the video id in its "v" parameter
			URL url = new URL(urlPath);
			Map<String, String> args = Utils.getArgs(url);
			String vid = args.get("v");
			if (vid != null) {
				Uri uri = Uri.parse("ytv://" + vid);
				Intent lVideoIntent = new Intent(null, uri, act,
						OpenYouTubePlayerActivity.class);
				act.startActivity(lVideoIntent);
				return true;
			}
		} catch (Exception e) {
			// A malformed URL or any other failure is logged and reported as false, so the caller
			// falls back.
			Log.e("VideoAdapter", e.getMessage(), e);
		}
		return false;
	}

	@Override
	public void notifyDataSetChanged() {
		// Runs before the base refresh so the rows are built from the list as orderVideoList
		// leaves it. setList reaches this step too.
		VideoListActivity.orderVideoList(act, videos);
		super.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return videos == null ? 0 : videos.size();
	}

	private class Holder implements android.view.View.OnClickListener {
		private VideoView view = null;
		private LikeWidgetHandler handler = null;
		private MusicOrVideo video = null;

		public Holder(VideoView v) {
			this.view = v;
			LikeWidgetView like = v.getLike();
			Utils.setClickListenerOnChildren(this, v, like);
			handler = like.getLikeHandler();
			handler.setAct(act);
		}

		/**
		 * Called on every bind, including recycled rows. It resets each piece of per-row state:
		 * the item, the like id, the story link, the button state and the count.
		 */
		public void updatePosition(MusicOrVideo video) {
			this.video = video;
			view.update(video);
			handler.setId(video.getId());
			String url = null; 
			R.app_specific.LikePropertyType likeProp = act.getLikeProperty();
			// DEFAULT_BLOTC_LINK builds a CMS link from the app cid and the video id, and
			// CONTENT_URL uses the item's own path. Any other value leaves the story URL null.
			switch (likeProp)
			{
				case DEFAULT_BLOTC_LINK :
					url = "http://cms.example/cms_web/CelAppCMS/src/admin/magazine.php?cid=" + R.app_specific.getCid() + "&video_id=" + video.getId() + "&item=video";
				break;
				case CONTENT_URL :
					url = video.getPath();
				break;
			}
			handler.setStory(new Story(null, url));
			if (video.getILike()) {
				Utils.disable(handler.getLikeBtn());
			} else {
				Utils.enable(handler.getLikeBtn());
			}
			handler.updateLikes(video.getLikeCnt());
		}

		private void showInWebView(View v) {
			String text = "<html>"
					+ "<body>"
					+ "<iframe class=\"youtube-player\" type=\"text/html\" src=\""
					+ video.getPath()
					+ "\" frameborder=\"0\" />"
					+ "</body></html>";
			Intent i = new Intent(act,
					WebActivity.class);
			i.putExtra("header", "Video");
			i.putExtra("text", text);
			act.startActivity(i);
		}

		@Override
		public void onClick(View v) {
			showYoutubeVideo(act, video);
		}

	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v;
		Holder h;
		// A new row gets its Holder once and keeps it in the tag, and a recycled row reuses that
		// Holder. Because of the cast, the row layout must inflate to a VideoView.
		if (convertView == null) {
			v = mInflater.inflate(rowId, parent, false);
			h = new Holder((VideoView) v);
			v.setTag(h);
		} else {
			v = convertView;
			h = (Holder) v.getTag();
		}
		MusicOrVideo video = videos.get(position);
		h.updatePosition(video);
		return v;
	}

}
