/* Stand-in for the outside map-making job service (PLAAVI): jobs, postcards, factor calculations and uploads. */
package standin;

import com.sun.net.httpserver.HttpExchange;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The job service's REST API: collections "jobs" and "uploads" listed with where (field equality), projection, sort
 * ([-]field), max_results and page; jobs created by POST, cancelled and resubmitted; a PNG postcard per job;
 * unit-conversion factors computed with the black-body law; multipart uploads.
 */
public class PlaaviStandIn {

	private static final double H = 6.62607015e-34;
	private static final double K = 1.380649e-23;
	private static final double C = 2.99792458e8;
	private static final double T_CMB = 2.7255;
	private static final Pattern JOB_ACTION = Pattern.compile("/api/jobs/([^/]+)/(cancel|resubmit)");
	private static final Pattern POSTCARD = Pattern.compile("/api/postcards/([^/]+)/image");

	private final ArchiveData data;
	private final List<JSONObject> jobs = Collections.synchronizedList(new ArrayList<JSONObject>());
	private final List<JSONObject> uploads = Collections.synchronizedList(new ArrayList<JSONObject>());
	private int counter;

	/** @param data the archive data set (calibration of the frequencies) */
	PlaaviStandIn(final ArchiveData data) {
		this.data = data;
	}

	/** @return the jobs received, as stored (with _id, _created, status, user...) */
	public List<JSONObject> getJobs() {
		return jobs;
	}

	/** Answers one call of the API. */
	synchronized void handle(final HttpExchange exchange, final String path, final Map<String, String> query) throws IOException {
		String method = exchange.getRequestMethod();
		Matcher action = JOB_ACTION.matcher(path);
		Matcher postcard = POSTCARD.matcher(path);
		if ("POST".equals(method) && path.equals("/api/jobs")) {
			JSONObject job;
			try {
				job = new JSONObject(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
			} catch (RuntimeException e) {
				json(exchange, 400, error(400, "Invalid job: " + e.getMessage()));
				return;
			}
			if (!job.has("psmConfig")) {
				StringBuilder config = new StringBuilder();
				for (String key : new TreeSet<String>(job.keySet())) {
					config.append(key).append(" = ").append(job.get(key)).append('\n');
				}
				job.put("psmConfig", config.toString());
			}
			stamp(job, true).put("status", "QUEUED");
			jobs.add(job);
			json(exchange, 201, new JSONObject().put("_id", job.get("_id")).put("_created", job.get("_created")).put("_updated", job.get("_updated"))
				.put("status", job.get("status")).put("user", job.opt("user")).put("_status", "OK"));
		} else if ("POST".equals(method) && path.equals("/api/uploads")) {
			upload(exchange);
		} else if (action.matches() || postcard.matches()) {
			JSONObject job = job(action.matches() ? action.group(1) : postcard.group(1));
			if (job == null) {
				json(exchange, 404, error(404, "No job " + (action.matches() ? action.group(1) : postcard.group(1))));
			} else if (postcard.matches()) {
				HttpStandIn.send(exchange, 200, "image/png", postcard(job));
			} else {
				stamp(job, false).put("status", action.group(2).equals("cancel") ? "CANCELLED" : "QUEUED");
				if (action.group(2).equals("resubmit")) {
					job.put("resubmissions", job.optInt("resubmissions") + 1);
				}
				json(exchange, 200, new JSONObject().put("_id", job.get("_id")).put("status", job.get("status")).put("_status", "OK"));
			}
		} else if (path.equals("/api/calculations")) {
			JSONObject item = calculation(new JSONObject(query.getOrDefault("where", "{}")));
			json(exchange, 200, new JSONObject().put("items", new JSONArray().put(item)).put("_items", new JSONArray().put(item)));
		} else if (path.equals("/api/jobs") || path.equals("/api/uploads")) {
			json(exchange, 200, list(path.equals("/api/jobs") ? jobs : uploads, query));
		} else {
			json(exchange, 404, error(404, "No resource " + path));
		}
	}

	private JSONObject job(final String id) {
		for (JSONObject job : jobs) {
			if (job.getString("_id").equals(id)) {
				return job;
			}
		}
		return null;
	}

	private JSONObject stamp(final JSONObject item, final boolean created) {
		SimpleDateFormat format = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss 'GMT'", Locale.ENGLISH);
		format.setTimeZone(TimeZone.getTimeZone("GMT"));
		long now = System.currentTimeMillis();
		if (created) {
			counter++;
			item.put("_id", String.format("%08x%016x", now / 1000, counter)).put("_created", format.format(new Date(now))).put("_createdMillis", now);
		}
		return item.put("_updated", format.format(new Date(now))).put("_updatedMillis", now);
	}

	/** @return one page of the items matching where, projected and sorted */
	private JSONObject list(final List<JSONObject> items, final Map<String, String> query) {
		JSONObject where = new JSONObject(query.getOrDefault("where", "{}"));
		JSONObject projection = query.containsKey("projection") ? new JSONObject(query.get("projection")) : null;
		List<JSONObject> matching = new ArrayList<JSONObject>();
		for (JSONObject item : items) {
			boolean match = true;
			for (String key : where.keySet()) {
				match = match && item.has(key) && String.valueOf(item.get(key)).equals(String.valueOf(where.get(key)));
			}
			if (match) {
				matching.add(item);
			}
		}
		String sort = query.getOrDefault("sort", "_created");
		final boolean descending = sort.startsWith("-");
		final String field = sort.replaceFirst("^-", "").replaceFirst("^(_created|_updated)$", "$1Millis");
		matching.sort((a, b) -> (descending ? -1 : 1) * ArchiveData.compare(a.opt(field) == null ? "" : a.opt(field), b.opt(field) == null ? "" : b.opt(field)));
		int max = Integer.parseInt(query.getOrDefault("max_results", "25"));
		int page = Integer.parseInt(query.getOrDefault("page", "1"));
		JSONArray result = new JSONArray();
		for (JSONObject item : matching.subList(Math.min(matching.size(), (page - 1) * max), Math.min(matching.size(), page * max))) {
			JSONObject projected = new JSONObject();
			for (String key : item.keySet()) {
				boolean meta = key.equals("_id") || key.equals("_created") || key.equals("_updated");
				boolean listed = projection != null && projection.has(key);
				if (!key.endsWith("Millis") && (projection == null || meta || listed && projection.getInt(key) == 1
					|| !listed && projection.keySet().stream().allMatch(k -> projection.getInt(k) == 0))) {
					projected.put(key, item.get(key));
				}
			}
			result.put(projected);
		}
		return new JSONObject().put("_items", result).put("items", result)
			.put("_meta", new JSONObject().put("page", page).put("max_results", max).put("total", matching.size()));
	}

	/** @return a PNG for the job: its name, type, status and user over a colour taken from its parameters */
	private static byte[] postcard(final JSONObject job) throws IOException {
		BufferedImage image = new BufferedImage(320, 160, BufferedImage.TYPE_INT_RGB);
		Graphics2D graphics = image.createGraphics();
		graphics.setColor(Color.getHSBColor((job.toString().hashCode() & 0xFFFF) / 65536f, 0.6f, 0.5f));
		graphics.fillRect(0, 0, 320, 160);
		graphics.setColor(Color.WHITE);
		String[] lines = {"job " + job.get("_id"), "name: " + job.opt("job_name"), "type: " + job.opt("jobType"), "status: " + job.get("status"),
			"user: " + job.opt("user"), "parameters: " + job.length()};
		for (int i = 0; i < lines.length; i++) {
			graphics.drawString(lines[i], 10, 22 + 24 * i);
		}
		graphics.dispose();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(image, "png", out);
		return out.toByteArray();
	}

	/**
	 * @return the factors of a request: frequency (GHz), unitIn/unitOut (K_CMB, uK_CMB, K_RJ, MJy/sr; default K_CMB to
	 * MJy/sr), masking with mask, componentSubtraction (dust at 353 GHz scaled to the frequency, in K_CMB), errorEstimation
	 * (factor times the frequency's calibration uncertainty)
	 */
	private JSONObject calculation(final JSONObject where) {
		double frequency = where.optDouble("frequency", where.optDouble("FREQUENCY", 143));
		double nu = frequency * 1e9;
		double factor = unit(where.optString("unitIn", "K_CMB"), nu) / unit(where.optString("unitOut", "MJy/sr"), nu);
		JSONObject item = new JSONObject().put("factor", factor).put("masking", where.optBoolean("masking"))
			.put("componentSubtraction", where.optBoolean("componentSubtraction")).put("errorEstimation", where.optBoolean("errorEstimation"));
		if (where.optBoolean("masking")) {
			item.put("mcMask", where.optString("mask", "GAL" + Math.round(100 * Math.min(0.9, 0.4 + frequency / 2000)) + "_" + (int) frequency));
		}
		if (where.optBoolean("componentSubtraction")) {
			double dustTemperature = 19.6;
			double ratio = Math.pow(nu / 353e9, 1.6) * blackBody(nu, dustTemperature) / blackBody(353e9, dustTemperature) * cmb(353e9) / cmb(nu);
			String coefficient = String.format(Locale.ROOT, "dust:%.6g", ratio);
			item.put("csMatrices", new JSONObject().put("temperature", coefficient).put("q_pol", coefficient).put("u_pol", coefficient));
		}
		if (where.optBoolean("errorEstimation")) {
			for (Map<String, Object> row : data.find("FREQUENCY", "VALUE", (int) frequency)) {
				item.put("error", String.valueOf(Math.abs(factor) * ((Number) row.get("CALIBRATION_UNCERTAINTY")).doubleValue()));
			}
			item.put("error", item.optString("error", String.valueOf(0.01 * Math.abs(factor))));
		}
		item.put("frequency", frequency);
		return item;
	}

	/** @return the brightness (W m-2 Hz-1 sr-1) of one unit at that frequency (Hz) */
	private static double unit(final String unit, final double nu) {
		switch (unit.toUpperCase().replace(" ", "")) {
		case "K_CMB": case "KCMB": return cmb(nu);
		case "UK_CMB": case "UKCMB": return 1e-6 * cmb(nu);
		case "K_RJ": case "KRJ": return 2 * K * nu * nu / (C * C);
		case "MJY/SR": return 1e-20;
		default: throw new IllegalArgumentException("Unknown unit " + unit);
		}
	}

	/** @return dB/dT of the CMB black body at that frequency */
	private static double cmb(final double nu) {
		double x = H * nu / (K * T_CMB);
		return 2 * K * nu * nu / (C * C) * x * x * Math.exp(x) / Math.pow(Math.expm1(x), 2);
	}

	private static double blackBody(final double nu, final double temperature) {
		return 2 * H * nu * nu * nu / (C * C) / Math.expm1(H * nu / (K * temperature));
	}

	/** Stores a multipart upload: its uploadType field and its file. */
	private void upload(final HttpExchange exchange) throws IOException {
		Matcher boundary = Pattern.compile("boundary=\"?([^\";]+)").matcher(String.valueOf(exchange.getRequestHeaders().getFirst("Content-Type")));
		if (!boundary.find()) {
			json(exchange, 400, error(400, "Not a multipart upload"));
			return;
		}
		String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.ISO_8859_1);
		JSONObject upload = new JSONObject();
		for (String part : body.split(Pattern.quote("--" + boundary.group(1)))) {
			int end = part.indexOf("\r\n\r\n");
			Matcher name = Pattern.compile("name=\"([^\"]*)\"").matcher(end < 0 ? "" : part.substring(0, end));
			Matcher file = Pattern.compile("filename=\"([^\"]*)\"").matcher(end < 0 ? "" : part.substring(0, end));
			if (name.find()) {
				String content = part.substring(end + 4, part.endsWith("\r\n") ? part.length() - 2 : part.length());
				if (file.find()) {
					upload.put("filename", file.group(1)).put("size", content.length());
				} else {
					upload.put(name.group(1), content);
				}
			}
		}
		if (!upload.has("filename")) {
			json(exchange, 400, error(400, "No file in the upload"));
			return;
		}
		stamp(upload, true);
		uploads.add(upload);
		json(exchange, 201, new JSONObject().put("_id", upload.get("_id")).put("uploadType", upload.opt("uploadType"))
			.put("filename", upload.get("filename")).put("size", upload.get("size")).put("_status", "OK"));
	}

	private static JSONObject error(final int code, final String message) {
		return new JSONObject().put("_status", "ERR").put("_error", new JSONObject().put("code", code).put("message", message));
	}

	private static void json(final HttpExchange exchange, final int status, final JSONObject body) throws IOException {
		HttpStandIn.send(exchange, status, "application/json", body.toString().getBytes(StandardCharsets.UTF_8));
	}
}
