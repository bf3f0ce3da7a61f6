/*
 * Wraps one JSON object of an API answer, where a "status" of "success" marks success and the
 * "error" or "data" fields carry the result.
 */
package com.obbevia.lib.api;

import android.util.Log;

import com.obbevia.lib.utils.Utils;

import org.json.JSONArray;
import org.json.JSONObject;

public class ApiResponse {	
	private JSONObject response = null;
	
	public ApiResponse(JSONObject resp) {
	    this.response = resp;
	}

	/**
	 * A missing status, a non-string status or a null object is logged and counts as a failure.
	 */
	public boolean isFailure() {
	    boolean isFailed = true;
	    
	    try {
	        isFailed = (!response.getString("status").equals("success"));
	    } catch (Exception e) {
	    	Log.e("ApiResponse", e.getMessage(), e);
	    }
	    
	    return isFailed;
    }
	
	/**
	 * Like the data getters below, it logs and returns null when the field is missing or of the
	 * wrong type, rather than throwing.
	 */
	public String getError() {
		Utils.debugAssert(isFailure());
		
		String error = null;
		
	    try {
	        error = response.getString("error");
	    } catch (Exception e) {
	    	Log.e("ApiResponse", e.getMessage(), e);
	    }

	    return error;
	}
	
	public JSONObject getObjData() {
		Utils.debugAssert(!isFailure());
		
        JSONObject data = null;
        
	    try {
	    	data = response.getJSONObject("data");
	    } catch (Exception e) {
	    	Log.e("ApiResponse", e.getMessage(), e);
	    }
	    
	    return data;
	}
	
	/**
	 * For answers whose data is an array, such as the batch answer; getObjData is for data that is
	 * an object.
	 */
	public JSONArray getArrayData() {
		Utils.debugAssert(!isFailure());
		
        JSONArray data = null;
        
	    try {
	    	data = response.getJSONArray("data");
	    } catch (Exception e) {
	    	Log.e("ApiResponse", e.getMessage(), e);
	    }
	    
	    return data;		
	}

}
