package esac.archive.pla.common.model.transferobjects;

import java.util.ArrayList;
import java.util.List;

/**
 * A science timeline, with its pointing timeline and its offset timelines.
 */
public class SciTimelineTO extends TimelineTO {

	private static final long serialVersionUID = 1L;

	private TimelineTO pointing;
	private List<OffTimelineTO> offTimelines = new ArrayList<OffTimelineTO>();

	/** @return the pointing timeline, or null */
	public TimelineTO getPointing() {
		return pointing;
	}

	/** @param pointing the pointing timeline */
	public void setPointing(final TimelineTO pointing) {
		this.pointing = pointing;
	}

	/** @return the offset timelines (empty when none) */
	public List<OffTimelineTO> getOffTimelines() {
		return offTimelines;
	}
}
