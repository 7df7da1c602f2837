/* Stand-in for the archive framework: copies a URL's content to a response. */
package esac.archive.absi.modules.cl.aio.util;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

import javax.servlet.http.HttpServletResponse;

/**
 * Web helpers.
 */
public final class Utils {

	private Utils() {
	}

	/**
	 * Copies the status, content type and body of the URL to the response.
	 * @param user user name for HTTP Basic authentication, or null for none
	 * @param password its password
	 * @param url what to read
	 * @param response where to write
	 */
	public static void dumpURL(final String user, final String password, final String url,
			final HttpServletResponse response) throws Exception {
		final URLConnection connection = new URL(url).openConnection();
		if (user != null) {
			connection.setRequestProperty("Authorization", "Basic "
					+ Base64.getEncoder().encodeToString((user + ":" + password).getBytes(StandardCharsets.UTF_8)));
		}
		InputStream body = null;
		if (connection instanceof HttpURLConnection) {
			final HttpURLConnection http = (HttpURLConnection) connection;
			response.setStatus(http.getResponseCode());
			body = http.getResponseCode() >= 400 ? http.getErrorStream() : null;
		}
		if (connection.getContentType() != null) {
			response.setContentType(connection.getContentType());
		}
		try (InputStream in = body == null ? connection.getInputStream() : body) {
			final OutputStream out = response.getOutputStream();
			in.transferTo(out);
			out.flush();
		}
	}
}
