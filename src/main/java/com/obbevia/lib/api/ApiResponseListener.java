/*
 * Api calls onAsyncSuccess on a background thread in async mode, and the other three callbacks
 * once the call is done, on the UI thread in async mode.
 */
package com.obbevia.lib.api;

public interface ApiResponseListener {
	public void onSyncSuccess(ApiResponse response);
	public void onSyncError(ApiResponse response);
	public void onSyncNetworkError(Exception e);
	public void onAsyncSuccess(ApiResponse response);
}
