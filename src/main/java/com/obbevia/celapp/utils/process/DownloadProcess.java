/*
 * The stream returned by workload stays tied to conn, so close must wait until the nested step has
 * read it. Each workload call replaces conn, so close only ends the latest connection.
 */
package com.obbevia.celapp.utils.process;

import com.obbevia.lib.service.download.Downloader;

import java.io.InputStream;
import java.net.HttpURLConnection;

/**
 * Opens an HTTP GET of the URL and passes the body stream on. The connection is kept so close()
 * can release it once the stream has been read.
 */
public class DownloadProcess extends NestedProcessResult<String, InputStream>
{
	private HttpURLConnection conn = null;

	public DownloadProcess(NestedProcessResult<InputStream, ? extends Object> nested)
	{
		super(nested);
	}

	@Override
	protected InputStream workload(String url, Object state) throws Exception
	{
		conn = Downloader.createHttpConnection(url, "GET");
		conn.connect();
		return conn.getInputStream();
	}

	public void close()
	{
		if (conn != null)
			conn.disconnect();
	}
}
