/*
 * Tests the product endpoints through WebApp's request helpers: direct download (single file, TAR
 * of several, postcard PNG, region cut with and without unit factors), product URL lists,
 * asynchronous basket requests, and the URL dump. The server starts once per class. Asynchronous
 * requests are checked against the basket requests recorded by StandIn.dataDistribution(). The URL
 * list and dump tests also open the returned or listed URLs for real.
 */
package esac.archive.pla.sl.test;

import static esac.archive.pla.sl.test.WebApp.body;
import static esac.archive.pla.sl.test.WebApp.get;
import static esac.archive.pla.sl.test.WebApp.json;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import esac.archive.absi.modules.common.retrievalbean.RetrievalBean;
import esac.archive.absi.modules.common.retrievalbean.RetrievalElement;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.http.Cookie;

import org.json.JSONArray;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.mock.web.MockHttpServletResponse;

import standin.StandIn;

/** Product download, product URL lists, asynchronous retrieval and URL dump. */
public class DataJobsTest {

	/** A 2-degree region on a bright source, cutting the temperature column (index 0) of the 100 GHz map. */
	static final String SETTINGS = "{\"ROI_LON\":184.56,\"ROI_LAT\":-5.78,\"ROI_WIDTH\":2,\"MAPS\":[{\"MAP_OID\":104,\"COLUMNS\":{\"1\":[0]}}]}";

	/**
	 * Runs before any test so every request helper has a running web application.
	 */
	@BeforeClass
	public static void start() {
		WebApp.start();
	}

	/** @return the names of the entries of a TAR archive */
	static List<String> tarEntries(final byte[] tar) {
		// Walks the TAR header blocks without unpacking any data.
		final List<String> names = new ArrayList<String>();
		// Stops at the first header that starts with a zero byte, which marks the end-of-archive
		// block, or when fewer than 512 bytes remain.
		for (int at = 0; at + 512 <= tar.length && tar[at] != 0; ) {
			// The name field is the first 100 bytes of the header, padded with NULs, which are
			// stripped here.
			names.add(new String(tar, at, 100, StandardCharsets.US_ASCII).replace("\0", ""));
			// Size field at offset 124, read as octal digits.
			final long size = Long.parseLong(new String(tar, at + 124, 11, StandardCharsets.US_ASCII).trim(), 8);
			// Skips the header plus the data padded to whole 512-byte blocks. For example, size
			// 1000 gives (1000+511)/512*512 = 1024, so the next header is 1536 bytes on.
			at += 512 + (size + 511) / 512 * 512;
		}
		return names;
	}

	static boolean isPng(final byte[] bytes) {
		// Checks only the "PNG" letters at bytes 1 to 3 of the PNG signature, and requires more
		// than eight bytes.
		return bytes.length > 8 && bytes[1] == 'P' && bytes[2] == 'N' && bytes[3] == 'G';
	}

	@Test
	public void productDownloadAnswersTheFileTheTarThePostcardOrTheCut() throws Exception {
		final String map = body(get("/product-action", "MAP.MAP_OID", "104"));
		assertTrue(map, map.startsWith("# MAP") && map.contains("MAP_ID=SKYMAP_100_R2.00_full"));
		// One fixed line count for the whole text map.
		assertEquals(3 + 768, map.split("\n").length);

		final MockHttpServletResponse two = get("/product-action", "MAP.MAP_OID", "104", "MAP.MAP_OID", "105");
		final List<String> entries = tarEntries(two.getContentAsByteArray());
		// Entry order in the archive is not asserted, so the names are sorted before comparing.
		entries.sort(null);
		assertEquals(List.of("SKYMAP_100_R2.00_full.txt", "SKYMAP_143_R2.00_full.txt"), entries);

		assertTrue(isPng(get("/product-action", "RetrievalType", "POSTCARD", "MAP.MAP_OID", "104").getContentAsByteArray()));

		// ROI_WIDTH 2 in SETTINGS gives the radius 1.0 shown in the header.
		final String cut = body(get("/product-action", "ProductType", "REP_MAP", "SETTINGS", SETTINGS));
		assertTrue(cut, cut.startsWith("# MAP SKYMAP_100_R2.00_full cut to the disc of radius 1.0 deg at l 184.56 b -5.78"));
		assertTrue(cut, cut.contains("# PIXEL I_STOKES\n"));

		// with map-making factors: 1 K_CMB is 238.8 MJy/sr at 100 GHz
		final String factored = body(get("/product-action", "ProductType", "REP_MAP", "SETTINGS", SETTINGS, "PLAAVI_FILTERS",
				"[{\"columns\":[\"0\"],\"plaavifilters\":{\"frequency\":100,\"unitIn\":\"K_CMB\",\"unitOut\":\"MJy/sr\"}}]"));
		// Pulls the scale factor written after "x" in the column header, for example
		// "I_STOKES(x238.8)".
		final Matcher factor = Pattern.compile("I_STOKES\\(x([0-9.]+)\\)").matcher(factored);
		assertTrue(factored.substring(0, 300), factor.find());
		assertEquals(238.8, Double.parseDouble(factor.group(1)), 0.1);

		// A request without ProductType is rejected with 400, and the body names the missing
		// parameter.
		final MockHttpServletResponse none = get("/product-action", "FOO", "1");
		assertEquals(400, none.getStatus());
		assertTrue(body(none), body(none).contains("ProductType"));
	}

	@Test
	public void productUrlListGivesOneLocationPerProduct() throws Exception {
		final JSONArray urls = new JSONArray(body(get("/urldata-action", "MAP.MAP_OID", "104", "MAP.MAP_OID", "105")));
		assertEquals(2, urls.length());
		final List<String> names = new ArrayList<String>();
		for (final Object url : urls) {
			names.add(url.toString().substring(url.toString().lastIndexOf('/') + 1));
			// Each listed URL is actually opened, so the list must hold reachable locations and
			// not just names.
			try (InputStream in = new URL(url.toString()).openStream()) {
				assertTrue(new String(in.readAllBytes(), StandardCharsets.UTF_8).startsWith("# MAP"));
			}
		}
		names.sort(null);
		assertEquals(List.of("SKYMAP_100_R2.00_full.txt", "SKYMAP_143_R2.00_full.txt"), names);
		assertEquals(1, new JSONArray(body(get("/urldata-action", "MAP.MAP_OID", "104"))).length());
	}

	@Test
	public void asynchronousRetrievalGivesTheBasketRequestOfTheLoggedInUser() throws Exception {
		// The request must carry a logged-in session, because the basket is stored under that
		// user.
		final Cookie cookie = WebApp.login("jdoe", "jdoe2015");
		final MockHttpServletResponse response = get("/async-data-action", new Cookie[] {cookie}, "MAP.MAP_OID", "104");
		assertEquals(200, response.getStatus());
		// The "msg" field of the reply is the key of the basket request recorded by the data
		// distribution.
		final String id = json(response).getString("msg");
		final RetrievalBean basket = StandIn.dataDistribution().getBasketRequests().get(id);
		assertEquals("jdoe", basket.getUser());
		final RetrievalElement element = basket.getRetrievalElementSet().iterator().next();
		assertEquals("104", element.getValue("MAP.MAP_OID"));
		assertEquals("MAP", element.getValue("ProductType").toString());

		// The same request without a session cookie is refused.
		assertEquals(400, get("/async-data-action", "MAP.MAP_OID", "104").getStatus());
	}

	@Test
	public void urlDumpAnswersTheContentOfTheUrl() throws Exception {
		final byte[] feed;
		try (InputStream in = DataJobsTest.class.getResourceAsStream("/standin/rss/NAV.xml")) {
			feed = in.readAllBytes();
		}
		// Dump output must be byte-for-byte the classpath copy of the same feed.
		assertArrayEquals(feed, get("/dump-url-action", "URL", WebApp.STANDIN + "/rss/NAV.xml").getContentAsByteArray());
		assertEquals(400, get("/dump-url-action").getStatus());
		// A URL on a host outside WebApp.STANDIN is refused with 403.
		assertEquals(403, get("/dump-url-action", "URL", "http://example.org/news.xml").getStatus());
	}
}
