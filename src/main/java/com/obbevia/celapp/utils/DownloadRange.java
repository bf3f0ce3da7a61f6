/*
 * Streams an HTTP resource in chunks and can resume from a byte offset. init opens the connection
 * with retries and must succeed before read or close, since both use the stream it sets. read then
 * returns successive chunks until it returns null.
 */
package com.obbevia.celapp.utils;

import android.util.Log;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class DownloadRange {
	
	static final int MAX_BUF = 1024;
	
	private String url;
	private InputStream is = null;
	private int retry;
	private int bufSz = MAX_BUF;
	
	public DownloadRange(String url, int retry, int bufSz) {		
		this.url = url;		
		this.retry = retry;
		this.bufSz = bufSz;
	}
	
	private InputStream openConn(String url, int start) throws Exception
	{
		URL u = new URL(url);
		HttpURLConnection con = (HttpURLConnection)u.openConnection();
        
        con.setConnectTimeout(10000);
        con.setReadTimeout(30000);
        
        con.setRequestMethod("GET");
        // Only a positive start sends a Range header, asking for the bytes from that offset to the
        // end.
        if (start > 0)
        {
        	con.setRequestProperty("Range", "Bytes="+ start + "-");
        }
        con.connect();
        
        // When resuming, the Accept-Ranges header must equal bytes exactly. Any other value, or no
        // header, throws RangeUnsupException, which init treats as final.
        if (start > 0 && !"bytes".equals(con.getHeaderField("Accept-Ranges")))
        	throw new RangeUnsupException();
        
        return con.getInputStream();
	}
	
	public boolean init(int startByte)
	{		
		boolean ret = false;
		
		// Tries up to retry times and stops at the first success; a retry of zero or less returns
		// false without connecting. ret is set each pass and cleared on failure, so it reports the
		// last attempt.
		for (int i = 0; i < retry; i++)
		{
			ret = true;	
			
			Log.e("DownloadRange", "Retrying " + i);
			
			try {
				is = openConn(url, startByte);
				break;
			} catch (RangeUnsupException re) {
				Log.e("DownloadRange", re.getMessage());
				return false;
			} catch (Exception e) {
				Log.e("DownloadRange", e.getMessage(), e);
				ret = false;
			}
		}
		
		return ret;
	}
	
	public byte[] read() throws Exception
	{
		byte[] d = new byte[bufSz];
		// One read may fill only part of the buffer, and the chunk is trimmed to that size: 300
		// bytes read into a 1024-byte buffer give a 300-byte array. A result of 0, or -1 at end of
		// stream, yields null.
		int sz = is.read(d);
		
		if (sz > 0)
		{		
			if (sz < bufSz)
			{
				byte[] t = new byte[sz];
				for (int i = 0; i < sz; i++) t[i] = d[i];				
				d = t;				
			}	
		}
		else
		{
			d = null;			
		}
		
		return d;		
	}
	
	public void close() throws Exception
	{
		is.close();
	}
	
	public class RangeUnsupException extends Exception
	{
		@Override
		public String getMessage()
		{
			return "Range not supported by server";
		}
	}

}
