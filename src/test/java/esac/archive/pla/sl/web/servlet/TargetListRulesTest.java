/*
 * Feeds target-list text straight to TargetListFileUploadServlet.performActionWithFileContent,
 * with no container, and reads the returned JSON. That JSON holds resolvedItems, which are
 * galactic positions, and errorItems, one message per bad line in line order. The tests cover
 * case-insensitive type keywords, conversion of ecliptic and equatorial input, range and
 * argument-count errors, and lines that repeat. They also cover the cap of 25 resolved items.
 */
package esac.archive.pla.sl.web.servlet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

/** The line rules of the target list upload: types, ranges, repeats and the 25-item cap. */
public class TargetListRulesTest {

	private static JSONObject read(final String lines) throws Exception {
		return new TargetListFileUploadServlet().performActionWithFileContent(
				new ByteArrayInputStream(lines.getBytes(StandardCharsets.UTF_8)));
	}

	private static void assertErrors(final String lines, final String... fragments) throws Exception {
		final JSONObject json = read(lines);
		final JSONArray errors = json.getJSONArray("errorItems");
		// Errors must match the fragments one for one and in order; every input checked here is
		// made only of bad lines, so no item resolves.
		assertEquals(lines + " -> " + json, fragments.length, errors.length());
		for (int i = 0; i < fragments.length; i++) {
			assertTrue(errors.getString(i), errors.getString(i).contains(fragments[i]));
		}
		assertEquals(0, json.getJSONArray("resolvedItems").length());
	}

	@Test
	public void coordinateLinesOfAnyCaseGiveGalacticPositions() throws Exception {
		// Type keywords match in any case. Ecliptic and equatorial lines are converted to galactic
		// positions, and "origin" keeps the line's text after the type keyword.
		final JSONArray items = read("GAL 10.5 -20\necl 0 90\nEq 0 0 J2000\n").getJSONArray("resolvedItems");
		assertEquals(3, items.length());
		assertEquals(10.5, items.getJSONObject(0).getDouble("glon"), 0);
		assertEquals(-20, items.getJSONObject(0).getDouble("glat"), 0);
		assertEquals("10.5 -20", items.getJSONObject(0).getString("origin"));
		// Converted positions are compared within 0.01 degree, while galactic input passes through
		// exactly.
		assertEquals(96.384, items.getJSONObject(1).getDouble("glon"), 0.01);
		assertEquals(29.811, items.getJSONObject(1).getDouble("glat"), 0.01);
		assertEquals(96.337, items.getJSONObject(2).getDouble("glon"), 0.01);
		assertEquals(-60.189, items.getJSONObject(2).getDouble("glat"), 0.01);
		assertEquals("0 0 J2000", items.getJSONObject(2).getString("origin"));
	}

	@Test
	public void outOfRangeMalformedOrUnknownLinesBecomeErrorItems() throws Exception {
		// Each of the four lines is refused with the same "Longitude range" message: a longitude
		// over 360, a latitude under -90, a negative longitude and a value that is not a number.
		assertErrors("gal 361 0\ngal 10 -91\necl -1 0\ngal x 1", "Longitude range", "Longitude range", "Longitude range",
				"Longitude range");
		assertErrors("eq 25 0 J2000\neq 1 0 J1900", "RA range", "Epoch should be");
		// The argument counts are two for gal and ecl, three for eq and one for tar; a line with
		// too few arguments names the count it needed.
		assertErrors("gal 10\necl 1\neq 1 2\ntar", "requires two", "requires two", "requires three", "requires one");
		assertErrors("tar !!bad\nfoo 1 2", "Target not valid", "Type should be");
		// A file of only blank or space-only lines gives the single error "The file is empty".
		assertErrors("\n  \n", "The file is empty");
	}

	@Test
	public void repeatedLinesCountOnceAndOnlyTheFirst25ItemsAreRead() throws Exception {
		// Repeats are found after ignoring case and outer spaces, so these three lines resolve to
		// one item.
		assertEquals(1, read("gal 1 1\nGAL 1 1\n gal 1 1 \n").getJSONArray("resolvedItems").length());
		final StringBuilder lines = new StringBuilder();
		// Each pass adds "gal i 0" and then "gal 0 0". After duplicates are dropped, the unique
		// items have glon 0, 1, 2 and so on up to 29, so the first 25 kept end with glon 24 at
		// index 24.
		for (int i = 0; i < 30; i++) {
			lines.append("gal ").append(i).append(" 0\n").append("gal 0 0\n");
		}
		final JSONArray items = read(lines.toString()).getJSONArray("resolvedItems");
		assertEquals(25, items.length());
		assertEquals(24, items.getJSONObject(24).getDouble("glon"), 0);
	}
}
