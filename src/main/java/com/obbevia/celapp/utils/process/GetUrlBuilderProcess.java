/*
 * Builds a GET URL from a map and passes it to the nested step. The URL_ARG entry is the base URL,
 * and every other entry becomes a URL-encoded query parameter.
 */
package com.obbevia.celapp.utils.process;

import java.net.URLEncoder;
import java.util.Iterator;
import java.util.Map;

public class GetUrlBuilderProcess extends NestedProcessResult<Map<String, String>, String> {

    /**
     * Reserved key that holds the base URL; it is skipped when parameters are written.
     */
    public static final String URL_ARG = "GetUrlBuilderProcess_url";

    public GetUrlBuilderProcess(NestedProcessResult nested) {
        super(nested);
    }

     private String convert(String v)
    {
        return URLEncoder.encode(v);
    }

    @Override
    protected String workload(Map<String, String> res, Object state) throws Exception {
        String url = res.get(GetUrlBuilderProcess.URL_ARG);
        if (url == null) throw new Exception("GetUrlBuilderProcess should be passed URL_ARG");

        // Example: base B with q mapped to "a b" yields "B?q=a+b"; with no other entries the
        // result is "B?". Parameters appear in the map's iteration order.
        url += "?";
        Iterator<String> keys = res.keySet().iterator();
        boolean first = true;
        while (keys.hasNext())
        {
            String k = keys.next();
            if (k.equals(GetUrlBuilderProcess.URL_ARG))
                continue;
            String v = res.get(k);

            if (!first) url += '&';
            first = false;
            url += convert(k) + "=" + convert(v);
        }

        return url;
    }

}
