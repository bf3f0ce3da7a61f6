/*
 * Shows videos grouped into collapsible categories. addVideo files each item under its tag, and
 * the overridden CategoryAdapter hooks create and fill content rows and divider rows. Content rows
 * carry a Holder in their tag and dividers carry a DividerHolder, which is how isDisplayItemView
 * tells them apart. Content rows bind the like widget the same way VideoAdapter does and open the
 * video through VideoAdapter.showYoutubeVideo, while tapping a divider toggles its category. The
 * activity passed in must implement ActivityInterfaceWithFooter, because the holders cast it.
 */
package com.obbevia.celapp.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obbevia.celapp.utils.ActivityInterfaceWithFooter;
import com.obbevia.celapp.utils.R;
import com.obbevia.celapp.utils.db.types.MusicOrVideo;
import com.obbevia.celapp.utils.like.LikeWidgetHandler;
import com.obbevia.celapp.utils.like.Story;
import com.obbevia.celapp.view.LikeWidgetView;
import com.obbevia.celapp.view.VideoView;
import com.obbevia.lib.adapter.CategoryAdapter;
import com.obbevia.lib.utils.Utils;
import com.obbevia.lib.view.ExpandCollapseSignView;

public class VideoShowAdapter extends CategoryAdapter<MusicOrVideo>{

	private Activity act = null;
	private int contentRowId = -1, dividerRowId = -1;
	private LayoutInflater mInflater = null;

	public VideoShowAdapter(Activity act, int contentRowId, int dividerRowId) {
		this.act = act;
		this.contentRowId = contentRowId;
		this.dividerRowId = dividerRowId;
		this.mInflater = LayoutInflater.from(act);
	}

	public void addVideo(MusicOrVideo m) {
		// Items with equal tag values land in the same category.
		addItem(m.getTag(), m);
	}

	@Override
	public boolean isDisplayItem(Object i) {
		return i instanceof MusicOrVideo;
	}

	@Override
	public boolean isDisplayItemView(View v) {
		Object o = v.getTag();
		// Depends on the tags set in createDisplayView and createDividerView. It returns false for
		// a divider row and for a view with no tag.
		return (o instanceof Holder);
	}

	@Override
	public void showDisplayItemView(View v, MusicOrVideo m) {
		Holder h = (Holder) v.getTag();
		h.updatePosition(m);
	}

	@Override
	public void showDividerView(View v, CategoryInfo c) {
		DividerHolder h = (DividerHolder) v.getTag();
		h.updatePosition(c);
	}

	@Override
	public View createDisplayView(ViewGroup root) {
		View v = mInflater.inflate(contentRowId, root, false);
		Holder h = new Holder((VideoView) v);
		v.setTag(h);
		return v;
	}

	@Override
	public View createDividerView(ViewGroup root) {
		View v = mInflater.inflate(dividerRowId, root, false);
		DividerHolder h = new DividerHolder(v);
		v.setTag(h);
		return v;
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
			// Throws ClassCastException when the activity does not implement
			// ActivityInterfaceWithFooter.
			handler.setAct((ActivityInterfaceWithFooter)act);
		}

		public void updatePosition(MusicOrVideo video) {
			this.video = video;
			view.update(video);
			handler.setId(video.getId());
			String url = null; 
			R.app_specific.LikePropertyType likeProp = ((ActivityInterfaceWithFooter)act).getLikeProperty();
			// Uses the same choice as VideoAdapter: a CMS link built from the cid and the video
			// id, or the item's own path. Any other value leaves url null.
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

		@Override
		public void onClick(View v) {
			VideoAdapter.showYoutubeVideo(act, video);
		}

	}	
	

	private class DividerHolder implements
			android.view.View.OnClickListener {
		private ExpandCollapseSignView button = null;
		private TextView title = null;
		private TextView count = null;
		private CategoryInfo info = null;

		public DividerHolder(View v) {
			button = (ExpandCollapseSignView) v
					.findViewById(R.id.divider_state);
			title = (TextView) v.findViewById(R.id.divider_title);
			count = (TextView) v.findViewById(R.id.divider_cnt);
			Utils.setClickListenerOnChildren(this, v, null);
		}

		public void updatePosition(CategoryInfo c) {
			info = c;
			// Each view is checked for null, so a divider layout may omit the sign, the title or
			// the count.
			if (button != null) {
				if (c.expanded)
					button.expand();
				else
					button.collapse();
			}
			if (title != null)
				title.setText(info.categoryName);
			// The empty-string prefix turns the int size into text. setText with a bare int would
			// be read as a string resource id.
			if (count != null)
				count.setText("" + info.list.size());
		}

		@Override
		public void onClick(View v) {
			// Toggles by category name through the base class. The next state follows the expanded
			// flag captured at the last bind, so a category bound as expanded collapses on tap.
			if (info.expanded)
				collapse(info.categoryName);
			else
				expand(info.categoryName);
		}
	}	
}
