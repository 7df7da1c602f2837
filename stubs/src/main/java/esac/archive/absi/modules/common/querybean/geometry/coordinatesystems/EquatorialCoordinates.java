/* Stand-in for the archive framework: part of the query model's geometry. */
package esac.archive.absi.modules.common.querybean.geometry.coordinatesystems;

import java.io.Serializable;

/**
 * Right ascension, declination and the epoch they refer to.
 */
public class EquatorialCoordinates implements Serializable {

	private static final long serialVersionUID = 1L;

	/** Epochs of equatorial coordinates. */
	public enum Epoch { J2000, B1950 }

	private final Angle ra;
	private final Angle dec;
	private final Epoch epoch;

	public EquatorialCoordinates(final Angle ra, final Angle dec, final Epoch epoch) {
		this.ra = ra;
		this.dec = dec;
		this.epoch = epoch;
	}

	public Angle getRa() {
		return ra;
	}

	public Angle getDec() {
		return dec;
	}

	public Epoch getEpoch() {
		return epoch;
	}

	@Override
	public String toString() {
		return "RA " + ra + ", Dec " + dec + " " + epoch;
	}
}
