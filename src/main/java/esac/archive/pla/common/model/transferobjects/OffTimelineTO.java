package esac.archive.pla.common.model.transferobjects;

/**
 * An offset timeline of a science timeline, for one half of the ring.
 */
public class OffTimelineTO extends TimelineTO {

	private static final long serialVersionUID = 1L;

	private Boolean ringHalf;

	/** @return which half of the ring it covers */
	public Boolean getRingHalf() {
		return ringHalf;
	}

	/** @param ringHalf which half of the ring it covers */
	public void setRingHalf(final Boolean ringHalf) {
		this.ringHalf = ringHalf;
	}
}
