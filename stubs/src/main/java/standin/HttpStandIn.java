/* Stand-in for the outside HTTP services: the name resolver, the news feeds, the job service (see PlaaviStandIn) and the data locations. */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.Map;

import org.apache.log4j.Logger;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Routes requests by path, also those that arrive in proxy form (absolute URI) for the public hosts the web app names:
 * /simbad/sim-id (VOTable of the name catalogue), /rss/*.xml (feed files), /api/* (job service), /data/* (products).
 */
final class HttpStandIn implements HttpHandler {

	private static final Logger LOG = Logger.getLogger(HttpStandIn.class);
	private static final String[] FIELDS = {"MAIN_ID", "RA_d", "DEC_d", "GALDIM_MAJAXIS", "GALDIM_MINAXIS", "GALDIM_ANGLE"};

	private final File directory;
	private final PlaaviStandIn plaavi;
	private final JSONArray names;

	HttpStandIn(final File directory, final PlaaviStandIn plaavi) throws IOException {
		this.directory = directory;
		this.plaavi = plaavi;
		this.names = new JSONObject(ArchiveData.resource("/standin/names.json")).getJSONArray("objects");
	}

	@Override
	public void handle(final HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
		try {
			if (path.equals("/simbad/sim-id")) {
				// This stub always answers a VOTable and reads only the Ident parameter, ignoring
				// any output format the request names; SIMBAD's sim-id answers HTML unless another
				// output format is asked for.
				send(exchange, 200, "application/x-votable+xml", votable(query.get("Ident")).getBytes(StandardCharsets.UTF_8));
			} else if (path.startsWith("/rss/") && !path.contains("..")) {
				InputStream feed = HttpStandIn.class.getResourceAsStream("/standin" + path);
				send(exchange, feed == null ? 404 : 200, "application/rss+xml", feed == null ? new byte[0] : feed.readAllBytes());
			} else if (path.startsWith("/data/") && !path.contains("..")) {
				File file = new File(directory, path.substring(6));
				send(exchange, file.isFile() ? 200 : 404, file.getName().endsWith(".png") ? "image/png" : file.getName().endsWith(".tar")
					? "application/x-tar" : "text/plain", file.isFile() ? Files.readAllBytes(file.toPath()) : new byte[0]);
			} else if (path.startsWith("/api/")) {
				plaavi.handle(exchange, path, query);
			} else {
				send(exchange, 404, "text/plain", ("No such resource " + path).getBytes(StandardCharsets.UTF_8));
			}
		} catch (Exception e) {
			LOG.error("failed " + exchange.getRequestMethod() + " " + exchange.getRequestURI(), e);
			send(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
		}
	}

	/** @return a VOTable with one row per catalogue object the name matches (ignoring case and spaces) */
	private String votable(final String ident) {
		StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<VOTABLE version=\"1.2\" "
			+ "xmlns=\"http://www.ivoa.net/xml/VOTable/v1.2\">\n<RESOURCE>\n<TABLE>\n");
		for (String field : FIELDS) {
			xml.append("<FIELD ID=\"" + field + "\" name=\"" + field + "\" datatype=\"" + (field.equals("MAIN_ID") ? "char\" arraysize=\"*" : "double")
				+ "\"/>\n");
		}
		xml.append("<DATA>\n<TABLEDATA>\n");
		String key = normalise(ident);
		int rows = 0;
		for (int i = 0; i < names.length(); i++) {
			JSONObject object = names.getJSONObject(i);
			boolean match = false;
			for (Object name : object.getJSONArray("names")) {
				match = match || normalise(name.toString()).equals(key);
			}
			if (match && !key.isEmpty()) {
				rows++;
				xml.append("<TR>");
				for (String field : FIELDS) {
					xml.append("<TD>").append(object.isNull(field) ? "" : object.get(field).toString().replace("&", "&amp;").replace("<", "&lt;")).append("</TD>");
				}
				xml.append("</TR>\n");
			}
		}
		LOG.info("name resolver: \"" + ident + "\" -> " + rows + " object(s)");
		return xml.append("</TABLEDATA>\n</DATA>\n</TABLE>\n</RESOURCE>\n</VOTABLE>\n").toString();
	}

	private static String normalise(final String name) {
		return name == null ? "" : name.replaceAll("\\s+", "").toUpperCase().replaceFirst("^NAME", "");
	}

	/** @return the parameters of a raw query string, decoded */
	static Map<String, String> query(final String raw) {
		Map<String, String> parameters = new LinkedHashMap<String, String>();
		for (String pair : raw == null ? new String[0] : raw.split("&")) {
			int equals = pair.indexOf('=');
			if (equals > 0) {
				parameters.put(URLDecoder.decode(pair.substring(0, equals), StandardCharsets.UTF_8),
					URLDecoder.decode(pair.substring(equals + 1), StandardCharsets.UTF_8));
			}
		}
		return parameters;
	}

	/** Sends a response and logs the call in one line. */
	static void send(final HttpExchange exchange, final int status, final String contentType, final byte[] body) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", contentType);
		exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
		LOG.info(exchange.getRequestMethod() + " " + exchange.getRequestURI() + " -> " + status + " (" + body.length + " bytes)");
	}
}
