/*
 * Shows one entry's text above a horizontal strip of images, chosen by tag and numeric auxid from
 * the random_img table. Each image URL is queued with the download service. Every finished file is
 * wrapped in a Filer, added to the BitmapBundle that GenericImageGalleryAdapter reads, and then
 * the bundle's observers are notified. sync fetches the tag's Randomimg rows from the CMS and
 * stores them, showing them only when nothing was stored at start. The strip stays hidden until
 * the first image arrives, and the done flag ties download callbacks to the activity lifecycle.
 */
package com.obbevia.celapp.tvf.activity;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.obbevia.celapp.activity.ActivityWithFooter;
import com.obbevia.celapp.adapter.GenericImageGalleryAdapter;
import com.obbevia.celapp.utils.BitmapBundle;
import com.obbevia.celapp.utils.ConvertJSONToLocal;
import com.obbevia.celapp.utils.cms.CMSConnector;
import com.obbevia.celapp.utils.cms.DefaultResponseListener;
import com.obbevia.celapp.utils.db.DBAccess;
import com.obbevia.celapp.utils.db.types.HasFile;
import com.obbevia.celapp.utils.db.types.RandomImage;
import com.obbevia.celapp.view.HorizontalListView;
import com.obbevia.lib.service.download.DownloadService;
import com.obbevia.lib.service.download.DownloadServiceClient;
import com.obbevia.lib.utils.Utils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class TextAndPhotosActivity extends ActivityWithFooter {
    public static final String TAG_ARG = "tag";
    public static final String AUXID_ARG = "AUX_ID";
    public static final String TEXT = "TEXT";

    private GenericImageGalleryAdapter adapter;
    private String tag =null;
    /**
     * Stays 0 when no AUXID_ARG is supplied, so only rows with auxid 0 match.
     */
    private int auxId=0;
    private String text = null;
    private BitmapBundle bmpBundle = null;
    private DBAccess dba=null;
    private HorizontalListView gallery = null;
    private boolean done = false;

    /**
     * Pairs a RandomImage with the local path of its downloaded file, so the bundle can hold it as
     * a HasFile.
     */
    private class Filer implements HasFile {
        RandomImage img;
        String file;
        public String getFile() { return file; }
    }

    private DownloadServiceClient.ResponseHandler handler = new DownloadServiceClient.ResponseHandler() {
        public void handleResponse(DownloadService.Response resp) throws Exception {
            // done is set in onStop and onDestroy and cleared in onRestart. Downloads that finish
            // in between are dropped instead of being added to a screen that is not shown.
            if(done) return;
            @SuppressWarnings("unchecked")
            List<RandomImage> list = (List<RandomImage>) resp.request.cbData;
            // resp.position indexes the list sent as cbData, which lines up because showImgs
            // builds urls in the same order as that list.
            RandomImage r = list.get(resp.position);

            Filer f = new Filer();
            f.file = resp.path;
            f.img = r;
            bmpBundle.addImage(f);
            // Making the strip visible on each arrival reveals it on the first one; before that
            // onCreate keeps it GONE.
            gallery.setVisibility(View.VISIBLE);
            bmpBundle.notifyObservers();
        }

        public void handleErrorResponse(DownloadService.Response resp) throws Exception {
            Log.e("TextAndPhotosActivity", resp.e.getMessage(), resp.e);
        }
    };

    /**
     * Returns null when no tag was given or the query throws, and otherwise the rows whose tag and
     * auxid match. The auxid is bound as its decimal text, so 7 is passed as "7".
     */
    private List<RandomImage> getImages() {
        List<RandomImage> list = null;
        if(tag==null) {
            return list;
        }
        String auxIdText = String.valueOf(auxId);
        try{
            list = dba.readAllEntry("random_img", null, RandomImage.class, 
                        "tag=? and auxid=?", new String[]{tag,auxIdText}, null, null, null);
        } catch (Exception e) {
            Log.e("TextAndPhotosActivity", e.getMessage(), e);
            list = null;
        }
        return list;
    }

    private void showImgs(List<RandomImage> list) {
        // A null or empty list queues nothing, so the strip stays hidden.
        if(list==null || list.size()==0) return;

        // urls[i] belongs to list.get(i). For three rows the downloads report positions 0 to 2,
        // and each finds its RandomImage again.
        String[] urls = new String[list.size()];
        int idx=0;
        for(RandomImage img : list) {
            urls[idx] = img.getImg();
            idx++;
        }

        try {
            // The list itself is the request's callback data, which the handler casts back to find
            // the image.
            DownloadServiceClient.putRequest(DownloadService.Priority.HIGH, urls, null, handler, list);
        } catch (Exception e) {
            Log.e("TextAndPhotosActivity", e.getMessage(), e);
        }
    }

    private void sync(final boolean show) {
        if(tag==null) return;

        Map<String, String> args = new HashMap<String, String>();
        args.put("tag", tag);
        args.put("obj", "Randomimg");
        // With no wait dialog, this refresh runs quietly in the background.
        CMSConnector.getInst().asyncRequest(null, getApplicationContext(), "get_taggeddata", args, 
                new DefaultResponseListener() {
                    public void onComplete(JSONObject obj, Object cbData) throws Exception {
                        JSONArray data = obj.getJSONArray("data");

                        List<RandomImage> list = ConvertJSONToLocal.toEntry(data, null, RandomImage.class);
                        // Server rows are stored, then this entry's rows are re-read and shown,
                        // unless stored ones were already shown at the start.
                        dba.addAllEntry("random_img", null, list);
                        if (show) showImgs(getImages());
                    }
                },
                null, null, "GET");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.text_and_photos);

        dba = DBAccess.getInst(getApplicationContext());

        Bundle b = getIntent().getExtras();
        tag = b.getString(TAG_ARG);
        auxId = b.getInt(AUXID_ARG);
        text = b.getString(TEXT);

        gallery = (HorizontalListView) findViewById(R.id.photos_grid);
        TextView tv = (TextView)findViewById(R.id.desc);
        tv.setText(text);

        bmpBundle = new BitmapBundle();
        // Thumbnails are 85dp square, converted to pixels for both width and height.
        int w = Utils.getPixelFromDp(85);
        
        adapter = new GenericImageGalleryAdapter(this, 
                            bmpBundle, w, w, 0, R.layout.img_only, R.id.img);
        gallery.setAdapter(adapter);
        gallery.setVisibility(View.GONE);

        List<RandomImage> list = getImages();
        showImgs(list);
        // If, for example, two rows were stored, both are queued now and sync(false) only updates
        // the database for the next visit. With no stored rows, sync(true) shows whatever the
        // server returns.
        sync(list == null || list.size() == 0);
    }

    protected void onDestroy() {
        done = true;
        super.onDestroy();
    }

    @Override
    protected void onStop() {
        done = true;
        super.onStop();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Cleared after super.onRestart; downloads dropped while stopped are not requested again
        // here.
        done = false;
    }
}
