/* Stand-in for the archive framework: part of the query model's geometry. */
package esac.archive.absi.modules.common.querybean.geometry;

import esac.archive.absi.modules.common.querybean.geometry.coordinatesystems.Angle;
import esac.archive.absi.modules.common.querybean.geometry.coordinatesystems.GalacticCoordinates;

/**
 * A circle on the sky: a centre in galactic coordinates and a radius.
 */
public class Circle implements IShape {

	private static final long serialVersionUID = 1L;

	private final GalacticCoordinates center;
	private final Angle radius;

	public Circle(final GalacticCoordinates center, final Angle radius) {
		this.center = center;
		this.radius = radius;
	}

	public GalacticCoordinates getCenter() {
		return center;
	}

	public Angle getRadius() {
		return radius;
	}

	@Override
	public String toString() {
		return "CIRCLE('GALACTIC'," + center.getLongitude().getValue() + "," + center.getLatitude().getValue() + "," + radius.getValue() + ")";
	}
}
