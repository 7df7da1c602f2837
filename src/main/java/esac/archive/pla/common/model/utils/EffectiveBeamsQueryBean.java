package esac.archive.pla.common.model.utils;

import java.io.Serializable;
import java.util.List;

/**
 * A request for the effective beams of a frequency (or detector) of a release at HEALPix pixels.
 */
public class EffectiveBeamsQueryBean implements Serializable {

	private static final long serialVersionUID = 1L;

	/** One beam at the region's centre, one per corner of the region, or their average. */
	public enum QueryType { SINGLE, MULTIPLE, AVERAGE }

	private final QueryType queryType;
	private final Integer frequency;
	private final String detector;
	private final String release;
	private final List<String> healpixIndexes;

	/**
	 * @param queryType kind of request
	 * @param frequency frequency
	 * @param detector detector, or null
	 * @param release release name
	 * @param healpixIndexes pixels (RING) whose beams are asked
	 */
	public EffectiveBeamsQueryBean(final QueryType queryType, final Integer frequency, final String detector, final String release,
			final List<String> healpixIndexes) {
		this.queryType = queryType;
		this.frequency = frequency;
		this.detector = detector;
		this.release = release;
		this.healpixIndexes = healpixIndexes;
	}

	public QueryType getQueryType() {
		return queryType;
	}

	public Integer getFrequency() {
		return frequency;
	}

	public String getDetector() {
		return detector;
	}

	public String getRelease() {
		return release;
	}

	public List<String> getHealpixIndexes() {
		return healpixIndexes;
	}
}
