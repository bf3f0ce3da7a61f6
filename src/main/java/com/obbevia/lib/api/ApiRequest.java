/*
 * Holds one named API call with its string arguments and an optional listener; Api turns the args
 * into a JSON object tagged with the method and later hands the matching part of the answer to the
 * listener.
 */
package com.obbevia.lib.api;

import java.util.HashMap;
import java.util.Map;

public class ApiRequest {
	private String method = null;
	private Map<String,String> args = new HashMap<String,String>();
	private ApiResponseListener listener = null;
	
	public ApiRequest(String method) {
	    this.method = method;	
	}
	
	public void setResponseListener(ApiResponseListener l) {
		this.listener = l;
	}

	public ApiResponseListener getResponseListener() {
		return this.listener;
	}
	
	public void addArg(String k, String v) {
		args.put(k, v);
	}
	
	/**
	 * Returns the live map, so later addArg calls still change what is sent.
	 */
	public Map<String,String> getArgs() {
		return this.args;
	}
	
	public String getMethod() {
		return this.method;
	}
}
