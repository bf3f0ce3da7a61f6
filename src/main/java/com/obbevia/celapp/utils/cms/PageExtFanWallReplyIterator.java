/*
 * Serves the replies to one fan-wall post as a single page. The first loadNextPage refreshes from
 * the CMS when the newest local reply is missing or stale, then returns every stored reply for
 * that post; later calls return null.
 */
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

public class PageExtFanWallReplyIterator extends PageIterator<FanWallReplyEntry> {
    private DBAccess dba = null;
    private String mainPostExtId = null;
    private String mainPostSrc = null;
    private boolean first = true;

    public PageExtFanWallReplyIterator(DBAccess dba_, String mainPostExtId_, String mainPostSrc_) {
        dba = dba_;
        mainPostExtId = mainPostExtId_;
        mainPostSrc = mainPostSrc_;
    }

    /**
     * Synchronous GET of up to 100 replies in mode get_ext_fw_replies; a null post id or source is
     * sent as the text null. The reply array goes through ConvertJSONToLocal with dba, and
     * loadNextPage reads the rows back from dba afterwards.
     */
    public void fetch(int maxId) throws Exception {
        Map<String, String> args = new HashMap<String, String>();

        args.put("limit", "100");
        args.put("main_post_ext_id", "" + mainPostExtId);
        args.put("main_post_src", "" + mainPostSrc);

        CMSConnector.getInst().request("get_ext_fw_replies", args, new DefaultResponseListener() {
            @Override
            public void onComplete(JSONObject res, Object state) throws Exception {
                JSONArray data = res.getJSONArray("data");

                int len = data.length();

                // An empty data array skips conversion.
                if (len != 0) {
                    List<FanWallReplyEntry> list = new ArrayList<FanWallReplyEntry>();
                    ConvertJSONToLocal.toFanWallReplyEntryList(dba, data, list);
                }
            }
        }, null, "GET");
    }

    @Override
    public List<FanWallReplyEntry> loadNextPage() {
        List<FanWallReplyEntry> ret = null;

        if (first) {
            FanWallReplyEntry latest = dba.getLatestFanWallReplyEntry(mainPostExtId, mainPostSrc);
            boolean fetch = true;

            // A fetch is skipped only when a latest reply exists and does not need a cache
            // refresh.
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

            ret = dba.getAllFanWallReplyEntry(mainPostExtId, mainPostSrc);
            first = false;
        }

        return ret;
    }
}
