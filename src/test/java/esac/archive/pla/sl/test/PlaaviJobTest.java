/*
 * Tests the map-making job proxy behind /plaavi-action and the two upload actions. Two users log
 * in once per class, and their cookies are shared by all tests. api() builds each request, and
 * posted() finds the job as the job service recorded it in StandIn.plaavi(). The tests check that
 * jobs are tagged with the session user, and that listings are filtered per user but not for
 * admin. They also cover details, config and postcard downloads, kill and resubmit, and the
 * generic GET passthrough. Finally they check that the proxy replaces timeline, map and region
 * inputs with product URLs or looked-up values before posting.
 */
package esac.archive.pla.sl.test;

import static esac.archive.pla.sl.test.WebApp.body;
import static esac.archive.pla.sl.test.WebApp.get;
import static esac.archive.pla.sl.test.WebApp.json;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import esac.archive.absi.modules.common.retrievalbean.RetrievalBean;
import esac.archive.pla.common.model.utils.LongRangeList;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.Cookie;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.mock.web.MockHttpServletResponse;

import standin.StandIn;

/** The proxy to the map-making job service, for each API it offers and the two upload paths. */
public class PlaaviJobTest {

	/**
	 * Prefix of the product-action URLs that the proxy puts into jobs in place of plain OIDs.
	 */
	private static final String AIO = "http://localhost:8080/product-action?";
	/**
	 * Cookie arrays filled in start(). A null array stands for an anonymous request.
	 */
	private static Cookie[] scientist;
	private static Cookie[] jdoe;

	@BeforeClass
	public static void start() {
		// The server must be running before login(), so these two steps stay in this order.
		WebApp.start();
		scientist = new Cookie[] {WebApp.login("scientist", "sky2015")};
		jdoe = new Cookie[] {WebApp.login("jdoe", "jdoe2015")};
	}

	/**
	 * Prepends PLAAVI_API and the API name to the other parameters. For example, api(u,
	 * "JOB_KILL", "JOB_ID", id) sends PLAAVI_API=JOB_KILL&JOB_ID=id.
	 */
	private static MockHttpServletResponse api(final Cookie[] user, final String api, final String... params) {
		final String[] all = new String[params.length + 2];
		all[0] = "PLAAVI_API";
		all[1] = api;
		System.arraycopy(params, 0, all, 2, params.length);
		return get("/plaavi-action", user, all);
	}

	/** @return the job as the job service received it */
	private static JSONObject posted(final MockHttpServletResponse response) {
		// optString gives an empty id when the reply has no "_id". No job then matches, and the
		// error below shows the reply body.
		final String id = json(response).optString("_id");
		for (final JSONObject job : StandIn.plaavi().getJobs()) {
			if (job.getString("_id").equals(id)) {
				return job;
			}
		}
		throw new AssertionError("no job " + id + " in " + body(response));
	}

	/**
	 * Collects the "_id" of each entry in "_items", in reply order.
	 */
	private static List<String> ids(final JSONObject list) {
		final List<String> ids = new ArrayList<String>();
		for (final Object item : list.getJSONArray("_items")) {
			ids.add(((JSONObject) item).getString("_id"));
		}
		return ids;
	}

	@Test
	public void jobsAreCreatedListedDetailedDownloadedKilledAndResubmittedForTheUser() throws Exception {
		final MockHttpServletResponse guest = api(null, "REQUEST_JOBS");
		// Without a session the proxy answers 401 and a session-expired message instead of calling
		// the job service.
		assertEquals(401, guest.getStatus());
		assertTrue(body(guest).contains("session has expired"));

		final JSONObject mine = posted(api(scientist, "FULL_MAPS_OPS", "PLAAVI_FILTERS", "{\"jobType\":\"fmo\",\"job_name\":\"sum\"}"));
		assertEquals("scientist", mine.get("user"));
		final String id = mine.getString("_id");
		// The non-ASCII job name checks that text reaches the job service unchanged.
		final JSONObject theirs = posted(api(jdoe, "HPR_MM", "PLAAVI_FILTERS", "{\"jobType\":\"hpr\",\"job_name\":\"Ringe über M31\"}"));
		assertEquals("jdoe", theirs.get("user"));
		assertEquals("Ringe über M31", theirs.get("job_name"));

		final JSONObject list = json(api(scientist, "REQUEST_JOBS"));
		// A plain job listing may hold only the caller's jobs.
		for (final Object item : list.getJSONArray("_items")) {
			assertEquals("scientist", ((JSONObject) item).get("user"));
		}
		assertTrue(ids(list).contains(id));
		// The admin listing must show both users' jobs.
		assertTrue(ids(json(api(scientist, "REQUEST_ADMIN_JOBS"))).containsAll(List.of(id, theirs.getString("_id"))));

		final JSONObject details = json(api(scientist, "REQUEST_JOB_DETAILS", "JOB_ID", id)).getJSONArray("_items").getJSONObject(0);
		assertEquals("sum", details.get("job_name"));
		final MockHttpServletResponse config = api(scientist, "REQUEST_PSM_JOB_CONFIG", "JOB_ID", id);
		// The job config comes back as a download named psmConfig.txt.
		assertTrue(config.getHeader("Content-disposition").contains("psmConfig.txt"));
		assertTrue(body(config).contains("job_name = sum"));
		final MockHttpServletResponse postcard = api(scientist, "JOB_POSTCARD", "POSTCARD_ID", id);
		assertEquals("image/png", postcard.getContentType());
		assertTrue(DataJobsTest.isPng(postcard.getContentAsByteArray()));

		assertEquals(200, api(scientist, "JOB_KILL", "JOB_ID", id).getStatus());
		// mine is read again after the kill, so this expects the object returned by getJobs() to
		// show the service's status change.
		assertEquals("CANCELLED", mine.get("status"));
		assertEquals("QUEUED", json(api(scientist, "JOB_RESUBMIT", "JOB_ID", id)).get("status"));
		assertEquals(1, mine.getInt("resubmissions"));

		// PLAAVI_GET_REQUEST forwards the given path and query as is, here asking for one result
		// sorted by creation time. It works without a session.
		final JSONObject page = json(api(null, "PLAAVI_GET_REQUEST", "PLAAVI_FILTERS", "/api/jobs?max_results=1&sort=-_created"));
		assertEquals(1, page.getJSONObject("_meta").getInt("max_results"));
		assertEquals(1, page.getJSONArray("_items").length());
	}

	@Test
	public void jobsGetTheTimelinesBeamsHitsAndColumnsTheyNeedLookedUpFirst() throws Exception {
		final JSONObject tois = posted(api(scientist, "TOIS_MM", "PLAAVI_FILTERS", "{\"jobType\":\"smm\",\"mmSmmScienceTimelines\":"
				+ "[\"5007\",\"5001\"],\"mmSmmOffsetsRinghalf\":true,\"mmSmmInstrument\":\"LFI\"}"));
		final String toi = AIO + "TIMELINE.TIMELINE_OID=";
		// Science timeline OIDs are turned into product URLs, in the order given.
		assertEquals(List.of(toi + 5007, toi + 5001), tois.getJSONArray("mmSmmScienceTimelines").toList());
		// For each science timeline the job also gets the pointing and offset timelines found for
		// it, in the same order.
		assertEquals(List.of(toi + 5008, toi + 5002), tois.getJSONArray("mmSmmPointingTimelines").toList());
		assertEquals(List.of(toi + 5009, toi + 5003), tois.getJSONArray("mmSmmOffsetTimelines").toList());

		final JSONObject beams = posted(api(scientist, "AVERAGE_BEAMS", "PLAAVI_FILTERS", "{\"jobType\":\"eba\"}", "SETTINGS",
				"{\"ROI_LON\":184.56,\"ROI_LAT\":-5.78,\"ROI_WIDTH\":1,\"FREQUENCY\":\"30\",\"RELEASE\":\"R2.00\"}"));
		// The beam file URL set by the proxy is opened, and its content must be the 30 GHz beam
		// average.
		try (InputStream in = new URL(beams.getString("ebaBeamFiles")).openStream()) {
			assertTrue(new String(in.readAllBytes(), StandardCharsets.UTF_8).startsWith("# EFFECTIVE BEAM AVERAGE at 30 GHz"));
		}
		final JSONArray pixels = beams.getJSONArray("ebaCenterPixels");
		assertEquals(4, pixels.length());
		for (int i = 0; i < 4; i++) {
			int hits = 0;
			// The expected hit count for each centre pixel is the number of ODs covering it at 30
			// GHz.
			final LongRangeList ods = StandIn.queryManager().getOdsPerPixel(Integer.valueOf(pixels.getString(i)), 30);
			for (final long[] range : ods.getRanges()) {
				// Ranges are inclusive, so [10, 12] counts three ODs.
				hits += range[1] - range[0] + 1;
			}
			assertEquals(hits, beams.getJSONArray("ebaHits").getInt(i));
		}

		final JSONObject ilc = posted(api(scientist, "PLAAVI_ILC_COMP_SEP", "PLAAVI_FILTERS",
				"{\"jobType\":\"csep\",\"cSepType\":\"ilc\",\"cSepIlcMaps\":[\"101\",\"108\"],\"cSepIlcPolarization\":true}"));
		// Map OIDs for the ILC separation are replaced by product URLs.
		assertEquals(List.of(AIO + "MAP.MAP_OID=101", AIO + "MAP.MAP_OID=108"), ilc.getJSONArray("cSepIlcMaps").toList());
		// The boolean polarization flag is replaced by this per-map list.
		assertEquals("[[1,2],[]]", ilc.getJSONArray("cSepIlcPolarization").toString());

		final JSONObject bandpass = json(api(scientist, "PLAAVI_BANDPASS_OP", "PLAAVI_FILTERS",
				"{\"bOpMaps\":[{\"freqMap\":\"104\",\"corrMap\":\"105\"}],\"bOpMapsZodi\":false}"));
		// The bandpass operation is answered directly with a validation flag, and the job id is
		// also the key of a basket request stored under the caller.
		assertTrue(bandpass.getBoolean("validation"));
		final RetrievalBean basket = StandIn.dataDistribution().getBasketRequests().get(bandpass.getString("_id"));
		assertEquals("scientist", basket.getUser());
		assertEquals("PLAAVI_BANDPASS_OP", basket.getRetrievalElementSet().iterator().next().getValue("ProductType").toString());
	}

	@Test
	public void uploadsReachTheJobServiceWithTheirType() throws Exception {
		// Both upload actions get the same 30-byte FITS-like content, and the job service must
		// record the type taken from the action name.
		for (final String type : new String[] {"mask", "bandpass"}) {
			final JSONObject upload = json(WebApp.upload("/plaavi-upload-" + type + "-action", type + ".fits", "application/fits",
					"SIMPLE  =                    T".getBytes(StandardCharsets.US_ASCII)));
			assertEquals(type, upload.get("uploadType"));
			assertEquals(type + ".fits", upload.get("filename"));
			// The size is the byte length of the uploaded content.
			assertEquals(30, upload.getInt("size"));
		}
	}
}
