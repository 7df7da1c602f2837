package esac.archive.pla.common.model.transferobjects;

import esac.archive.absi.modules.common.resultbean.ResultBeanItem;

/**
 * A row of the DETECTOR_SET entity.
 */
public class DetectorSetTO extends ResultBeanItem {

	private static final long serialVersionUID = 1L;
}
