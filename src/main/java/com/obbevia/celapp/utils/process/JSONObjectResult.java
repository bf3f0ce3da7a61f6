package com.obbevia.celapp.utils.process;

import android.util.Log;

import org.json.JSONObject;

/**
 * Logs the input string at debug level, parses it as a JSON object and passes the object to the
 * nested step; malformed text makes process throw.
 */
public class JSONObjectResult extends NestedProcessResult<String, JSONObject>
{

    private static final boolean STRIP_SLASHES = true;

    public JSONObjectResult(NestedProcessResult<JSONObject, ? extends Object> nested)
    {
        super(nested);
    }
    @Override
    public
    JSONObject workload(String res, Object state) throws Exception
    {
        Log.d("JSONObjectResult", res);
        return new JSONObject(res);
    }
}
