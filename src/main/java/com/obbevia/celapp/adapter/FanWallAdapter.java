/*
 * Lists wall entries from the CMS, Facebook and Twitter as speech-bubble rows, holding them in its
 * own List rather than the cursor the base class was built for. addEntry puts entries at the front
 * and queues a high-priority download of their picture. When a download finishes, the handler
 * decodes a 30dp thumbnail into the shared cache and redraws. getView reuses a Holder per row,
 * whose updatePosition sets the like widget's mode, table, id and share story by entry type, then
 * fills in the row's text.
 */
package com.obbevia.celapp.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SimpleCursorAdapter;

import com.obbevia.celapp.activity.FanWallReplyActivity;
import com.obbevia.celapp.activity.ListActivityWithFooter;
import com.obbevia.celapp.utils.R;
import com.obbevia.celapp.utils.db.types.FBComment;
import com.obbevia.celapp.utils.db.types.FanWallEntry;
import com.obbevia.celapp.utils.db.types.TwitterComment;
import com.obbevia.celapp.utils.db.types.WallEntry;
import com.obbevia.celapp.utils.like.LikeWidgetHandler;
import com.obbevia.celapp.utils.like.Story;
import com.obbevia.celapp.view.ContentWidgetView;
import com.obbevia.celapp.view.FanWallRowWidgetView;
import com.obbevia.lib.service.download.DownloadService;
import com.obbevia.lib.service.download.DownloadServiceClient;
import com.obbevia.lib.utils.Utils;
import com.obbevia.lib.utils.img.BitmapCache;
import com.obbevia.lib.utils.img.ImageResizer;
import com.obbevia.lib.view.ImageWidgetView;

import java.util.ArrayList;
import java.util.List;

public class FanWallAdapter extends SimpleCursorAdapter {

	private LayoutInflater mInflater = null;
	private ListActivityWithFooter act;
	private List<WallEntry> entries;
	private int rowId = 0;
	/**
	 * True when this adapter shows replies; it chooses the like table names and skips click
	 * handling and reply counts.
	 */
	private boolean isReply = false;
	private DownloadServiceClient.ResponseHandler handler = null;
	private BitmapCache bmpCache = null;
	private R.app_specific.WallProperties wallProperties = null;

	public FanWallAdapter(ListActivityWithFooter act, int rowId,
			List<WallEntry> items, boolean isReply, R.app_specific.WallProperties p) {
		// The cursor and column mappings are null because rows are bound from entries in getView,
		// and getCount is overridden to match.
		super(act, rowId, null, null, null);
		this.entries = items;
		this.act = act;
		this.rowId = rowId;
		this.isReply = isReply;
		mInflater = LayoutInflater.from(act);
		wallProperties = p;

		bmpCache = BitmapCache.getInst(act, BitmapCache.THUMBNAIL);
		handler = new DownloadServiceClient.ResponseHandler() {
			@Override
			public void handleResponse(DownloadService.Response resp) throws Exception {
				// A path already in the memory cache is skipped, so a repeated response neither
				// decodes again nor triggers another redraw.
				if (bmpCache.getFromBitmapMemCache(resp.path) != null)
					return;

				int d = Utils.getPixelFromDp(30);
				Bitmap bmp = ImageResizer
						.decodeSampledBitmapFromFile(resp.path, d, d);
				bmpCache.addToBitmapCache(resp.path, bmp);
				// Redraws the list once the thumbnail is in the cache.
				FanWallAdapter.this.notifyDataSetChanged();
			}

			@Override
			public void handleErrorResponse(DownloadService.Response resp) throws Exception {
			}
		};
	}

	/**
	 * Each entry is inserted at index 0, so adding [a, b] to [x] gives [b, a, x]; a single redraw
	 * follows the whole batch.
	 */
	public void addEntryList(List<WallEntry> list) throws Exception {
		for (WallEntry e : list) {
			addEntry(e);
		}
		notifyDataSetChanged();
	}

	/**
	 * Creates the list on first use. It does not redraw, so a caller using addEntry alone must
	 * call notifyDataSetChanged.
	 */
	public void addEntry(WallEntry e) throws Exception {
		if (entries == null)
			entries = new ArrayList<WallEntry>();

		entries.add(0, e);

		DownloadServiceClient.putRequest(DownloadService.Priority.HIGH, e.getPic(), null,
				handler, null);
	}

	/**
	 * Removes the entry by equality and does not redraw.
	 */
	public void deleteEntry(WallEntry e) {
		entries.remove(e);
	}

	@Override
	public int getCount() {
		return entries == null ? 0 : entries.size();
	}

	/**
	 * Builds the share link for an entry. Twitter entries use their fan wall id instead of getId,
	 * and Facebook entries are logged as unexpected and get only the bare host link.
	 */
	public static String getCommentLink(WallEntry e) {
		int id = e.getId();
		String s = null;

		if (e instanceof FBComment) {
			Log.e("FanWallAdapter", "FB msg not expected here", new Exception());
			s = "http://host.example";
		} else {

			if (e instanceof TwitterComment) {
				TwitterComment tc = (TwitterComment) e;
				id = tc.getFwId();
			}
			// Web CMS expects this value
			s = "http://host.example/cms_web/CelAppCMS/src/admin/magazine.php?cid="
					+ R.app_specific.getCid() + "&item=wall&id=" + id;
		}

		return s;
	}

	private class Holder implements View.OnClickListener {
		private WallEntry entry = null;
		private FanWallRowWidgetView rowView = null;
		private ContentWidgetView contentView = null;
		private LikeWidgetHandler handler = null;

		public Holder(Context context, FanWallRowWidgetView fv) {
			rowView = fv;
			contentView = fv.getContent();
			handler = fv.getContent().getLike().getLikeHandler();
			// This table name is replaced per entry in updatePosition, where Facebook and Twitter
			// entries pick their own tables.
			handler.setTbl(FanWallAdapter.this.isReply ? "ext_fanwall_reply"
					: "fanwall");
			handler.setAct(act);

			// Click handling and reply count setup apply only to top-level walls.
			if (!FanWallAdapter.this.isReply) {
				// clicking on text and comment opens reply list
				setClickListenerOnChildren(contentView, contentView.getLike());
				View replyCount = contentView.getCommentCnt();

				// the reply count is hidden in both cases
				if (FanWallAdapter.this.wallProperties == null
						|| FanWallAdapter.this.wallProperties.has_reply)
					replyCount.setVisibility(View.INVISIBLE);
				else
					replyCount.setVisibility(View.INVISIBLE);
			}
		}

		private void setClickListenerOnChildren(View l, View ignore) {
			Utils.setClickListenerOnChildren(this, l, ignore);
		}

		@Override
		public void onClick(View v) {
			if (!FanWallAdapter.this.isReply) {
				// A click is ignored only when properties exist and disable replies; null
				// properties allow it.
				if (FanWallAdapter.this.wallProperties != null
						&& !FanWallAdapter.this.wallProperties.has_reply)
					return;

				int id = entry.getId();

				Intent req = new Intent(act, FanWallReplyActivity.class);

				// Only the extra matching the entry's class is added. An entry of none of these
				// types starts the activity without an id extra.
				if (entry instanceof FanWallEntry)
					req.putExtra("fan_wall_id", id);
				else if (entry instanceof FBComment)
					req.putExtra("fb_wall_id", id);
				else if (entry instanceof TwitterComment)
					req.putExtra("twitter_wall_id", id);

				act.startActivity(req);
			}
		}

		public void updatePosition(WallEntry e, int position) {
			entry = e;

			boolean fromFB = false, fromTwitter = false;
			if (e instanceof FBComment)
				fromFB = true;
			else if (e instanceof TwitterComment)
				fromTwitter = true;

			// The id is set for every entry, and Twitter entries then replace it with their fan
			// wall id.
			handler.setId(e.getId());

			// An entry the user already likes gets a disabled like button. The enable branch is
			// needed because rows are recycled.
			if (e.getILike())
				Utils.disable(handler.getLikeBtn());
			else
				Utils.enable(handler.getLikeBtn());

			handler.updateLikes(e.getLikeCnt());

			ImageWidgetView srcIcon = rowView.getContent().getSrcIcon();

			if (fromFB) {
				handler.setMode(LikeWidgetHandler.Mode.FB);
				FBComment fc = (FBComment) e;
				handler.setExtId(fc.getFbId());
				handler.setStory(new Story(fc.getMsg(), null));
				handler.setTbl(FanWallAdapter.this.isReply ? "fb_reply" : "fb");

				srcIcon.setImageResource(R.drawable.fb_small);
				srcIcon.setVisibility(View.VISIBLE);
			} else if (fromTwitter) {
				TwitterComment tc = (TwitterComment) e;
				handler.setId(tc.getFwId());
				handler.setMode(LikeWidgetHandler.Mode.TWITTER);
				handler.setExtId(null);
				handler.setTbl("twitter_reply");
				// The story text is the message in double quotes, so hi becomes "hi", with the
				// entry's comment link attached.
				handler.setStory(new Story('"' + e.getMsg() + '"',
						getCommentLink(e)));

				srcIcon.setImageResource(R.drawable.twitter_small);
				srcIcon.setVisibility(View.VISIBLE);
			} else {
				handler.setMode(LikeWidgetHandler.Mode.CMS);
				handler.setExtId(null);
				handler.setTbl(FanWallAdapter.this.isReply ? "ext_fanwall_reply"
						: "fanwall");
				handler.setStory(new Story('"' + e.getMsg() + '"',
						getCommentLink(e)));

				// CMS entries show no source icon. Setting it to GONE also clears an icon left
				// visible by a recycled Facebook or Twitter row.
				srcIcon.setVisibility(View.GONE);
			}

			contentView.setTitleValue(e.getUserName() + " ");
			contentView.setTextValue(e.getMsg());
			contentView.setDateValue(e.createdSince());

			if (!FanWallAdapter.this.isReply) {
				if (fromFB) {
					FBComment f = (FBComment) e;
					contentView.setCommentCntValue(f.getReplyCnt());
				} else if (fromTwitter) {
					TwitterComment t = (TwitterComment) e;
					contentView.setCommentCntValue(t.getReplyCnt());
				} else {
					// Any entry that is not from Facebook or Twitter is cast to FanWallEntry here.
					FanWallEntry fe = (FanWallEntry) e;
					contentView.setCommentCntValue(fe.getReplyCnt());
				}
			}

			// Even positions get the first bubble and odd positions the second, so position 3 gets
			// speech_bubble_2.
			if ((position % 2) == 0)
				rowView.getContent().setBackgroundResource(
						R.drawable.speech_bubble_1);
			else
				rowView.getContent().setBackgroundResource(
						R.drawable.speech_bubble_2);

			// A failure to load the profile image is logged and does not stop the row from
			// showing.
			try {
				rowView.setProfileImgValue(entry.getPic());
			} catch (Exception ex) {
				Utils.debugMsg(ex.getMessage(), Utils.MsgTypes.MSG_ERROR);
			}
		}
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder h = null;
		View v = null;
		if (convertView == null) {
			v = mInflater.inflate(rowId, parent, false);
			h = new Holder(act, (FanWallRowWidgetView) v);
			v.setTag(h);
		} else {
			v = convertView;
			h = (Holder) v.getTag();
		}

		// Every call rebinds the Holder to the entry at this position, whether the row is new or
		// recycled.
		WallEntry e = entries.get(position);
		h.updatePosition(e, position);

		return v;
	}
}
