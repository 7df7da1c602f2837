/*
 * Tests the sky actions through HTTP requests: field-of-view and target name resolution, target
 * list upload, ODs per HEALPix pixel, pixels inside a region, and ODs meeting a region per
 * frequency. Expected answers are computed independently, either with the HEALPix library (pixel
 * numbers and the disc of pixel centres) or with StandIn.queryManager(). They are then compared
 * with each action's JSON. The M31 constants tie the name lookups to the galactic positions used
 * by the geometry checks.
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

import healpix.essentials.HealpixBase;
import healpix.essentials.Pointing;
import healpix.essentials.Scheme;
import healpix.essentials.Vec3;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Map;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.mock.web.MockHttpServletResponse;

import standin.StandIn;

/** Name resolution, target lists, and the sky geometry (pixels, ODs per pixel and region). */
public class SkyJobsTest {

	/** M31 in the name catalogue (J2000 degrees) and in galactic coordinates. */
	private static final double M31_RA = 10.684708, M31_DEC = 41.26875, M31_L = 121.1743, M31_B = -21.5733;

	/**
	 * The server starts once before all tests of the class.
	 */
	@BeforeClass
	public static void start() {
		WebApp.start();
	}

	/**
	 * Builds a galactic circle from degrees, for the query manager calls that give the expected
	 * ODs.
	 */
	private static Circle circle(final double lon, final double lat, final double radius) {
		return new Circle(new GalacticCoordinates(new Angle(lon, Angle.Unit.DEGREES), new Angle(lat, Angle.Unit.DEGREES)),
				new Angle(radius, Angle.Unit.DEGREES));
	}

	@Test
	public void fovResolverGivesPositionAndGalaxyAxes() throws Exception {
		final JSONObject m31 = json(get("/fov-resolver-action", "TARGET_NAME", "Andromeda"));
		// The answer gives the catalogue's own spelling of the name, not the query text.
		assertEquals("M  31", m31.getString("name"));
		assertEquals(M31_RA, m31.getDouble("raDeg"), 1e-9);
		assertEquals(M31_DEC, m31.getDouble("decDeg"), 1e-9);
		assertEquals(199.53, m31.getDouble("galdimMajAxis"), 1e-9);
		assertEquals(70.79, m31.getDouble("galdimMinAxis"), 1e-9);
		assertEquals(35, m31.getDouble("galdimAngle"), 1e-9);
		// Without a name the action answers a not-available message, and only its text is checked.
		assertTrue(body(get("/fov-resolver-action")).startsWith("Target Resolver Service Not available"));
	}

	@Test
	public void targetResolutionGivesEquatorialAndGalacticPositions() throws Exception {
		final JSONObject m31 = json(get("/target-resolver-action", "TARGET_NAME", "M 31", "RESOLVER_TYPE", "SIMBAD"));
		assertEquals(M31_RA, m31.getDouble("RA_DEGREES"), 1e-6);
		assertEquals(M31_RA / 15, m31.getDouble("RA_HOURS"), 1e-6);
		assertEquals(M31_DEC, m31.getDouble("DEC_DEGREES"), 1e-6);
		// 10.684708 / 15 = 0.712314 h, which is 0 h 42 min 44.33 s once rounded to hundredths of a
		// second.
		assertEquals("00:42:44.33", m31.getString("RA_SEXAGESIMAL"));
		// 41.26875 degrees is 41 degrees, 16 minutes and 7.5 seconds once rounded to tenths of a
		// second.
		assertEquals("+41:16:07.5", m31.getString("DEC_SEXAGESIMAL"));
		assertEquals("J2000", m31.getString("EPOCH"));
		assertEquals(M31_L, m31.getDouble("LON"), 1e-3);
		assertEquals(M31_B, m31.getDouble("LAT"), 1e-3);

		assertEquals(400, get("/target-resolver-action").getStatus());
		// An unresolved name gives status 999, not 404.
		assertEquals(999, get("/target-resolver-action", "TARGET_NAME", "Nowhere at all").getStatus());
	}

	@Test
	public void targetListUploadResolvesEachLine() throws Exception {
		// Each line starts with a kind ("tar" for a name, "gal" for galactic coordinates). The
		// last name cannot be resolved.
		final MockHttpServletResponse response = WebApp.upload("/target-list-upload-action", "targets.txt", "text/plain",
				"tar Andromeda\ngal 10 20\ntar Nowhere\n".getBytes(StandardCharsets.UTF_8));
		final JSONObject json = json(response);
		final JSONArray resolved = json.getJSONArray("resolvedItems");
		// Resolved lines keep upload order, and the failed line goes to errorItems instead.
		assertEquals(2, resolved.length());
		assertEquals("Andromeda", resolved.getJSONObject(0).getString("origin"));
		assertEquals(10, resolved.getJSONObject(1).getDouble("glon"), 0);
		assertEquals(1, json.getJSONArray("errorItems").length());
		assertTrue(json.getJSONArray("errorItems").getString(0).contains("could not be resolved"));

		final JSONObject image = json(WebApp.upload("/target-list-upload-action", "sky.png", "image/png", new byte[] {1, 2}));
		// A file that is not text is reported in errorItems, not rejected with a status.
		assertTrue(image.getJSONArray("errorItems").getString(0).contains("text file"));
	}

	@Test
	public void odsPerPixelAreTheOdsWhoseCoverageHoldsThePixel() throws Exception {
		// HEALPix takes the colatitude, so theta is 90 minus the galactic latitude, and phi is the
		// longitude.
		final long pixel = new HealpixBase(1024, Scheme.RING).ang2pix(new Pointing(Math.toRadians(90 - M31_B), Math.toRadians(M31_L)));
		final LongRangeList expected = StandIn.queryManager().getOdsPerPixel((int) pixel, 44);
		assertFalse(expected.isEmpty());
		assertEquals(expected.toString(), json(get("/ods-per-pixel-action", "PIXEL", Long.toString(pixel), "FREQUENCY", "44")).get("data"));
		// Without FREQUENCY the request is refused with 400.
		assertEquals(400, get("/ods-per-pixel-action", "PIXEL", Long.toString(pixel)).getStatus());
	}

	@Test
	public void pixelsInRegionAreThePixelsWhoseCentresLieInTheDisc() throws Exception {
		final JSONObject json = json(get("/pixels-in-roi-action", "ROI_LON", "184.56", "ROI_LAT", "-5.78", "ROI_WIDTH", "4", "RESOLUTION", "64"));
		final HealpixBase healpix = new HealpixBase(64, Scheme.RING);
		// Latitude -5.78 gives colatitude 90 + 5.78.
		final Vec3 centre = new Vec3(new Pointing(Math.toRadians(90 + 5.78), Math.toRadians(184.56)));
		final TreeSet<Long> expected = new TreeSet<Long>();
		for (long p = 0; p < healpix.getNpix(); p++) {
			// ROI_WIDTH 4 is a diameter, so pixel centres within 2 degrees of the centre are
			// expected.
			if (healpix.pix2vec(p).angle(centre) <= Math.toRadians(2)) {
				expected.add(p);
			}
		}
		assertEquals(expected.size(), Integer.parseInt(json.getString("pixels")));
		final TreeSet<Long> listed = new TreeSet<Long>();
		// Each pair in range_pixels is read as a half-open range: "10,13" gives 10, 11 and 12.
		final Matcher range = Pattern.compile("(\\d+)\\s*[;,]\\s*(\\d+)").matcher(json.getString("range_pixels"));
		while (range.find()) {
			for (long p = Long.parseLong(range.group(1)); p < Long.parseLong(range.group(2)); p++) {
				listed.add(p);
			}
		}
		assertEquals(expected, listed);
		// Without ROI_WIDTH the request is refused with 400.
		assertEquals(400, get("/pixels-in-roi-action", "ROI_LON", "184.56", "ROI_LAT", "-5.78", "RESOLUTION", "64").getStatus());
	}

	@Test
	public void odsInRegionPerFrequencyAreTheOdsWhoseCoverageMeetsTheCircle() throws Exception {
		final Map<Integer, LongRangeList> expected = StandIn.queryManager().getIntersectingODs(circle(184.56, -5.78, 0.5), Arrays.asList(30, 857));
		final JSONObject json = json(get("/roi-to-ods-action", "ROI_CENTER", "184.56,-5.78", "ROI_RADIUS", "0.5", "FREQUENCIES", "30,857"));
		// Only the requested frequencies appear as keys.
		assertEquals(2, json.length());
		assertEquals(expected.get(30).toString(), json.getString("30"));
		assertEquals(expected.get(857).toString(), json.getString("857"));

		final LongRangeList byName = StandIn.queryManager().getIntersectingODs(circle(M31_L, M31_B, 1), Arrays.asList(70)).get(70);
		// A name as ROI_CENTER is resolved to its galactic position first, so it must match the
		// circle at M31's coordinates.
		assertEquals(byName.toString(), json(get("/roi-to-ods-action", "ROI_CENTER", "M31", "ROI_RADIUS", "1", "FREQUENCIES", "70")).getString("70"));

		// A non-numeric radius is refused with 400.
		assertEquals(400, get("/roi-to-ods-action", "ROI_CENTER", "184.56,-5.78", "ROI_RADIUS", "wide").getStatus());
	}
}
