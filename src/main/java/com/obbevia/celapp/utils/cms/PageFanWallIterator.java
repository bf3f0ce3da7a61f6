/*
 * Serves the fan wall for one mark as a single page. The first loadNextPage fetches from the CMS
 * when the newest local entry is missing or stale. It then returns the stored entries filtered by
 * hidden, each tagged with hashTag; later calls return null.
 */
package com.obbevia.celapp.utils.cms;

import android.util.Log;

import com.obbevia.celapp.utils.ConvertJSONToLocal;
import com.obbevia.celapp.utils.PageIterator;
import com.obbevia.celapp.utils.db.DBAccess;
import com.obbevia.celapp.utils.db.types.FanWallEntry;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class PageFanWallIterator extends PageIterator<FanWallEntry> {
    private DBAccess dba = null;
    private int mark = 0;
    private String hashTag = null;
    private boolean hidden = false;
    private boolean first = true;

    public PageFanWallIterator(DBAccess dba_, int mark_, String hashTag_, boolean hidden_) {
        dba = dba_;
        mark = mark_;
        hashTag = hashTag_;
        hidden = hidden_;
    }

    /**
     * Synchronous GET of up to 100 entries for this mark in mode get_fw. Only a non-empty returned
     * array is converted through ConvertJSONToLocal with dba.
     */
    public void fetch(int maxId) throws Exception {
        Map<String, String> args = new HashMap<String, String>();

        args.put("limit", "100");
        args.put("mark", "" + mark);

        CMSConnector.getInst().request("get_fw", args, new DefaultResponseListener() {
            @Override
            public void onComplete(JSONObject res, Object state) throws Exception {
                JSONArray data = res.getJSONArray("data");

                int len = data.length();

                if (len != 0) {
                    List<FanWallEntry> list = new ArrayList<FanWallEntry>();
                    ConvertJSONToLocal.toFanWallEntryList(dba, data, list);
                }
            }
        }, null, "GET");
    }

    @Override
    public List<FanWallEntry> loadNextPage() {
        List<FanWallEntry> ret = null;

        if (first) {
            FanWallEntry latest = dba.getLatestFanWallEntry(mark);
            boolean fetch = true;

            // Only a present, fresh latest entry skips the network.
            if (latest != null && ! latest.needsCacheRefresh()) {
                fetch = false;
            }

            if (fetch) {
                try {
                    int maxId = 0;

                    if (latest != null) {
                        maxId = latest.getId();
                    }

                    fetch(maxId);
                } catch (Exception e) {
                    Log.e("PageFanWallIterator", e.getMessage(), e);
                }
            }

            ret = dba.getAllFanWallEntry(mark, hidden);
            
            // hashTag is applied to each returned object here rather than sent with the fetch.
            for (FanWallEntry e : ret) {
                e.setTwitterHashTag(hashTag);
            }

            first = false;
        }

        return ret;
    }
}
