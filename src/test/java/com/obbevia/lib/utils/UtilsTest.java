package com.obbevia.lib.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.obbevia.celapp.tvf.activity.AppTestBase;
import com.obbevia.celapp.utils.process.DownloadTextProcess;
import com.obbevia.celapp.utils.process.HttpPostProcess;

import org.junit.Test;

import java.io.FileNotFoundException;
import java.text.ParseException;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The rules the app rests on: CMS dates, the request signature, and the GET and POST under every
 * CMS call, against the replacement server.
 */
public class UtilsTest extends AppTestBase {
	@Test
	public void cmsDatesRoundTrip() throws Exception {
		Date d = Utils.parseCMSDate("2013-02-28 23:05:09");
		Calendar c = Calendar.getInstance();
		c.setTime(d);
		assertEquals(2013, c.get(Calendar.YEAR));
		assertEquals(Calendar.FEBRUARY, c.get(Calendar.MONTH));
		assertEquals(23, c.get(Calendar.HOUR_OF_DAY));
		assertEquals("2013-02-28 23:05:09", Utils.convertToCMSDateString(d));
		assertThrows(ParseException.class, () -> Utils.parseCMSDate("28/02/2013"));
	}

	@Test
	public void theSignatureIsHmacSha1InHex() {
		// RFC 2202, test cases 1 and 2.
		assertEquals("b617318655057264e28bc0b6fb378c8ef146be00", Utils.hash_hmac("HmacSHA1", "Hi There", "\u000b".repeat(20)));
		assertEquals("effcdf6ae5eb2fa2d27416d5f184df9c259a7c79", Utils.hash_hmac("HmacSHA1", "what do ya want for nothing?", "Jefe"));
	}

	@Test
	public void getReadsAPageAndA404Throws() throws Exception {
		String page = (String) new DownloadTextProcess(null).process("https://cms-host.example/news/1.html", null);
		assertTrue(page, page.contains("<h1>" + server.cms.rows("news").get(0).get("title") + "</h1>"));
		assertThrows(FileNotFoundException.class, () -> new DownloadTextProcess(null).process("https://cms-host.example/news/999.html", null));
	}

	@Test
	public void postSendsAnEncodedForm() throws Exception {
		Map<String, String> args = new LinkedHashMap<String, String>();
		args.put("PostProcess_url", "https://cms-host.example/cms_web/CelAppCMS/src/mvc/entry.php");
		args.put("mode", "reg_device");
		args.put("cid", "1");
		args.put("device_id", "utils test & co");
		args.put("code", "a=b+c");
		List<Map<String, Object>> devices = server.cms.rows("devices");
		try {
			assertEquals("{\"data\":\"ok\"}", new HttpPostProcess(null).process(args, null));
			assertEquals("a=b+c", devices.stream().filter(d -> "utils test & co".equals(d.get("device_id"))).findFirst().get().get("code"));
		} finally {
			devices.removeIf(d -> "utils test & co".equals(d.get("device_id")));
		}
	}
}
