/* Stand-in for the archive framework: ecliptic sky coordinates. */
package esac.archive.absi.modules.common.skycoords;

/**
 * Ecliptic longitude and latitude in degrees (J2000).
 */
public class EclipticCoordinates {

	private static final double OBLIQUITY = Math.toRadians(23.4392911);

	private final double lon;
	private final double lat;

	/**
	 * @param lon ecliptic longitude in degrees
	 * @param lat ecliptic latitude in degrees
	 */
	public EclipticCoordinates(final double lon, final double lat) {
		this.lon = lon;
		this.lat = lat;
	}

	/** @return the same position in J2000 equatorial coordinates */
	public EquatorialCoordinates toEquatorial() {
		double l = Math.toRadians(lon);
		double b = Math.toRadians(lat);
		double ra = Math.atan2(Math.sin(l) * Math.cos(OBLIQUITY) - Math.tan(b) * Math.sin(OBLIQUITY), Math.cos(l));
		double dec = Math.asin(Math.sin(b) * Math.cos(OBLIQUITY) + Math.cos(b) * Math.sin(OBLIQUITY) * Math.sin(l));
		return new EquatorialCoordinates((Math.toDegrees(ra) + 360.0) % 360.0, Math.toDegrees(dec));
	}
}
