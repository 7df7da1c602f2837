/* Stand-in for the archive framework: an object a name resolver found. */
package esac.archive.absi.modules.sl.targetresolver;

/**
 * A named object and its equatorial position.
 */
public class AstronomicalObject {

	private final String name;
	private final double raInHours;
	private final double decInDegrees;
	private final TargetResolver.Epoch epoch;

	/**
	 * @param name main identifier
	 * @param raInHours right ascension in hours
	 * @param decInDegrees declination in degrees
	 * @param epoch epoch of the position
	 */
	public AstronomicalObject(final String name, final double raInHours, final double decInDegrees, final TargetResolver.Epoch epoch) {
		this.name = name;
		this.raInHours = raInHours;
		this.decInDegrees = decInDegrees;
		this.epoch = epoch;
	}

	/** @return the right ascension in hours */
	public double getRaInHours() {
		return raInHours;
	}

	/** @return the declination in degrees */
	public double getDecInDegrees() {
		return decInDegrees;
	}

	/** @return the epoch of the position */
	public TargetResolver.Epoch getEpoch() {
		return epoch;
	}
}
