package com.obbevia.celapp.utils.cms;

import android.util.Log;

import com.obbevia.celapp.utils.ConvertJSONToLocal;
import com.obbevia.celapp.utils.PageIterator;
import com.obbevia.celapp.utils.db.DBAccess;
import com.obbevia.celapp.utils.db.types.FanWallReplyEntry;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * An iterator that loads the fan wall post replies forward and updates cache
 * if needed.
 */
public class PageFanWallReplyIterator extends PageIterator<FanWallReplyEntry> {

    /**
     * Database access.
     */
    private DBAccess dba = null;

    /**
     * ExtID of the post.
     */
    private String mainPostExtId = null;

    /**
     * Source of the post.
     */
    private String mainPostSrc = null;

    /**
     * Is this the first page to be fetched.
     */
    private boolean first = true;

    /**
     * Constructs the iterator.
     * 
     * @param dba DBAccess instance.
     * @param mainPostExtId ExtID of the post.
     * @param mainPostSrc Source of the post.
     */
    public PageFanWallReplyIterator(
        DBAccess dba,
        String mainPostExtId,
        String mainPostSrc) {
        super();

        this.dba = dba;

        this.mainPostExtId = mainPostExtId;
        this.mainPostSrc = mainPostSrc;
    }

    /**
     * Fetches entries from server.
     * 
     * @param maxId Last ID in cache.
     * @throws Exception On error.
     */
    public void fetch(int maxId) throws Exception {
        // Each request asks for at most 100 replies, scoped to the one post this iterator was
        // built for by its ext ID and source.
        Map<String, String> args = new HashMap<String, String>();

        args.put("limit", "100");
        args.put("main_post_ext_id", this.mainPostExtId);
        args.put("main_post_src", this.mainPostSrc);

        CMSConnector.getInst().request(
            "get_ext_fw_replies",
            args,
            new DefaultResponseListener() {
                @Override
                public void onComplete(JSONObject res, Object state) throws Exception {

                    JSONArray data = res.getJSONArray("data");

                    int len = data.length();
                    // An empty data array ends the callback early, so the cache is left as it was.
                    if (len == 0) {
                        // There are no more posts.
                        return;
                    }

                    final List<FanWallReplyEntry> list = new ArrayList<FanWallReplyEntry>();

                    ConvertJSONToLocal.toFanWallReplyEntryList(PageFanWallReplyIterator.this.dba, data, list);
                }
            },
            null,
            "GET");
    }

    @Override
    public List<FanWallReplyEntry> loadNextPage() {
        // Only the first call does any work. Every later call returns null, so the whole reply
        // list for the post is delivered as a single page.
        if (!this.first) {
            return null;
        }

        final DBAccess dba_ = this.dba;
        final String mainPostExtId = this.mainPostExtId;
        final String mainPostSrc = this.mainPostSrc;

        FanWallReplyEntry latest = dba_.getLatestFanWallReplyEntry(
            mainPostExtId,
            mainPostSrc);

        // The server is asked only when nothing is cached for this post yet, or when the newest
        // cached reply reports that it is stale.
        boolean needsCacheRefresh = false;
        if (latest == null) {
            needsCacheRefresh = true;
        } else if (latest.needsCacheRefresh()) {
            needsCacheRefresh = true;
        }

        if (needsCacheRefresh) {
            try {
                // Stays 0 when the cache holds no reply for this post.
                int lastId = 0;
                if (latest != null) {
                    lastId = latest.getId();
                }

                fetch(lastId);
            } catch (Exception e) {
                // Fetch errors are logged and not rethrown, so the method still returns whatever
                // the cache already holds.
                Log.e("PageFanWallIterator", e.getMessage(), e);
            }
        }

        List<FanWallReplyEntry> res = dba_.getAllFanWallReplyEntry(mainPostExtId, mainPostSrc);

        this.first = false;

        return res;
    }
}
