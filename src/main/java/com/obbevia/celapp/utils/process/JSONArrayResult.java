/*
 * Parses its input string as a JSON array and passes the array to the nested step; malformed text
 * makes process throw.
 */
package com.obbevia.celapp.utils.process;

import org.json.JSONArray;

public class JSONArrayResult extends NestedProcessResult<String, JSONArray>
{
    public JSONArrayResult(NestedProcessResult<JSONArray, ? extends Object> nested)
    {
        super(nested);
    }

    @Override
    public
    JSONArray workload(String res, Object state) throws Exception 
    {
        return new JSONArray(res);
    }
}
