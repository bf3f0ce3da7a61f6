/*
 * Checks the photo grid against the stub server's default-tag photos, then opens one in the
 * gallery viewer to test the description toggle and paging. A second test adds a photo with
 * another tag and the next id, and checks three things: it is fetched and stored, it stays off the
 * grid, and a second visit adds nothing. The finally block removes it and refreshes the store, so
 * later tests see the server's photos.
 */
package com.obbevia.celapp.tvf.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.Gallery;
import android.widget.GridView;
import android.widget.ImageView;

import com.obbevia.celapp.activity.GalleryActivity;
import com.obbevia.celapp.activity.GalleryPreviewActivity;
import com.obbevia.celapp.utils.db.DBAccess;
import com.obbevia.celapp.utils.db.types.Image;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import server.Json;
import server.Server;

public class MediaPhotosTest extends MediaTestBase {
	/** The descriptions of the server's photos of the item's tag. */
	private static Set<String> serverPhotos() {
		// Only descriptions are kept, and they are compared as a set, because the order of photos
		// is not checked.
		Set<String> s = new HashSet<String>();
		for (Map<String, Object> i : stored("imgs")) {
			if ("default".equals(i.get("tag"))) {
				s.add((String)i.get("description"));
			}
		}
		return s;
	}

	private static GridView grid(GalleryPreviewActivity a) {
		return (GridView)a.findViewById(R.id.galley_grid);
	}

	@Test
	public void opensAPhotoAndPagesThrough() {
		GalleryPreviewActivity preview = open("photos");
		// The grid's count reaches the number of default-tag photos once fetching ends.
		waitFor(() -> grid(preview).getAdapter().getCount() == serverPhotos().size());
		List<View> thumbs = rows(grid(preview));
		for (View t : thumbs) {
			assertNotNull(((ImageView)t).getDrawable());
		}
		// The second thumbnail opens the viewer at position 1.
		click(thumbs.get(1));
		GalleryActivity viewer = follow(preview, GalleryActivity.class);
		Gallery gallery = (Gallery)viewer.findViewById(R.id.gallery);
		// Dragged a little, the photo before it is bound too; a tap on the shown photo hides its description, a second
		// tap shows it again.
		gallery.onScroll(null, null, -40, 0);
		// The description view is taken before the clicks, so the same view is checked after each
		// toggle.
		View desc = gallery.getSelectedView().findViewById(R.id.l_desc);
		gallery.performItemClick(gallery.getSelectedView(), 1, 1);
		assertEquals(View.GONE, desc.getVisibility());
		gallery.performItemClick(gallery.getSelectedView(), 1, 1);
		assertEquals(View.VISIBLE, desc.getVisibility());
		// Every row has been bound, so the descriptions across all rows equal the server's set.
		assertEquals(serverPhotos(), new HashSet<String>(texts(rows(gallery), R.id.gallery_desc)));
		assertEquals(1, gallery.getSelectedItemPosition());
		// Robolectric cannot run a swipe's fling to its end: the next page is selected directly.
		gallery.setSelection(2);
		// Running pending main-thread work lets the gallery lay out the newly selected row.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(texts(rows(gallery), R.id.gallery_desc).get(2), text(gallery.getSelectedView(), R.id.gallery_desc));
		assertNotNull(((ImageView)gallery.getSelectedView().findViewById(R.id.gallery_photo)).getDrawable());
	}

	/** A fetched photo of another tag stays off the grid; only photos above the highest stored id are fetched, so a second visit shows each once. */
	@Test
	public void photosOfTheTagOnlyEachOnce() {
		DBAccess dba = DBAccess.getInst(RuntimeEnvironment.getApplication());
		List<Map<String, Object>> imgs = stored("imgs");
		// An id above every stored one, so a fetch of photos past the highest stored id includes
		// it.
		int id = Server.num(imgs.get(imgs.size() - 1).get("id")) + 1;
		Map<String, Object> other = Json.obj("id", id, "url", "https://cms-host.example/media/violet.png",
			"description", "Backstage", "like_cnt", 0, "tag", "backstage");
		try {
			synchronized (server) {
				imgs.add(other);
			}
			GalleryPreviewActivity first = open("photos");
			// Waits until every server photo, including the other tag's, is in the database.
			waitFor(() -> {
				Set<Integer> ids = new HashSet<Integer>();
				for (Image m : dba.getImgList(null)) {
					ids.add(m.getId());
				}
				return imgs.stream().allMatch(i -> ids.contains(Server.num(i.get("id"))));
			});
			// Stored but of another tag, the photo does not reach the grid.
			assertEquals(serverPhotos().size(), grid(first).getAdapter().getCount());
			GalleryPreviewActivity second = open("photos");
			// No new photos are expected on the second visit, so there is nothing to wait for; it
			// lets three seconds pass, then checks that the count has not grown.
			long end = System.currentTimeMillis() + 3000;
			waitFor(() -> System.currentTimeMillis() > end);
			assertEquals(serverPhotos().size(), grid(second).getAdapter().getCount());
		} finally {
			synchronized (server) {
				imgs.remove(other);
				server.cms.setRefresh("get_imgs", true);
			}
			// Leaves the stored photos as the server has them.
			open("photos");
			// Done once the other tag's photo is gone and the stored count equals the server's.
			waitFor(() -> dba.getImgList("backstage").isEmpty() && dba.getImgList(null).size() == imgs.size());
			server.cms.setRefresh("get_imgs", false);
		}
	}
}
