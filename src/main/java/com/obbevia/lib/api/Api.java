/*
 * Batches ApiRequest objects into one signed HTTP call and routes each part of the JSON answer
 * back to its request's listener. Callers add requests, then call get or post, which run on the
 * calling thread, or getAsync or postAsync, which run in an AsyncTask. request serializes all
 * requests as a JSON array under "requests", adds the access token, a timestamp and an HMAC-SHA1
 * signature, then downloads and parses the answer. The answer's "data" array is matched to the
 * requests by index.
 */
package com.obbevia.lib.api;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.util.Log;

import com.obbevia.lib.service.download.Downloader;
import com.obbevia.lib.utils.Utils;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class Api {
	public abstract String 	getPrivateKey();
	public abstract String 	getApiUrl();
	private List<ApiRequest> requests = new ArrayList<ApiRequest>();	
	/**
	 * Set only in async mode by request, and read later by the task callbacks to tell a network
	 * failure apart; each request resets it first.
	 */
	private Exception nwError = null;

	public void addRequest(ApiRequest req) {
        requests.add(req);
	}

	public void get() {
		requestSync("GET");
	}
	
	public void post() {
		requestSync("POST");
	}

	public void getAsync(ProgressDialog wait) {
		requestAsync("GET", wait);
	}
	
	public void postAsync(ProgressDialog wait) {
		requestAsync("POST", wait);
	}
	
	/**
	 * The access token is added only when a session exists, as it does not before login.
	 */
	private void addCommonArgs(Map<String,String> args) {
		AuthSession session = AuthSession.getInst();
		
		if (session != null) {
		    User user = session.getUser();
		    Utils.debugAssert(user != null);
		    String token = session.getAccessToken();
		    args.put("access_token", token);
		}
		
	    Date now = new Date();
	    
	    long nowSec = now.getTime() / 1000;
	    String ts = "" + nowSec;
	    args.put("ts", ts);
	    
	    // Sign the arguments, sorted by key, with the private key
	    TreeSet<String> keys = new TreeSet<String>(args.keySet());
	    // Args {requests=R, ts=100} give "&requests=R&ts=100": sorted keys, a leading ampersand,
	    // raw values. The hash is taken before the hash key is added.
	    String data = "";
	    for (String k: keys) {
	    	String v = args.get(k);
	    	data += "&" + k + "=" + v;
	    }
	    
	    String hash = Utils.hash_hmac("HmacSHA1", data, getPrivateKey());
	    args.put("hash", hash);
	}
	
	/**
	 * Keys come out in HashMap order, unlike the sorted signing order, and each key and value is
	 * URL-encoded with the platform default charset.
	 */
	private String buildHttpArgs(Map<String,String> args) {
	    String strArgs = "";
	    
	    boolean first = true;
	    for (String k: args.keySet()) {
	    	String v = args.get(k);
	    	
	    	if (!first) {
	    		strArgs += "&";
	    	}
	    	
	    	first = false;
	    	
	        strArgs += URLEncoder.encode(k) + "=" + URLEncoder.encode(v);
	    }
		
		return strArgs;
	}
	
	private String buildGetUrl(Map<String,String> args) {	    
	    return getApiUrl() + "?" + buildHttpArgs(args);
	}
	
	/**
	 * Each request becomes a JSON object of its args plus a "method" key, which replaces any arg
	 * of that name; it returns null if building fails.
	 */
	private String createRequestsStr() {
		try {
			JSONArray reqs = new JSONArray();
			for (ApiRequest r: requests) {
				JSONObject obj = new JSONObject(r.getArgs());
				obj.put("method", r.getMethod());			
				reqs.put(obj);
			}
			
			return reqs.toString();
		} catch (Exception e) {
			Log.e("Api", e.getMessage(), e);
		}
		
		return null;
	}
	
	private void issueNetworkError(Exception e) {
	    for (ApiRequest req: requests) {
	        ApiResponseListener l = req.getResponseListener();
	        
	        if (l != null) {
	        	l.onSyncNetworkError(e);
	        }
	    }		
	}
	
	private void issueSyncError(ApiResponse resp) {
	    for (ApiRequest req: requests) {
	        ApiResponseListener l = req.getResponseListener();
	        
	        if (l != null) {
	        	l.onSyncError(resp);
	        }
	    }		
	}
	
	/**
	 * In sync mode listeners hear of a failure at once; in async mode it is kept in nwError so
	 * onPostExecute can report it on the UI thread. It returns null on any failure.
	 */
	private ApiResponse request(String httpMethod, boolean sync) {
		nwError = null;
		
		Map<String,String> args = new HashMap<String,String>();
		String resp = null;
		
		String reqStr = createRequestsStr();
		args.put("requests", reqStr);
	    addCommonArgs(args);
		
		ApiResponse response = null;
		
		try {
		    if (httpMethod.equals("GET")) {
		        String url = buildGetUrl(args);
		        resp = Downloader.downloadText(url);
		    } else if (httpMethod.equals("POST")) {
		        String url = getApiUrl();
		        String argsStr = buildHttpArgs(args);		    	
		        resp = Downloader.downloadTextWithPost(url, argsStr);
		    }
		    
		    JSONObject obj = new JSONObject(resp);
		    response = new ApiResponse(obj);
		} catch (JSONException e) {
			Log.e("Api", e.getMessage(), e);
			// A body that is not JSON, such as an error page, reaches the listeners as a network
			// error.
			if (sync) {
			    issueNetworkError(e);
			} else {
				this.nwError = e;
			}
		} catch (Exception e) {
			Log.e("Api", e.getMessage(), e);
		    
			if (sync) {
			    issueNetworkError(e);
			} else {
				this.nwError = e;
			}
		}
		
		return response;
	}
	
	/**
	 * After a network error the response is null, so the call below throws and is logged;
	 * listeners were already told inside request.
	 */
	private void requestSync(String httpMethod) {
		ApiResponse response = request(httpMethod, true);

		try {
		    // A top-level failure gives every listener onSyncError with the whole answer;
		    // otherwise element i of data goes to requests[i].
		    if (response.isFailure()) {
		        issueSyncError(response);
		    } else {
		    	JSONArray resps = response.getArrayData(); 
		    	Utils.debugAssert(requests.size() == resps.length());
		    for (int i=0; i < resps.length(); i++) {
		    	JSONObject obj = resps.getJSONObject(i);
		    	ApiResponse r = new ApiResponse(obj);
		    	
		        ApiResponseListener l = requests.get(i).getResponseListener();
		        
		        if (l != null && r.isFailure()) {
		        	l.onSyncError(r);
		        } else if (l != null) {
		        	l.onSyncSuccess(r); 
		        }
		    }
		    }
		} catch (Exception e) {
        	Log.e("Api", e.getMessage(), e);
		}
	}

	/**
	 * On success each listener gets onAsyncSuccess from the background thread, then onSyncSuccess
	 * from the UI thread, both with the same data. A request the server refuses gets onSyncError
	 * alone.
	 */
	private void requestAsync(final String httpMethod, final ProgressDialog wait) {
		// Lets the task callbacks read nwError on this Api instance.
		final Api thisInst = this;
		AsyncTask<Void[], Void, ApiResponse> task = new AsyncTask<Void[], Void, ApiResponse>() {

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				
				if (wait != null) {
					wait.show();
				}
			}

			@Override
			protected ApiResponse doInBackground(Void[]... params) {
				try {
					ApiResponse resp = request(httpMethod, false);
					
				    if (thisInst.nwError == null) {
					    if (resp.isFailure()) {
					    	Log.e("Api", resp.getError());
					    } else {
					    	JSONArray resps = resp.getArrayData(); 
					    	Utils.debugAssert(requests.size() == resps.length());
					    	for (int i=0; i < resps.length(); i++) {
					    		JSONObject obj = resps.getJSONObject(i);
					    		ApiResponse r = new ApiResponse(obj);

					    		ApiResponseListener l = requests.get(i).getResponseListener();

					    		if (l != null && !r.isFailure()) {
					    			l.onAsyncSuccess(r);
					    		}
					    	}
					    }
					    
					    // Even a failed answer is returned, so onPostExecute can issue the sync
					    // error.
					    return resp;
				    } else {
				    	Utils.debugAssert(resp == null);
				    }
				} catch (Exception e) {
					Log.e("Api", e.getMessage(), e);
				}
				
				return null;
			}

			@Override
			protected void onPostExecute(ApiResponse response) {
				super.onPostExecute(response);
				
				try {
				    // The network error is checked first because the response is null in that
				    // case.
				    if (thisInst.nwError != null) {
				    	Utils.debugAssert(response == null);
				    	issueNetworkError(thisInst.nwError);
				    } else if (response.isFailure()) {
				    	issueSyncError(response);
				    } else {
				    	JSONArray resps = response.getArrayData(); 
				    	Utils.debugAssert(requests.size() == resps.length());
					    for (int i=0; i < resps.length(); i++) {
					    	JSONObject obj = resps.getJSONObject(i);
					    	ApiResponse r = new ApiResponse(obj);
					    	
					        ApiResponseListener l = requests.get(i).getResponseListener();
					        
					        if (l != null && r.isFailure()) {
					            l.onSyncError(r);
					        } else if (l != null) {
					            l.onSyncSuccess(r); 
					        }
					    }
				    }
				} catch (Exception e) {
		        	Log.e("Api", e.getMessage(), e);
				}
				
				// The dialog is hidden after the listeners run, even when one of them threw,
				// because that exception is caught above.
				if (wait != null) {
					wait.hide();
				}
			}
		};
		
		// The single null parameter array is not read by doInBackground.
		task.execute(new Void[][] {null});
	}
}
