/*
 * The replacement server: it stands in for the app's CMS, Facebook's Graph API and Twitter's REST
 * and OAuth API, and serves the media files their data names, so the app's URLs stay as written.
 *
 * start() opens a loopback port and makes it this JVM's HTTP and HTTPS proxy (http(s).proxyHost/
 * Port, nothing excluded by http.nonProxyHosts). A plain request arrives with an absolute URL; an
 * HTTPS one arrives as CONNECT host:443, is answered "200 Connection established" and then TLS
 * with the key in the keystore named by javax.net.ssl.trustStore (the build's proxy.jks, password
 * changeit, a certificate for every host served here). Requests are then routed by host and path:
 *   graph.facebook.com                         Graph
 *   api.twitter.com                            Twitter
 *   /cms_web/CelAppCMS/src/mvc/entry.php       Cms (any host)
 *   /api/entry.php                             Requests, the lib/api "requests" protocol
 *   /feed.xml                                  RSS 2.0 feed of the CMS news
 *   /news/<id>.html                            the page of a news item (the news links)
 *   /media/<file>, or any path on media.example  a file from stubs/server/media
 * Data files are read from stubs/server/data under the working directory (the project root), or
 * under the folder named by the system property server.dir.
 */
package server;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

public class Server {
	public static final String CMS_PATH = "/cms_web/CelAppCMS/src/mvc/entry.php";
	public static final String API_PATH = "/api/entry.php";
	public static final String CMS_DATE = "yyyy-MM-dd HH:mm:ss";

	public static class Request {
		public String method;
		public String host;
		public String path;
		public Map<String, String> headers = new LinkedHashMap<String, String>();
		/**
		 * Query and form fields together; a form field wins over a query field of the same name.
		 */
		public Map<String, String> params = new LinkedHashMap<String, String>();
	}

	public static class Response {
		public int status;
		public String type;
		public byte[] body;
		public Map<String, String> headers = new LinkedHashMap<String, String>();

		public Response(int status, String type, byte[] body) {
			this.status = status;
			this.type = type;
			this.body = body;
		}
	}

	public final File dir;
	public final Cms cms;
	public final Graph graph;
	public final Twitter twitter;
	public final Requests requests;
	/**
	 * Every request served, oldest first: what the app sent.
	 */
	public final List<Request> log = new java.util.concurrent.CopyOnWriteArrayList<Request>();
	private ServerSocket socket = null;
	private SSLSocketFactory tls = null;

	private Server(File dir) throws IOException {
		this.dir = dir;
		graph = new Graph(this, data("graph.json"));
		twitter = new Twitter(data("twitter.json"));
		cms = new Cms(this, data("cms.json"));
		requests = new Requests(data("api.json"));
	}

	/**
	 * Starts a server with a fresh store on a free loopback port and makes it this JVM's HTTP and
	 * HTTPS proxy.
	 */
	public static Server start() throws IOException {
		Server s = new Server(new File(System.getProperty("server.dir", "stubs/server")));
		s.socket = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
		String port = "" + s.socket.getLocalPort();
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", port);
		System.setProperty("https.proxyHost", "127.0.0.1");
		System.setProperty("https.proxyPort", port);
		// Empty, so not even localhost bypasses the proxy.
		System.setProperty("http.nonProxyHosts", "");
		Thread t = new Thread(s::acceptLoop, "replacement-server");
		t.setDaemon(true);
		t.start();
		return s;
	}

	public int getPort() {
		return socket.getLocalPort();
	}

	public void stop() throws IOException {
		socket.close();
	}

	/**
	 * The critical-update knob: the CMS's min_version_code.
	 */
	public void setMinVersionCode(int code) {
		cms.setMinVersionCode(code);
	}

	/**
	 * The verifier the Twitter sign-in page hands to the callback for this request token.
	 */
	public String verifierFor(String requestToken) {
		return twitter.verifierFor(requestToken);
	}

	private void acceptLoop() {
		while (!socket.isClosed()) {
			try {
				final Socket c = socket.accept();
				Thread t = new Thread(() -> connection(c), "replacement-server-conn");
				t.setDaemon(true);
				t.start();
			} catch (IOException e) {
				// closed by stop()
			}
		}
	}

	private void connection(Socket c) {
		try {
			InputStream raw = c.getInputStream();
			// Read unbuffered up to the end of the first request's head, so that no byte of a TLS
			// handshake after a CONNECT is taken from the socket.
			String first = line(raw);
			if (first == null) {
				return;
			}
			if (first.startsWith("CONNECT ")) {
				String target = first.split(" ")[1];
				while (!line(raw).isEmpty()) {
				}
				OutputStream out = c.getOutputStream();
				out.write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
				out.flush();
				String host = target.substring(0, target.lastIndexOf(':'));
				SSLSocket s = (SSLSocket)tls().createSocket(c, host, c.getPort(), true);
				s.setUseClientMode(false);
				s.startHandshake();
				serve(new BufferedInputStream(s.getInputStream()), s.getOutputStream(), host, null);
			} else {
				serve(new BufferedInputStream(raw), c.getOutputStream(), null, first);
			}
		} catch (Exception e) {
			// the client went away
		} finally {
			try {
				c.close();
			} catch (IOException e) {
			}
		}
	}

	private synchronized SSLSocketFactory tls() throws Exception {
		if (tls == null) {
			String path = System.getProperty("javax.net.ssl.trustStore");
			char[] pass = System.getProperty("javax.net.ssl.trustStorePassword", "changeit").toCharArray();
			if (path == null) {
				throw new IOException("javax.net.ssl.trustStore names no keystore for HTTPS");
			}
			KeyStore ks = KeyStore.getInstance(new File(path), pass);
			KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
			kmf.init(ks, pass);
			SSLContext ctx = SSLContext.getInstance("TLS");
			ctx.init(kmf.getKeyManagers(), null, null);
			tls = ctx.getSocketFactory();
		}
		return tls;
	}

	/**
	 * Serves requests on one connection until the client closes it. host is the CONNECT target
	 * (null for plain HTTP); first is a request line already read.
	 */
	private void serve(InputStream in, OutputStream out, String host, String first) throws IOException {
		while (true) {
			String start = first != null ? first : line(in);
			first = null;
			if (start == null || start.isEmpty()) {
				return;
			}
			String[] parts = start.split(" ");
			Request r = new Request();
			r.method = parts[0];
			String target = parts[1];
			for (String h; !(h = line(in)).isEmpty();) {
				int colon = h.indexOf(':');
				// A header sent more than once keeps only its last value, while HTTP lets repeated
				// fields combine.
				r.headers.put(h.substring(0, colon).trim().toLowerCase(Locale.ROOT), h.substring(colon + 1).trim());
			}
			// Only a Content-Length body is read. A chunked request body is not decoded, unlike an
			// HTTP/1.1 server, and its bytes are left to be read as the next request line.
			int len = Integer.parseInt(r.headers.getOrDefault("content-length", "0"));
			byte[] body = in.readNBytes(len);
			if (target.startsWith("http://") || target.startsWith("https://")) {
				int slash = target.indexOf('/', target.indexOf("//") + 2);
				r.host = target.substring(target.indexOf("//") + 2, slash < 0 ? target.length() : slash);
				target = slash < 0 ? "/" : target.substring(slash);
			} else {
				r.host = host != null ? host : r.headers.getOrDefault("host", "localhost");
			}
			r.host = r.host.replaceFirst(":\\d+$", "").toLowerCase(Locale.ROOT);
			int q = target.indexOf('?');
			r.path = q < 0 ? target : target.substring(0, q);
			if (q >= 0) {
				form(target.substring(q + 1), r.params);
			}
			String ct = r.headers.getOrDefault("content-type", "application/x-www-form-urlencoded");
			if (len > 0 && ct.startsWith("application/x-www-form-urlencoded")) {
				form(new String(body, StandardCharsets.UTF_8), r.params);
			}
			Response resp;
			try {
				synchronized (this) {
					log.add(r);
					resp = route(r);
				}
			} catch (Exception e) {
				e.printStackTrace();
				resp = text(500, "text/plain", "server error: " + e);
			}
			StringBuilder head = new StringBuilder("HTTP/1.1 " + resp.status + " " + reason(resp.status) + "\r\n");
			head.append("Content-Type: ").append(resp.type).append("\r\n");
			head.append("Content-Length: ").append(resp.body.length).append("\r\n");
			for (Map.Entry<String, String> e : resp.headers.entrySet()) {
				head.append(e.getKey()).append(": ").append(e.getValue()).append("\r\n");
			}
			// The HTTP version is never checked: a connection stays open unless the client sends
			// Connection: close. This also holds for HTTP/1.0 clients, whose default is to close.
			boolean close = "close".equalsIgnoreCase(r.headers.get("connection"));
			head.append(close ? "Connection: close\r\n\r\n" : "Connection: keep-alive\r\n\r\n");
			out.write(head.toString().getBytes(StandardCharsets.ISO_8859_1));
			if (!r.method.equals("HEAD")) {
				out.write(resp.body);
			}
			out.flush();
			if (close) {
				return;
			}
		}
	}

	private Response route(Request r) throws Exception {
		if (r.host.equals("graph.facebook.com")) {
			return graph.handle(r);
		}
		if (r.host.equals("api.twitter.com")) {
			return twitter.handle(r);
		}
		if (r.path.equals(CMS_PATH)) {
			return cms.handle(r);
		}
		if (r.path.equals(API_PATH)) {
			return requests.handle(r);
		}
		if (r.path.equals("/feed.xml")) {
			return text(200, "application/rss+xml; charset=utf-8", cms.rss());
		}
		if (r.path.matches("/news/\\d+\\.html")) {
			String html = cms.article(Integer.parseInt(r.path.replaceAll("\\D", "")));
			return html == null ? text(404, "text/plain", "no such article") : text(200, "text/html; charset=utf-8", html);
		}
		if (r.path.startsWith("/media/")) {
			return media(r.path.substring(7), r.headers.get("range"));
		}
		if (r.host.equals("media.example")) {
			return media(r.path.substring(1), r.headers.get("range"));
		}
		return text(404, "text/plain", "not found: " + r.host + r.path);
	}

	/**
	 * A media file; a "Range: bytes=n-" request gets the rest of the file from n.
	 */
	public Response media(String name, String range) throws IOException {
		File f = new File(new File(dir, "media"), name);
		if (name.contains("/") || name.contains("..") || !f.isFile()) {
			return text(404, "text/plain", "no such media: " + name);
		}
		byte[] all = Files.readAllBytes(f.toPath());
		String type = name.endsWith(".png") ? "image/png" : name.endsWith(".wav") ? "audio/wav"
			: name.endsWith(".mp3") ? "audio/mpeg" : "application/octet-stream";
		Response resp;
		// Only the start of a byte range is used. For example, bytes=0-99 still gets everything
		// from 0 to the end. A suffix range such as bytes=-500 gets the whole file with 200. A
		// start past the end also gets 200 and the whole file, where HTTP answers 416.
		Matcher m = range == null ? null : Pattern.compile("(?i)bytes=(\\d+)-").matcher(range);
		if (m != null && m.find() && Integer.parseInt(m.group(1)) < all.length) {
			int from = Integer.parseInt(m.group(1));
			resp = new Response(206, type, java.util.Arrays.copyOfRange(all, from, all.length));
			resp.headers.put("Content-Range", "bytes " + from + "-" + (all.length - 1) + "/" + all.length);
		} else {
			resp = new Response(200, type, all);
		}
		resp.headers.put("Accept-Ranges", "bytes");
		return resp;
	}

	// ---- helpers shared by the handlers ----

	public static Response text(int status, String type, String body) {
		return new Response(status, type, body.getBytes(StandardCharsets.UTF_8));
	}

	public static Response json(int status, Object value) {
		return text(status, "application/json; charset=utf-8", Json.write(value));
	}

	private static String reason(int status) {
		switch (status) {
		case 200: return "OK";
		case 206: return "Partial Content";
		case 400: return "Bad Request";
		case 401: return "Unauthorized";
		case 404: return "Not Found";
		default: return "Error";
		}
	}

	/**
	 * One header or request line, without its CRLF; null at the end of the stream.
	 */
	private static String line(InputStream in) throws IOException {
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		for (int c; (c = in.read()) != '\n';) {
			if (c < 0) {
				return b.size() == 0 ? null : b.toString(StandardCharsets.ISO_8859_1);
			}
			if (c != '\r') {
				b.write(c);
			}
		}
		return b.toString(StandardCharsets.ISO_8859_1);
	}

	public static void form(String s, Map<String, String> into) {
		for (String pair : s.split("&")) {
			if (pair.isEmpty()) {
				continue;
			}
			int eq = pair.indexOf('=');
			String k = eq < 0 ? pair : pair.substring(0, eq);
			String v = eq < 0 ? "" : pair.substring(eq + 1);
			into.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
		}
	}

	/**
	 * The CMS and lib/api signature: HMAC-SHA1, as lower-case hex, over "&k=v" for every field
	 * but hash, sorted by key, with raw values. The URL keys of the app's request builders are
	 * never signed, so they are left out too.
	 */
	public static boolean signed(Map<String, String> params, String key) {
		StringBuilder data = new StringBuilder();
		for (String k : new TreeSet<String>(params.keySet())) {
			if (!k.equals("hash") && !k.equals("GetUrlBuilderProcess_url") && !k.equals("PostProcess_url")) {
				data.append('&').append(k).append('=').append(params.get(k));
			}
		}
		return hmac(data.toString(), key).equals(params.get("hash"));
	}

	public static String hmac(String data, String key) {
		try {
			Mac mac = Mac.getInstance("HmacSHA1");
			mac.init(new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "HmacSHA1"));
			StringBuilder hex = new StringBuilder();
			for (byte b : mac.doFinal(data.getBytes(StandardCharsets.UTF_8))) {
				hex.append(String.format("%02x", b));
			}
			return hex.toString();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	private static final SecureRandom random = new SecureRandom();

	public static String token() {
		return new java.math.BigInteger(120, random).toString(16);
	}

	public static String cmsDate(Date d) {
		return new SimpleDateFormat(CMS_DATE).format(d);
	}

	public static Date parseCmsDate(String s) {
		try {
			return new SimpleDateFormat(CMS_DATE).parse(s);
		} catch (Exception e) {
			throw new IllegalArgumentException("bad date: " + s);
		}
	}

	private static final Pattern RELATIVE = Pattern.compile("now(?:([+-]\\d+)([dhm]))?");

	/**
	 * Reads a data file. A string written "now", "now-3d", "now+2h" or "now-15m" becomes that
	 * moment as a CMS date, so dated data stays current.
	 */
	private Map<String, Object> data(String name) throws IOException {
		String text = new String(Files.readAllBytes(new File(new File(dir, "data"), name).toPath()), StandardCharsets.UTF_8);
		Map<String, Object> m = Json.parseObject(text);
		resolve(m, System.currentTimeMillis());
		return m;
	}

	@SuppressWarnings("unchecked")
	private static Object resolve(Object v, long now) {
		if (v instanceof Map) {
			for (Map.Entry<String, Object> e : ((Map<String, Object>)v).entrySet()) {
				e.setValue(resolve(e.getValue(), now));
			}
		} else if (v instanceof List) {
			List<Object> l = (List<Object>)v;
			for (int i = 0; i < l.size(); i++) {
				l.set(i, resolve(l.get(i), now));
			}
		} else if (v instanceof String) {
			Matcher m = RELATIVE.matcher((String)v);
			if (m.matches()) {
				long off = 0;
				if (m.group(1) != null) {
					long unit = m.group(2).equals("d") ? 86400000L : m.group(2).equals("h") ? 3600000L : 60000L;
					off = Long.parseLong(m.group(1)) * unit;
				}
				return cmsDate(new Date(now + off));
			}
		}
		return v;
	}

	/**
	 * A JSON number or numeric string as an int.
	 */
	public static int num(Object o) {
		return o instanceof Number ? ((Number)o).intValue() : Integer.parseInt(o.toString().trim());
	}
}
