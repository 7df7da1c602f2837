package esac.archive.pla.sl.web.util.geometry;

import java.math.BigDecimal;

/**
 * Sexagesimal formatting of sky coordinates.
 */
public final class GeometryUtils {

	private GeometryUtils() {
	}

	/** @return the right ascension (decimal hours) as "hh:mm:ss.ss" */
	public static String formatDecimalRa(final BigDecimal hours) {
		final long hundredths = Math.round(hours.doubleValue() * 360000);
		return String.format("%02d:%02d:%02d.%02d", hundredths / 360000, hundredths / 6000 % 60, hundredths / 100 % 60, hundredths % 100);
	}

	/** @return the angle (decimal degrees) as "+dd:mm:ss.s" */
	public static String formatDecimalDegrees(final BigDecimal degrees) {
		final long tenths = Math.round(Math.abs(degrees.doubleValue()) * 36000);
		return String.format("%s%02d:%02d:%02d.%d", degrees.signum() < 0 ? "-" : "+", tenths / 36000, tenths / 600 % 60, tenths / 10 % 60,
				tenths % 10);
	}
}
