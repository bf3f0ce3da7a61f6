/*
 * Shows a grid of image thumbnails for an optional tag, first from images already stored in the
 * database and then from new ones fetched from the CMS. onCreate builds a BitmapBundle and
 * publishes it in TransientDataRepo for GalleryActivity. It then fills the bundle from the
 * database, binds it to the grid adapter and calls syncImages. syncImages requests "get_imgs"
 * starting from the largest stored id and queues the returned URLs with DownloadServiceClient. As
 * each download finishes, the handler saves the image and adds it to the bundle, notifying
 * observers.
 */
package com.obbevia.celapp.activity;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.util.Log;
import android.widget.GridView;

import com.obbevia.celapp.adapter.GalleryPreviewAdapter;
import com.obbevia.celapp.utils.BitmapBundle;
import com.obbevia.celapp.utils.ConvertJSONToLocal;
import com.obbevia.celapp.utils.R;
import com.obbevia.celapp.utils.TransientDataRepo;
import com.obbevia.celapp.utils.UpdateInfo;
import com.obbevia.celapp.utils.cms.CMSConnector;
import com.obbevia.celapp.utils.cms.DefaultResponseListener;
import com.obbevia.celapp.utils.db.DBAccess;
import com.obbevia.celapp.utils.db.types.Image;
import com.obbevia.lib.service.download.DownloadService;
import com.obbevia.lib.service.download.DownloadServiceClient;
import com.obbevia.lib.utils.Utils;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class GalleryPreviewActivity extends ActivityWithFooter
{
	public static final String BITMAP_BUNDLE_REPO_KEY = "preview_bmp_bundle";
	public static final String TAG = "tag";

	private BitmapBundle bundle = null;
	private String tag = null;

	private DownloadServiceClient.ResponseHandler handler = null;
	private DBAccess dba = null;
	private GalleryPreviewAdapter adapter = null;

	private Image[] getImagesFromDB()
	{
		// Returns an array the same length as the database list. An entry whose local file is
		// missing is left null at its index, so positions still match the list order. For example,
		// three rows where the second file was deleted give [img0, null, img2].
		List<Image> list = dba.getImgList(tag);
		Image imgs[] = new Image[list.size()];
		int i = 0;

		for (Image m : list)
		{
			File f = new File(m.getLocalPath());
			/* see if there is a local pic */
			if (!f.exists())
			{
				imgs[i] = null;
			}
			else
			{
				imgs[i] = m;
			}
			i++;
		}

		return imgs;
	}

	private void syncImages()
	{
		boolean firstTime = false;
		// An empty bundle means nothing was loaded from local files. In that case a batch of 10 is
		// requested behind a spinner; otherwise 30 are requested with no dialog.
		if (bundle.getCount() == 0)
		{
			firstTime = true;
		}

		// The largest id in "imgs" is sent as min_id; for example, maxId 42 gives min_id "42".
		int maxId = dba.getMaxId("imgs");

		Map<String, String> args = new HashMap<String, String>();
		args.put("min_id", "" + maxId);
		args.put("limit", firstTime ? "10" : "30");

		handler = new DownloadServiceClient.ResponseHandler()
		{
			@SuppressWarnings("unchecked")
			@Override
			public void handleResponse(DownloadService.Response resp) throws Exception
			{
				// cbData is the list given to putRequest below. resp.position indexes both that
				// list and the urls array, which was built from it in the same order.
				List<Image> list = (List<Image>) resp.request.cbData;
				Image img = list.get(resp.position);

				img.setLocalPath(resp.path);
				dba.addImage(img);
				// Every finished download is saved to the database, but only images with this
				// screen's tag go into the visible bundle. When tag is null, every image goes in.
				if (tag == null || tag.equals(img.getTag()))
				{
					bundle.addImage(img);
					bundle.notifyObservers();
				}
			}

			@Override
			public void handleErrorResponse(DownloadService.Response resp) throws Exception
			{
				Log.e("GalleryPreviewActivity", resp.e.getMessage(), resp.e);
			}
		};

		ProgressDialog wait = null;
		if (firstTime)
		{
			wait = Utils.createDialog(this, "Loading...", ProgressDialog.STYLE_SPINNER);
		}
		CMSConnector.getInst().asyncRequest(wait, getApplicationContext(), "get_imgs", args,
				new DefaultResponseListener()
				{
					@Override
					public void onComplete(JSONObject obj, Object state) throws Exception
					{
						JSONArray data = obj.getJSONArray("data");
						boolean refresh = obj.has("refresh") ? obj.getBoolean("refresh") : false;

						// A missing "refresh" key counts as false. When it is true, the table is
						// emptied before the downloads add rows back.
						if (refresh)
						{
							dba.clearTable("imgs");
						}

						List<Image> list = new ArrayList<Image>();
						ConvertJSONToLocal.toImageList(data, list);

						int idx = 0;
						String[] urls = new String[list.size()];
						for (Image img : list)
						{
							urls[idx] = img.getUrl();
							idx++;
						}

						DownloadServiceClient.putRequest(DownloadService.Priority.HIGH, urls, null, handler, list);
						// The update time is recorded as soon as the downloads are queued, not
						// when they finish.
						UpdateInfo.getInst().setUpdateTime("get_imgs", new Date());
						UpdateInfo.getInst().save();
					}
				}, null, null, "GET");
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// tag may be null, in which case handleResponse accepts images of every tag.
		tag = getIntent().getStringExtra(TAG);

		setContentView(R.layout.preview_gallery);
		bundle = new BitmapBundle();
		TransientDataRepo.getInst().put(GalleryPreviewActivity.BITMAP_BUNDLE_REPO_KEY, bundle);
		dba = DBAccess.getInst(getApplicationContext());

		Image imgs[] = getImagesFromDB();
		bundle.addImgsToBundle(imgs);
		adapter = new GalleryPreviewAdapter(this, bundle);

		GridView grid = (GridView) findViewById(R.id.galley_grid);
		grid.setAdapter(adapter);

		syncImages();
	}
}
