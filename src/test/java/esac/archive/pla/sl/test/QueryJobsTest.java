/*
 * Tests the metadata query actions through HTTP requests: plain metadata in JSON (with paging),
 * CSV, VOTable and entity description form, the census query, and the TOI query restricted to a
 * sky region. Expected rows are either fixed for the 143 GHz maps or computed from
 * StandIn.queryManager() and then compared with what the action returns. The census test also
 * checks that the query is recorded as a user action.
 */
package esac.archive.pla.sl.test;

import static esac.archive.pla.sl.test.WebApp.body;
import static esac.archive.pla.sl.test.WebApp.get;
import static esac.archive.pla.sl.test.WebApp.json;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import esac.archive.absi.modules.common.querybean.geometry.Circle;
import esac.archive.absi.modules.common.querybean.geometry.coordinatesystems.Angle;
import esac.archive.absi.modules.common.querybean.geometry.coordinatesystems.GalacticCoordinates;
import esac.archive.pla.common.model.utils.LongRangeList;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import javax.servlet.http.Cookie;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.mock.web.MockHttpServletResponse;

import standin.StandIn;

/** Metadata queries (JSON, CSV, VOTable, entity description), census and TOI queries. */
public class QueryJobsTest {

	/**
	 * Base parameters for a query on the three 143 GHz maps, extended by with() for paging or
	 * output format.
	 */
	private static final String[] MAPS_143 = {"RESOURCE_CLASS", "MAP", "QUERY", "MAP.FREQUENCY=143"};

	@BeforeClass
	public static void start() {
		WebApp.start();
	}

	private static String[] with(final String[] base, final String... more) {
		// copyOf pads the array with nulls, and the extra values are then copied over those slots.
		final String[] all = Arrays.copyOf(base, base.length + more.length);
		System.arraycopy(more, 0, all, base.length, more.length);
		return all;
	}

	@Test
	public void metadataQueryAnswersTheMatchingRowsInEachFormat() throws Exception {
		final JSONObject result = json(get("/metadata-action", MAPS_143));
		assertEquals(3, result.getInt("total"));
		final Set<String> ids = new TreeSet<String>();
		for (final Object item : result.getJSONArray("data")) {
			final JSONObject row = (JSONObject) item;
			// JSON keys use "__" where the entity and attribute names use ".".
			assertEquals(143, row.getInt("MAP__FREQUENCY"));
			ids.add(row.getString("MAP__MAP_ID"));
			// The link columns are relative URLs built from each row's own OID.
			assertEquals("product-action?MAP.MAP_OID=" + row.get("MAP__MAP_OID"), row.get("dataAccessReference"));
			assertEquals("product-action?RetrievalType=POSTCARD&MAP.MAP_OID=" + row.get("MAP__MAP_OID"), row.get("quickLook"));
		}
		assertEquals(new TreeSet<String>(Arrays.asList("SKYMAP_143_R1.00_full", "SKYMAP_143_R2.00_full", "SKYMAP_143_R2.00_ds1")), ids);

		// With three rows and two per page, page 2 holds the single remaining row while the total
		// stays 3.
		final JSONObject page = json(get("/metadata-action", with(MAPS_143, "PAGE", "2", "PAGE_SIZE", "2")));
		assertEquals(3, page.getInt("total"));
		assertEquals(1, page.getJSONArray("data").length());

		final MockHttpServletResponse csv = get("/metadata-action", with(MAPS_143, "RETURN_TYPE", "CSV"));
		final String[] lines = body(csv).split("\n");
		// Only the media type before any ";" parameters is compared, so a charset suffix does not
		// matter.
		assertEquals("text/csv", csv.getContentType().split(";")[0]);
		assertEquals("\"MAP.MAP_ID\",\"MAP.TYPE\",\"MAP.FREQUENCY\"", lines[0]);
		// One header line plus the three rows.
		assertEquals(4, lines.length);
		assertTrue(lines[1], lines[1].endsWith(",\"SKY\",\"143\""));

		final String votable = body(get("/metadata-action", with(MAPS_143, "RETURN_TYPE", "VOTABLE")));
		// Counting the text between "<TR>" markers gives the number of table rows.
		assertEquals(3, votable.split("<TR>").length - 1);
		assertTrue(votable.contains("product-action?MAP.MAP_OID=110"));

		final JSONObject description = json(get("/metadata-action", "RESOURCE_CLASS", "MAP", "FORMAT", "METADATA", "RETURN_TYPE", "JSON"));
		assertEquals(4, description.getJSONArray("attributes").length());

		final MockHttpServletResponse unknown = get("/metadata-action", "RESOURCE_CLASS", "NOPE");
		// An unknown resource class is refused with 400, and the body names it.
		assertEquals(400, unknown.getStatus());
		assertTrue(body(unknown), body(unknown).contains("NOPE"));
	}

	@Test
	public void censusQueryAnswersAndRecordsTheAction() throws Exception {
		final Cookie cookie = WebApp.login("jdoe", "jdoe2015");
		final List<String> actions = StandIn.queryManager().getUserActions();
		// Only actions recorded after this point are checked, so entries left by earlier tests do
		// not count.
		final int before = actions.size();
		final JSONObject result = json(get("/census-metadata-action", new Cookie[] {cookie}, "RESOURCE_CLASS", "SOURCE_LIST",
				"QUERY", "SOURCE_LIST.FREQUENCY>100"));
		assertEquals(2, result.getInt("total"));
		assertEquals("product-action?SOURCE_LIST.SOURCE_LIST_OID=202", result.getJSONArray("data").getJSONObject(0).get("dataAccessReference"));
		assertTrue(actions.subList(before, actions.size()).contains("jdoe:QUERY_METADATA"));
	}

	private static String toiQuery(final String frequency, final double lon, final double lat, final double radius) {
		// For example, toiQuery("30", 300, -20, 1) gives FREQUENCY.VALUE=30 AND
		// CONTAINS(CIRCLE('GALACTIC',300.0,-20.0,1.0),TIMELINE)=1, because doubles print with
		// ".0".
		return "FREQUENCY.VALUE=" + frequency + " AND CONTAINS(CIRCLE('GALACTIC'," + lon + "," + lat + "," + radius + "),TIMELINE)=1";
	}

	/** @return the OD of each timeline row of the answer, sorted */
	private static List<Long> timelineOds(final JSONObject result) {
		// Every timeline ID must start with "TOI-030-", and the five characters after that prefix
		// are read as the OD.
		final List<Long> ods = new ArrayList<Long>();
		for (final Object item : result.getJSONArray("data")) {
			final String id = ((JSONObject) item).getString("TIMELINE__TIMELINE_ID");
			assertTrue(id, id.startsWith("TOI-030-"));
			ods.add(Long.valueOf(id.substring(8, 13)));
		}
		ods.sort(null);
		return ods;
	}

	@Test
	public void toiQueryKeepsOnlyTimelinesOfTheOdsSeeingTheRegion() throws Exception {
		// Asks the query manager which 30 GHz ODs meet the 1-degree circle, to work out the
		// expected answer independently of the action.
		final LongRangeList seen = StandIn.queryManager().getIntersectingODs(new Circle(new GalacticCoordinates(
				new Angle(300, Angle.Unit.DEGREES), new Angle(-20, Angle.Unit.DEGREES)), new Angle(1, Angle.Unit.DEGREES)),
				Arrays.asList(30)).get(30);
		final List<Long> all = timelineOds(json(get("/toi-metadata-action", "RESOURCE_CLASS", "TIMELINE", "QUERY", "FREQUENCY.VALUE=30")));
		final List<Long> expected = new ArrayList<Long>();
		// Expected ODs are those of all 30 GHz timelines that fall inside a range of the
		// intersecting ODs, keeping the sorted order of all.
		for (final long od : all) {
			for (final long[] range : seen.getRanges()) {
				if (od >= range[0] && od <= range[1]) {
					expected.add(od);
				}
			}
		}
		// Guards that the region filters out some timelines but not all, since otherwise the
		// comparison below would not test the filtering.
		assertFalse("some but not all timelines see the region", expected.isEmpty() || expected.size() == all.size());
		final JSONObject result = json(get("/toi-metadata-action", "RESOURCE_CLASS", "TIMELINE", "QUERY", toiQuery("30", 300, -20, 1)));
		assertEquals(expected, timelineOds(result));
		assertEquals(expected.size(), result.getInt("total"));

		// An unknown frequency gives an empty result with total 0, not an error.
		final JSONObject none = json(get("/toi-metadata-action", "RESOURCE_CLASS", "TIMELINE", "QUERY", toiQuery("999", 300, -20, 1)));
		assertEquals(0, none.getInt("total"));
		assertEquals(0, none.getJSONArray("data").length());
	}
}
