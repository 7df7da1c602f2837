/*
 * Checks how /login-action, called through WebApp, answers bad SUBMIT options, unencrypted
 * passwords, a stale user cookie and an unreadable guest cookie. Each case asserts a status code
 * and a fragment of the body.
 */
package esac.archive.pla.sl.web.servlet;

import static esac.archive.pla.sl.test.WebApp.body;
import static esac.archive.pla.sl.test.WebApp.get;
import static esac.archive.pla.sl.test.WebApp.json;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import esac.archive.pla.sl.server.util.PlaSlUtils;
import esac.archive.pla.sl.test.WebApp;
import esac.archive.pla.sl.web.util.PlaUtils;

import javax.servlet.http.Cookie;

import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.mock.web.MockHttpServletResponse;

/** The answers of the login handler to wrong options, passwords, users and cookies. */
public class PlaCredentialsHandlerTest {

	@BeforeClass
	public static void start() {
		WebApp.start();
	}

	private static void assertAnswer(final int status, final String fragment, final MockHttpServletResponse response) {
		// The body is passed as the assertion message, so a wrong status shows the handler's own
		// explanation.
		assertEquals(body(response), status, response.getStatus());
		assertTrue(body(response), body(response).contains(fragment));
	}

	@Test
	public void wrongOptionsPasswordsUsersAndCookiesAreAnsweredWithTheirCodes() throws Exception {
		// With SUBMIT left out, the request is still handled as a LOGIN.
		assertEquals("scientist", json(get("/login-action", "USERNAME", "scientist", "PASSWORD", PlaSlUtils.encrypt("sky2015"))).get("USERNAME"));
		// For LOGIN, the SUBMIT value must match exactly: "login" is an unknown option and gets
		// 400.
		assertAnswer(400, "Unknown option for parameter SUBMIT", get("/login-action", "SUBMIT", "login", "USERNAME", "scientist",
				"PASSWORD", PlaSlUtils.encrypt("sky2015")));
		// A plain-text password cannot be decrypted, so the request gets 401 rather than 400.
		assertAnswer(401, "can't been decrypted", get("/login-action", "SUBMIT", "LOGIN", "USERNAME", "scientist", "PASSWORD", "sky2015"));

		// A user cookie made with a value the session does not know is refused with 401, and no
		// replacement cookie is set.
		final MockHttpServletResponse stale = get("/login-action", new Cookie[] {PlaUtils.createUserCookie("jdoe", "old")}, "SUBMIT", "CHECK");
		assertAnswer(401, "message", stale);
		assertEquals(0, stale.getCookies().length);
		// A guest-named cookie whose value cannot be read is not an error: CHECK, here in lower
		// case, answers as anonymous.
		final Cookie unreadable = new Cookie(PlaUtils.createGuestUserCookie().getName(), "bm90IGVuY3J5cHRlZA==");
		assertEquals("anonymous", json(get("/login-action", new Cookie[] {unreadable}, "SUBMIT", "check")).get("USERNAME"));
	}
}
