/* Stand-in for the archive framework: units of sky angles. */
package esac.archive.absi.modules.common.skycoords;

/**
 * Units of an angle on the sky.
 */
public enum AngleUnit {
	DEGREES(1.0), HOURS(15.0), RADIANS(180.0 / Math.PI);

	private final double degrees;

	AngleUnit(final double degrees) {
		this.degrees = degrees;
	}

	/** @return the factor turning a value in unit from into unit to */
	public static double convert(final AngleUnit from, final AngleUnit to) {
		return from.degrees / to.degrees;
	}
}
