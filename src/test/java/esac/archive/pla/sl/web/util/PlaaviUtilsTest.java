/*
 * Checks the URLs PlaaviUtils builds for the job service (job lists, one job, resubmit, cancel and
 * postcard paths) by decoding their query parameters. The where, projection and sort parameters
 * hold JSON or plain values, URL-encoded. It also checks how job JSON is rewritten for ToiMM and
 * CompSep jobs.
 */
package esac.archive.pla.sl.web.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;

/** The query strings PlaaviUtils sends to the job service, and the job JSON it rewrites. */
public class PlaaviUtilsTest {

	/**
	 * Takes the text after the first '?' (or all of it when there is none), splits it on '&' and
	 * each pair on its first '=', then URL-decodes the value. Each pair must hold an '=', and a
	 * repeated key keeps its last value.
	 */
	private static Map<String, String> query(final String url) {
		final Map<String, String> params = new LinkedHashMap<String, String>();
		for (final String pair : url.substring(url.indexOf('?') + 1).split("&")) {
			final String[] kv = pair.split("=", 2);
			params.put(kv[0], URLDecoder.decode(kv[1], StandardCharsets.UTF_8));
		}
		return params;
	}

	@Test
	public void jobListFiltersOnTheUserUnlessAdminAndSortsNewestFirstByDefault() throws Exception {
		// The arguments are page 2, page size 10, the user, not admin and no sort field.
		final String url = PlaaviUtils.createUserJobsPlaaviQueryString("2", "10", "ann smith", false, null, false);
		assertTrue(url, url.startsWith("/api/jobs?"));
		assertFalse("query values are encoded", url.contains(" ") || url.contains("{"));
		final Map<String, String> q = query(url);
		assertEquals("ann smith", new JSONObject(q.get("where")).getString("user"));
		final JSONObject projection = new JSONObject(q.get("projection"));
		for (final String field : new String[] {"status", "jobType", "job_name", "user"}) {
			assertEquals(field, 1, projection.getInt(field));
		}
		// With no sort field given, the default is _created with a leading '-', which is the
		// newest-first order the test name expects.
		assertEquals("-_created", q.get("sort"));
		assertEquals("10", q.get("max_results"));
		assertEquals("2", q.get("page"));

		final Map<String, String> admin = query(PlaaviUtils.createUserJobsPlaaviQueryString("1", "100", "ann", true, "status", true));
		// For an admin the where filter is an empty object, so no user filter applies, and the
		// given sort field is sent unchanged.
		assertEquals(0, new JSONObject(admin.get("where")).length());
		assertEquals("status", admin.get("sort"));
	}

	@Test
	public void jobDetailsSelectTheIdAndProjectOnlyTheAttributesAsked() throws Exception {
		final Map<String, String> all = query(PlaaviUtils.createUserJobPlaaviQueryString("j 1", null));
		assertEquals("j 1", new JSONObject(all.get("where")).getString("_id"));
		// A null attribute list leaves out the projection parameter altogether.
		assertFalse(all.containsKey("projection"));
		final Map<String, String> psm = query(PlaaviUtils.createUserJobPlaaviQueryString("j1", Arrays.asList("psmConfig")));
		final JSONObject projection = new JSONObject(psm.get("projection"));
		assertEquals(1, projection.length());
		assertEquals(1, projection.getInt("psmConfig"));
	}

	@Test
	public void jobPathsEncodeTheIdAsOnePathSegment() throws Exception {
		// The space and the '/' are percent-encoded so that the id cannot split into two path
		// segments. A '+' likewise becomes %2B.
		assertEquals("/api/jobs/a%20b%2Fc/resubmit", PlaaviUtils.createResubmitPlaaviJobQuery("a b/c"));
		assertEquals("/api/jobs/a%20b%2Fc/cancel", PlaaviUtils.createCancelPlaaviJobQuery("a b/c"));
		assertEquals("/api/postcards/p%2B1/image", PlaaviUtils.createPostcardPlaaviJobQuery("p+1"));
	}

	@Test
	public void hfiJobsGetNoOffsetsUnpairedTimelinesAreRefusedAndAnUnsetPolarisationIsDropped() throws Exception {
		final ArrayList<String> sci = new ArrayList<String>(Arrays.asList("1", "2"));
		// With the last argument true, the offsets flag and the offset timelines are dropped, and
		// both pointing timelines are kept.
		final JSONObject hfi = PlaaviUtils.reformatJsonObjectForToiMM(new JSONObject("{\"mmSmmOffsetsRinghalf\":true}"), sci,
				new ArrayList<String>(Arrays.asList("11", "12")), new ArrayList<String>(), true);
		assertEquals(2, hfi.getJSONArray("mmSmmPointingTimelines").length());
		assertFalse(hfi.has("mmSmmOffsetTimelines") || hfi.has("mmSmmOffsetsRinghalf"));
		try {
			// Two science timelines against one pointing timeline must throw
			// IllegalStateException.
			PlaaviUtils.reformatJsonObjectForToiMM(new JSONObject(), sci, new ArrayList<String>(Arrays.asList("11")), sci, false);
			fail("a science timeline without its pointing timeline is refused");
		} catch (IllegalStateException expected) {
			// expected
		}
		final JSONObject job = PlaaviUtils.reformatJsonObjectForCompSep(new JSONObject("{\"cSepIlcMaps\":[\"7\"],\"cSepIlcPolarization\":false}"));
		// Each map OID becomes a product-action URL under the aio.url property.
		assertEquals(ConfigProperties.getProperty("aio.url") + "product-action?MAP.MAP_OID=7", job.getJSONArray("cSepIlcMaps").get(0));
		assertFalse(job.has("cSepIlcPolarization"));
	}
}
