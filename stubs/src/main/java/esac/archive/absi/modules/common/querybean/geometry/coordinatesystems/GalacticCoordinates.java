/* Stand-in for the archive framework: part of the query model's geometry. */
package esac.archive.absi.modules.common.querybean.geometry.coordinatesystems;

import java.io.Serializable;

/**
 * Galactic longitude and latitude.
 */
public class GalacticCoordinates implements Serializable {

	private static final long serialVersionUID = 1L;

	private final Angle longitude;
	private final Angle latitude;

	public GalacticCoordinates(final Angle longitude, final Angle latitude) {
		this.longitude = longitude;
		this.latitude = latitude;
	}

	public Angle getLongitude() {
		return longitude;
	}

	public Angle getLatitude() {
		return latitude;
	}

	@Override
	public String toString() {
		return "l " + longitude + ", b " + latitude;
	}
}
