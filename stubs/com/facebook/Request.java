/*
 * Stand-in for the Facebook Android SDK 3.x class com.facebook.Request (with Callback and
 * GraphUserCallback): one Graph API call made with a Session's token. executeAsync sends it over
 * HttpURLConnection to https://graph.facebook.com<path> on a background thread (GET for /me, a POST
 * form for everything else), reads the JSON answer into a GraphObject or a FacebookRequestError, and
 * hands the Response to the callback on the main thread.
 */
package com.facebook;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.facebook.model.GraphObject;
import com.facebook.model.GraphUser;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Iterator;

import org.json.JSONObject;
import org.json.JSONTokener;

public class Request {
	public interface Callback {
		void onCompleted(Response response);
	}

	public interface GraphUserCallback {
		void onCompleted(GraphUser user, Response response);
	}

	private static final String GRAPH_URL = "https://graph.facebook.com";

	private final Session session;
	private final String graphPath;
	/**
	 * The POST form's fields; null for a GET.
	 */
	private final GraphObject graphObject;
	private final Callback callback;

	private Request(Session session, String graphPath, GraphObject graphObject, Callback callback) {
		this.session = session;
		this.graphPath = graphPath;
		this.graphObject = graphObject;
		this.callback = callback;
	}

	/**
	 * GET /me; the user is null when the response has an error.
	 */
	public static Request newMeRequest(Session session, final GraphUserCallback callback) {
		return new Request(session, "/me", null, new Callback() {
			public void onCompleted(Response response) {
				GraphObject o = response.getGraphObject();
				callback.onCompleted(o == null ? null : new GraphUser(o.getInnerJSONObject()), response);
			}
		});
	}

	public static Request newPostRequest(Session session, String graphPath, GraphObject graphObject, Callback callback) {
		return new Request(session, graphPath, graphObject, callback);
	}

	/**
	 * POST /me/feed with the message.
	 */
	public static Request newStatusUpdateRequest(Session session, String message, Callback callback) {
		GraphObject o = GraphObject.Factory.create();
		o.setProperty("message", message);
		return newPostRequest(session, "/me/feed", o, callback);
	}

	/**
	 * Returns nothing and runs the call on a new thread. The SDK's executeAsync runs it through an
	 * AsyncTask and returns that task.
	 */
	public void executeAsync() {
		final Handler mainHandler = new Handler(Looper.getMainLooper());
		new Thread(new Runnable() {
			public void run() {
				final Response response = execute();
				if (callback != null) {
					mainHandler.post(new Runnable() {
						public void run() {
							callback.onCompleted(response);
						}
					});
				}
			}
		}).start();
	}

	private Response execute() {
		try {
			String token = URLEncoder.encode(session.getAccessToken(), StandardCharsets.UTF_8);
			HttpURLConnection conn;
			if (graphObject == null) {
				conn = (HttpURLConnection)new URL(GRAPH_URL + graphPath + "?access_token=" + token).openConnection();
				log("GET " + conn.getURL());
			} else {
				StringBuilder form = new StringBuilder("access_token=" + token);
				JSONObject fields = graphObject.getInnerJSONObject();
				for (Iterator<String> keys = fields.keys(); keys.hasNext();) {
					String k = keys.next();
					form.append('&').append(URLEncoder.encode(k, StandardCharsets.UTF_8)).append('=')
						.append(URLEncoder.encode(String.valueOf(fields.get(k)), StandardCharsets.UTF_8));
				}
				conn = (HttpURLConnection)new URL(GRAPH_URL + graphPath).openConnection();
				conn.setRequestMethod("POST");
				conn.setDoOutput(true);
				conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
				log("POST " + conn.getURL() + " " + form);
				OutputStream out = conn.getOutputStream();
				out.write(form.toString().getBytes(StandardCharsets.UTF_8));
				out.close();
			}
			// Graph answers an error with a 4xx status and the error object as body.
			int code = conn.getResponseCode();
			InputStream in = code >= 400 ? conn.getErrorStream() : conn.getInputStream();
			StringBuilder answer = new StringBuilder();
			Reader reader = new InputStreamReader(in, StandardCharsets.UTF_8);
			char[] buf = new char[4096];
			for (int n; (n = reader.read(buf)) != -1;) {
				answer.append(buf, 0, n);
			}
			reader.close();
			conn.disconnect();
			log(code + " " + answer);
			Object value = new JSONTokener(answer.toString()).nextValue();
			if (!(value instanceof JSONObject)) {
				return new Response(null, null);
			}
			JSONObject json = (JSONObject)value;
			if (json.has("error")) {
				return new Response(null, new FacebookRequestError(json.getJSONObject("error").optString("message")));
			}
			return new Response(new GraphObject(json), null);
		} catch (Exception e) {
			log(e.toString());
			return new Response(null, new FacebookRequestError(e.toString()));
		}
	}

	private static void log(String msg) {
		if (Settings.isLoggingBehaviorEnabled(LoggingBehavior.REQUESTS)) {
			Log.d("Request", msg);
		}
	}
}
