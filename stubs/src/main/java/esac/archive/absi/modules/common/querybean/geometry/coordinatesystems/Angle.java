/* Stand-in for the archive framework: part of the query model's geometry. */
package esac.archive.absi.modules.common.querybean.geometry.coordinatesystems;

import java.io.Serializable;

/**
 * An angle: a value and its unit.
 */
public class Angle implements Serializable {

	private static final long serialVersionUID = 1L;

	/** Units of an angle. */
	public enum Unit { DEGREES, HOURS }

	private final double value;
	private final Unit unit;

	public Angle(final double value, final Unit unit) {
		this.value = value;
		this.unit = unit;
	}

	public double getValue() {
		return value;
	}

	/** @return the angle in degrees */
	public double getDegrees() {
		return unit == Unit.HOURS ? value * 15.0 : value;
	}

	@Override
	public String toString() {
		return value + " " + unit;
	}
}
