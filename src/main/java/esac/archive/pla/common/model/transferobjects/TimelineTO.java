package esac.archive.pla.common.model.transferobjects;

import esac.archive.absi.modules.common.resultbean.ResultBeanItem;
import esac.archive.pla.common.entitymodel.ETimeLine;

/**
 * A row of the TIMELINE entity.
 */
public class TimelineTO extends ResultBeanItem {

	private static final long serialVersionUID = 1L;

	/** @return the timeline OID */
	public Long getTimelineOid() {
		return (Long) getAttribute(ETimeLine.getInstance().TIMELINE_OID);
	}
}
