/*
 * Checks PlaUtils.performMatch against the value formats in PlaConstants, expecting the captured
 * groups of a whole-value match or null. It also checks PlaUtils.equatorialToGalactic on the known
 * galactic pole and centre positions in J2000 and B1950.
 */
package esac.archive.pla.sl.web.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import esac.archive.absi.modules.common.querybean.geometry.coordinatesystems.Angle;
import esac.archive.absi.modules.common.querybean.geometry.coordinatesystems.EquatorialCoordinates;
import esac.archive.absi.modules.common.querybean.geometry.coordinatesystems.GalacticCoordinates;

import java.util.Arrays;

import org.junit.Test;

/** The request value formats (PlaConstants, matched as the handlers match them) and the equatorial to galactic conversion. */
public class PlaUtilsTest {

	@Test
	public void formatsMatchWholeValuesOnly() {
		// Spaces around the numbers and the comma are allowed, and the groups come back without
		// them.
		assertEquals(Arrays.asList("120.5", "-30"), PlaUtils.performMatch(PlaConstants.ROI_CENTER_FORMAT, " 120.5 , -30"));
		assertNull(PlaUtils.performMatch(PlaConstants.ROI_CENTER_FORMAT, "-120,30"));
		// A trailing space fails, so the format must match the whole value, not just a prefix.
		assertNull(PlaUtils.performMatch(PlaConstants.ROI_CENTER_FORMAT, "120,30 "));
		assertNull(PlaUtils.performMatch(PlaConstants.ROI_CENTER_FORMAT, "M31"));
		assertEquals(Arrays.asList("2.5"), PlaUtils.performMatch(PlaConstants.DECIMAL_NUMBER_FORMAT, "2.5"));
		assertNull(PlaUtils.performMatch(PlaConstants.DECIMAL_NUMBER_FORMAT, "-2"));
		assertNull(PlaUtils.performMatch(PlaConstants.DECIMAL_NUMBER_FORMAT, "1e3"));
		assertEquals(Arrays.asList("-0.5"), PlaUtils.performMatch(PlaConstants.SIGNED_DECIMAL_NUMBER_FORMAT, "-0.5"));
		// Only the last list entry, 70, comes back as the single group, and a space before a comma
		// is allowed.
		assertEquals(Arrays.asList("70"), PlaUtils.performMatch(PlaConstants.FREQ_LIST_FORMAT, "30 ,44,70"));
		assertNull(PlaUtils.performMatch(PlaConstants.FREQ_LIST_FORMAT, "30;44"));
		// A null value gives null rather than an exception.
		assertNull(PlaUtils.performMatch(PlaConstants.FREQ_LIST_FORMAT, null));
	}

	/**
	 * Right ascension takes the given unit, while declination is always in degrees.
	 */
	private static GalacticCoordinates galactic(final double ra, final Angle.Unit unit, final double dec, final EquatorialCoordinates.Epoch epoch) {
		return PlaUtils.equatorialToGalactic(new EquatorialCoordinates(new Angle(ra, unit), new Angle(dec, Angle.Unit.DEGREES), epoch));
	}

	@Test
	public void equatorialPositionsOfEitherEpochGiveTheirGalacticPosition() {
		// the galactic north pole and centre, J2000 (right ascension in hours) and B1950
		assertEquals(90, galactic(192.85948 / 15, Angle.Unit.HOURS, 27.12825, EquatorialCoordinates.Epoch.J2000).getLatitude().getValue(), 1e-3);
		// The looser tolerance fits inputs given to fewer decimal places.
		assertEquals(90, galactic(192.25, Angle.Unit.DEGREES, 27.4, EquatorialCoordinates.Epoch.B1950).getLatitude().getValue(), 0.01);
		final GalacticCoordinates centre = galactic(265.6108, Angle.Unit.DEGREES, -28.9168, EquatorialCoordinates.Epoch.B1950);
		// Folds the longitude into -180..180 so that a result just under 360 counts as near 0:
		// 359.99 gives 539.99 % 360 - 180 = -0.01, and 0.01 gives 0.01.
		assertEquals(0, (centre.getLongitude().getValue() + 180) % 360 - 180, 0.02);
		assertEquals(0, centre.getLatitude().getValue(), 0.02);
	}
}
