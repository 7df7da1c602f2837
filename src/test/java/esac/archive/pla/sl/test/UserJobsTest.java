/*
 * Drives the web app in-process through WebApp and checks login sessions, image icons, news
 * insertion, user-action logging and the RSS digest. It checks JSON bodies, status codes, cookies
 * and the records that StandIn's query manager keeps. All tests share one app and one back end, so
 * news and user-action records pile up across tests. For that reason the checks look only at the
 * newest news entry, or at the records added after a count taken before the call.
 */
package esac.archive.pla.sl.test;

import static esac.archive.pla.sl.test.WebApp.get;
import static esac.archive.pla.sl.test.WebApp.json;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import esac.archive.pla.common.model.transferobjects.NewsTO;
import esac.archive.pla.sl.server.util.PlaSlUtils;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.List;

import javax.imageio.ImageIO;
import javax.servlet.http.Cookie;
import javax.xml.parsers.DocumentBuilderFactory;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.mock.web.MockHttpServletResponse;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import standin.StandIn;

/** Log in/check/log out, image icons, news, user actions and the news digest. */
public class UserJobsTest {

	@BeforeClass
	public static void start() {
		// The WebApp static initializer parses web.xml, starts StandIn and initializes every
		// listener and servlet, so touching the class here readies all routes before any test
		// runs.
		WebApp.start();
	}

	@Test
	public void loginCheckAndLogout() throws Exception {
		// The password goes through PlaSlUtils.encrypt because the handler answers 401 to a
		// password it cannot decrypt.
		final MockHttpServletResponse login = get("/login-action", "SUBMIT", "LOGIN", "USERNAME", "scientist", "PASSWORD", PlaSlUtils.encrypt("sky2015"));
		final JSONObject user = json(login);
		assertEquals("scientist", user.get("USERNAME"));
		assertEquals("scientist@example.org", user.get("EMAIL"));
		// RELEASES is one string: entries are joined by '|', and each entry is a release name and
		// a date split by ';'.
		assertEquals("R3.00;2018-07-17|R2.00;2015-02-05|R1.00;2013-03-21", user.get("RELEASES"));
		assertEquals("true", user.get("PLAAVI_ACTIVE"));
		assertEquals("true", user.get("ADMIN_ACTIVE"));
		// The LOGIN answer sets exactly one cookie, and passing that cookie back is what makes
		// CHECK answer as the logged-in user.
		final Cookie[] cookie = login.getCookies();
		assertEquals(1, cookie.length);
		assertEquals("scientist", json(get("/login-action", cookie, "SUBMIT", "CHECK")).get("USERNAME"));

		// Without a cookie, CHECK answers anonymous, so the session lives only in the cookie and
		// not in server state tied to the caller.
		assertEquals("anonymous", json(get("/login-action", "SUBMIT", "CHECK")).get("USERNAME"));
		final MockHttpServletResponse logout = get("/login-action", cookie, "SUBMIT", "LOGOUT");
		assertEquals("anonymous", json(logout).get("USERNAME"));
		// The cookies from the LOGOUT answer replace the login cookie, and checking with them
		// gives anonymous again.
		assertEquals("anonymous", json(get("/login-action", logout.getCookies(), "SUBMIT", "CHECK")).get("USERNAME"));

		// A LOGIN with no PASSWORD is a malformed request (400), while a wrong encrypted password
		// is refused as unauthorized (401).
		assertEquals(400, get("/login-action", "SUBMIT", "LOGIN", "USERNAME", "scientist").getStatus());
		assertEquals(401, get("/login-action", "SUBMIT", "LOGIN", "USERNAME", "scientist", "PASSWORD", PlaSlUtils.encrypt("sky2016")).getStatus());
	}

	@Test
	public void imageUploadGivesAPngIcon50PixelsWide() throws Exception {
		final ByteArrayOutputStream png = new ByteArrayOutputStream();
		// A 200x80 source image is used, so the 50-pixel-wide icon shows the scale: 200 to 50 is a
		// factor of 1/4, and 80 * 1/4 gives the expected height of 20.
		ImageIO.write(new BufferedImage(200, 80, BufferedImage.TYPE_INT_RGB), "png", png);
		final JSONObject json = json(WebApp.upload("/image-upload-action", "logo.png", "image/png", png.toByteArray()));
		final byte[] icon = Base64.getDecoder().decode(json.getString("image"));
		assertTrue(DataJobsTest.isPng(icon));
		final BufferedImage image = ImageIO.read(new ByteArrayInputStream(icon));
		assertEquals(50, image.getWidth());
		assertEquals(20, image.getHeight());

		// A non-image upload still answers with a parseable JSON body, which carries an "error"
		// key instead of an "image".
		assertTrue(json(WebApp.upload("/image-upload-action", "paper.pdf", "application/pdf", "%PDF-1.4".getBytes())).has("error"));
	}

	@Test
	public void insertedNewsIsHeldByTheBackEnd() throws Exception {
		// The image travels Base64-encoded inside the JSON, and the back end must hold the decoded
		// bytes, which assertArrayEquals compares byte for byte.
		final byte[] image = {9, 8, 7};
		final String news = new JSONObject().put("title", "New maps").put("description", "Maps at nine frequencies").put("author", "team")
				.put("link", "http://localhost/news/1").put("image", Base64.getEncoder().encodeToString(image)).toString();
		assertEquals(200, WebApp.post("/insert-news-action", "application/json", news.getBytes(StandardCharsets.UTF_8)).getStatus());
		final List<NewsTO> held = StandIn.queryManager().getNews();
		// Other tests may have added news to the shared list, so the entry inserted here is taken
		// as the last one.
		final NewsTO last = held.get(held.size() - 1);
		assertEquals("New maps", last.getTitle());
		assertEquals("Maps at nine frequencies", last.getDescription());
		assertEquals("team", last.getAuthor());
		assertEquals("http://localhost/news/1", last.getLink());
		assertArrayEquals(image, last.getImage());

		// A body that is not JSON makes the servlet fail; WebApp.call turns the escaped exception
		// into 500 unless the response was already committed.
		assertEquals(500, WebApp.post("/insert-news-action", "application/json", "title: x".getBytes(StandardCharsets.UTF_8)).getStatus());
		// The news count is unchanged after the failed insert, so a rejected body appends nothing.
		assertEquals(held.size(), StandIn.queryManager().getNews().size());
	}

	@Test
	public void userActionIsRecordedForTheRequestsUser() throws Exception {
		final List<String> actions = StandIn.queryManager().getUserActions();
		// Only records added after this count are searched, so entries logged by earlier tests
		// cannot satisfy the check.
		final int before = actions.size();
		get("/log-user-action", new Cookie[] {WebApp.login("jdoe", "jdoe2015")});
		// Each record has the form user name, colon, action name, and the action is tied to the
		// user found in the request's cookie.
		assertTrue(actions.subList(before, actions.size()).contains("jdoe:OPEN_EX_SUP"));
	}

	@Test
	public void rssDigestGivesAtMostFourEntriesPerFeed() throws Exception {
		// The digest is one flat array, with the feeds in the order ESC, NAV, TopNews. The
		// expected entries are rebuilt from the same feed XML resources, and `at` runs across all
		// three feeds as the index into that array.
		final JSONArray entries = json(get("/rss-action")).getJSONArray("data");
		int at = 0;
		for (final String feed : new String[] {"ESC", "NAV", "TopNews"}) {
			final Document xml = DocumentBuilderFactory.newInstance().newDocumentBuilder()
					.parse(UserJobsTest.class.getResourceAsStream("/standin/rss/" + feed + ".xml"));
			// The website value every entry must carry is the text of the first title element in
			// the feed document.
			final String website = xml.getElementsByTagName("title").item(0).getTextContent();
			final NodeList items = xml.getElementsByTagName("item");
			// Each feed adds min(4, items) entries: feeds of 6, 2 and 4 items would give 4 + 2 + 4
			// = 10 entries.
			for (int i = 0; i < Math.min(4, items.getLength()); i++, at++) {
				final Element item = (Element) items.item(i);
				final JSONObject entry = entries.getJSONObject(at);
				assertEquals(item.getElementsByTagName("title").item(0).getTextContent(), entry.get("title"));
				assertEquals(item.getElementsByTagName("link").item(0).getTextContent(), entry.get("link"));
				assertEquals(website, entry.get("website"));
			}
		}
		// The final length check proves that no entries beyond the capped ones appear after the
		// last feed.
		assertEquals(at, entries.length());
	}
}
