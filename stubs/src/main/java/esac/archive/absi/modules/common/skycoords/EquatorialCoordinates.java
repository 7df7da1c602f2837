/* Stand-in for the archive framework: equatorial sky coordinates. */
package esac.archive.absi.modules.common.skycoords;

/**
 * J2000 right ascension and declination in degrees.
 */
public class EquatorialCoordinates {

	private static final double POLE_RA = Math.toRadians(192.85948);
	private static final double POLE_DEC = Math.toRadians(27.12825);
	private static final double NCP_LON = 122.93192;

	private final double ra;
	private final double dec;

	/**
	 * @param raDeg right ascension in degrees
	 * @param decDeg declination in degrees
	 */
	public EquatorialCoordinates(final double raDeg, final double decDeg) {
		this.ra = raDeg;
		this.dec = decDeg;
	}

	/** @return the same position in galactic coordinates */
	public GalacticCoordinates toGalactic() {
		double a = Math.toRadians(ra) - POLE_RA;
		double d = Math.toRadians(dec);
		double b = Math.asin(Math.sin(d) * Math.sin(POLE_DEC) + Math.cos(d) * Math.cos(POLE_DEC) * Math.cos(a));
		double l = NCP_LON - Math.toDegrees(Math.atan2(Math.cos(d) * Math.sin(a),
				Math.sin(d) * Math.cos(POLE_DEC) - Math.cos(d) * Math.sin(POLE_DEC) * Math.cos(a)));
		return new GalacticCoordinates(l, Math.toDegrees(b));
	}
}
