/* Stand-in for the archive framework: galactic sky coordinates. */
package esac.archive.absi.modules.common.skycoords;

/**
 * Galactic longitude, in [0,360), and latitude, in degrees.
 */
public class GalacticCoordinates {

	private final double lon;
	private final double lat;

	/**
	 * @param lon galactic longitude in degrees
	 * @param lat galactic latitude in degrees
	 */
	public GalacticCoordinates(final double lon, final double lat) {
		double l = lon % 360.0;
		this.lon = l < 0 ? l + 360.0 : l;
		this.lat = lat;
	}

	/** @return the galactic longitude in degrees */
	public double getLongitude() {
		return lon;
	}

	/** @return the galactic latitude in degrees */
	public double getLatitude() {
		return lat;
	}
}
