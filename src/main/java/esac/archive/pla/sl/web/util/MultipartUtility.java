/*
 * Hand-builds a multipart/form-data POST body, streams it to a URL and parses the reply as JSON.
 * The constructor opens the connection and its output stream at once. Fields and file parts
 * therefore go out in the order they are added, each opened by the same boundary. finish must be
 * called last: it writes the closing boundary, reads the answer and disconnects.
 */
package esac.archive.pla.sl.web.util;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.Charset;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.fileupload.FileItem;
import org.apache.commons.fileupload.disk.DiskFileItemFactory;
import org.apache.commons.fileupload.servlet.ServletFileUpload;
import org.json.JSONObject;

/**
 * Posts a multipart form (fields and files) to a URL and reads its JSON answer.
 */
public class MultipartUtility {

	private static final String LINE = "\r\n";

	/**
	 * The boundary is the construction time in milliseconds; a time of 1234 ms gives
	 * ----boundary1234. The multipart format requires that it never appear inside a part's
	 * content.
	 */
	private final String boundary = "----boundary" + System.currentTimeMillis();
	private final HttpURLConnection connection;
	private final OutputStream out;
	private final Charset charset;

	public MultipartUtility(final String url, final String charset) throws IOException {
		this.charset = Charset.forName(charset);
		connection = (HttpURLConnection) new URL(url).openConnection();
		connection.setDoOutput(true);
		connection.setRequestMethod("POST");
		connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
		// Getting the output stream connects, so the headers above must be set first; changing
		// them afterwards throws IllegalStateException.
		out = connection.getOutputStream();
	}

	/** Adds a form field. */
	public void addFormField(final String name, final String value) throws IOException {
		write("--" + boundary + LINE + "Content-Disposition: form-data; name=\"" + name + "\"" + LINE + LINE + value + LINE);
	}

	/** Adds the files uploaded in the multipart request. */
	public void addFilePart(final HttpServletRequest request) throws Exception {
		// Parsing consumes the incoming request's body; its plain form fields are skipped and only
		// file items are copied.
		for (FileItem item : new ServletFileUpload(new DiskFileItemFactory()).parseRequest(request)) {
			if (!item.isFormField()) {
				write("--" + boundary + LINE + "Content-Disposition: form-data; name=\"" + item.getFieldName() + "\"; filename=\""
						+ item.getName() + "\"" + LINE + "Content-Type: "
						+ (item.getContentType() == null ? "application/octet-stream" : item.getContentType()) + LINE + LINE);
				// File bytes are written raw, not re-encoded through the charset used for headers.
				out.write(item.get());
				write(LINE);
			}
		}
	}

	/** @return the JSON answer, once the form is closed and posted */
	public JSONObject finish() throws IOException {
		write("--" + boundary + "--" + LINE);
		out.close();
		// At status 400 or above the body is read from the error stream, so a JSON error reply is
		// still parsed; a non-JSON reply makes JSONObject throw.
		try (InputStream in = connection.getResponseCode() >= 400 ? connection.getErrorStream() : connection.getInputStream()) {
			return new JSONObject(new String(in.readAllBytes(), charset));
		} finally {
			connection.disconnect();
		}
	}

	private void write(final String text) throws IOException {
		out.write(text.getBytes(charset));
	}
}
