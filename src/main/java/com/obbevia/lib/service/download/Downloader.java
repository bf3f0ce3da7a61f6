/*
 * Fetches HTTP resources either as one string or into a local file, retrying on I/O failures.
 * Every request goes through createHttpConnection, which sets the timeouts and the method.
 * downloadTextFile and saveFile each loop up to a given attempt count, retry only on IOException,
 * and rethrow the last error. The convenience methods fill in GET or POST and the default attempt
 * counts.
 */
package com.obbevia.lib.service.download;

import android.util.Log;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;

public class Downloader {
	
	/**
	 * These are attempt counts, not extra retries: a value of 3 means at most three requests in
	 * total.
	 */
	public static final int defaultTextRetry = 3;
	public static final int defaultFileRetry = 3;
	/**
	 * Chunk size in bytes used when copying binary responses to disk.
	 */
	private static final int MAX_BUF = 1000;
	
	/**
	 * Builds the connection but does not open it: it allows 10 seconds to connect and 30 to read,
	 * then sets the method string as given.
	 */
	public static HttpURLConnection createHttpConnection(String url, String reqMethod) throws Exception {
		URL contentURL = new URL(url);
		
		HttpURLConnection conn = (HttpURLConnection) contentURL.openConnection();
		final int TEN_SECS_IN_MILLIS = 10 * 1000;
		final int THIRTY_SECS_IN_MILLIS = 30 * 1000;
		conn.setConnectTimeout(TEN_SECS_IN_MILLIS);
		conn.setReadTimeout(THIRTY_SECS_IN_MILLIS);
		conn.setRequestMethod(reqMethod);
		
		// Only POST enables output, which getOutputStream needs before a request body can be
		// written.
		if (reqMethod.equals("POST")) {
			conn.setDoOutput(true);
			conn.setDoInput(true);
		}
		
		return conn;
	}
	
	public static InputStream getInputStream(String url) throws Exception {
		HttpURLConnection conn = createHttpConnection(url, "GET");
		conn.connect();
		return conn.getInputStream();
	}
	
	public static String downloadText(String url, final int retries) throws Exception {
		return downloadTextFile(url, null, "GET", retries);
	}
	
	public static String downloadTextFile(String url, String postParams, String reqMethod, final int retries) throws Exception {
		// For GET the parameters are appended as a query string, sent exactly as passed with no
		// encoding here.
		if (postParams!=null && reqMethod.equals("GET")) {
			url += "?" + postParams;
		}
		
		boolean continueTry = true;
		for (int tryCount=1; tryCount<=retries && continueTry; tryCount++) {
			Log.d("DownloadFile","Retrying " + url + " -> " + tryCount);
			
			Exception exp;
			try {
				HttpURLConnection conn = createHttpConnection(url, reqMethod);
				
				// For POST the parameters become the UTF-8 request body, which is written and
				// closed before connect.
				if (postParams!=null && reqMethod.equals("POST")) {
					OutputStream os = conn.getOutputStream();
					BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
					writer.write(postParams);
					writer.close();
				}
				
				conn.connect();
				
				InputStream is = conn.getInputStream();
				BufferedReader stream = new BufferedReader(new InputStreamReader(is));
				StringBuilder builder = new StringBuilder();
				
				// readLine drops line terminators, so the lines are joined with no separator: a
				// body of "a\nb" returns "ab".
				while (true) {
					String data = stream.readLine();
					if (data == null) {
						break;
					}
					
					builder.append(data);
				}
				
				stream.close();
				return builder.toString();				
			} 
			catch (SocketTimeoutException e) {
				// retry
				continueTry = true;
				exp = e;
			}
			catch (IOException e) {
				// retry
				continueTry = true;
				// SocketTimeoutException is itself an IOException, so both branches retry; any
				// other exception stops the loop at once.
				exp = e;
			} catch (Exception e) {
				// dont retry
				continueTry = false;
				exp = e;
			}
			
			// Rethrows on the last attempt or after a non-retryable error: with retries 3 and
			// three timeouts, the third timeout is thrown.
			if (tryCount == retries || !continueTry) {
				throw exp;
			}
		}
		
		// Reached only when retries is zero or less, because then the loop body never runs.
		throw new Exception("Should not reach here");
	}
	
	public static String downloadText(String url) throws Exception {
		return downloadText(url, defaultTextRetry);
	}
	
	public static String downloadTextWithPost(String url, String postParams) throws Exception {
		return downloadTextFile(url, postParams, "POST", defaultTextRetry);
	}
	
	/**
	 * Each line is written with a line separator after it.
	 */
	private static void saveDataInTextFile(BufferedWriter out, BufferedReader stream) throws Exception {
		while (true) {
			String data = stream.readLine();
			if (data == null) break;
			out.write(data);
			out.newLine();
		}
	}
	
	/**
	 * Copies in 1000-byte chunks until read reports no more data; the stream is not closed here.
	 */
	private static void saveDataInBinFile(OutputStream out, InputStream is) throws Exception {
		byte[] bytes = new byte[MAX_BUF];
		while (true) {
			int count = is.read(bytes);
			if (count <= 0) break;
			out.write(bytes, 0, count);
		}
	}
	
	/**
	 * Follows the same retry rules as downloadTextFile, but logs a failed final attempt before
	 * rethrowing. Each attempt opens a new GET and overwrites targetFile from the start.
	 */
	public static void saveFile(String url, String targetFile, boolean binary, final int retries) throws Exception {
		boolean continueTry = true;
		for (int tryCount=1; tryCount<=retries && continueTry; tryCount++) {
			continueTry = true;
			Log.d("DownloadFile","Retrying(" + tryCount + ") " + url);
			
			Exception exp;
			try {
				InputStream is = getInputStream(url);
				
				// Binary mode copies bytes unchanged; text mode rewrites each line with the
				// platform line separator, so line endings may change.
				if (binary) {
					FileOutputStream out = new FileOutputStream(targetFile);
					saveDataInBinFile(out, is);
					out.close();
				} else {
					BufferedWriter out = new BufferedWriter(new FileWriter(targetFile));
					BufferedReader stream = new BufferedReader(new InputStreamReader(is));
					saveDataInTextFile(out, stream);
					out.close();
				}
				is.close();
				Log.d("DownloadFile","success " + targetFile);
				return;
			} catch (SocketTimeoutException e) {
				// retry
				exp = e;
			}
			catch (IOException e) {
				// retry
				exp = e;
			} catch (Exception e) {
				// dont retry
				continueTry = false;
				exp = e;
			}
			
			if (tryCount == retries || !continueTry) {
				Log.e("DownloadFile","Last retry failed " + targetFile);
				throw exp;
			}
		}
		
		throw new Exception("Should not reach here");
	}
	
	public static void saveBinaryFile(String url, String targetFile) throws Exception {
		saveFile(url, targetFile, true, defaultFileRetry);
	}
	
	public static void saveTextFile(String url, String targetFile) throws Exception {
		saveFile(url, targetFile, false, defaultFileRetry);
	}
}
