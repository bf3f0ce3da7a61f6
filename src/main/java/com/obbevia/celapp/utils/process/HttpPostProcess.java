/*
 * Builds a form body from the argument map and sends it to the URL held in that same map, then
 * returns the server's reply as text.
 */
package com.obbevia.celapp.utils.process;

import com.obbevia.lib.service.download.Downloader;

import java.net.URLEncoder;
import java.util.Map;

/**
 * POSTs to the "PostProcess_url" entry. Every other entry becomes a UTF-8 encoded key=value pair
 * of the form body, in the map's iteration order. One attempt; the reply text goes to the nested
 * process.
 */
public class HttpPostProcess extends NestedProcessResult<Map<String, String>, String>
{
	public HttpPostProcess(NestedProcessResult<String, ? extends Object> nested)
	{
		super(nested);
	}

	@Override
	protected String workload(Map<String, String> args, Object state) throws Exception
	{
		StringBuilder body = new StringBuilder();
		for (Map.Entry<String, String> e : args.entrySet())
		{
			if (e.getKey().equals("PostProcess_url"))
				continue;
			if (body.length() > 0)
				body.append('&');
			// URLEncoder writes a space as '+'. A map iterating as PostProcess_url, q = "a b", n =
			// "1" gives the body q=a+b&n=1. A null key or value throws NullPointerException.
			body.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
					.append(URLEncoder.encode(e.getValue(), "UTF-8"));
		}
		return Downloader.downloadTextFile(args.get("PostProcess_url"), body.toString(), "POST", 1);
	}
}
