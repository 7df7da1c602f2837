package esac.archive.pla.common.model.transferobjects;

import esac.archive.absi.modules.common.resultbean.ResultBeanItem;
import esac.archive.pla.common.entitymodel.ERelease;

import java.util.Date;

/**
 * A row of the RELEASE entity.
 */
public class ReleaseTO extends ResultBeanItem {

	private static final long serialVersionUID = 1L;

	/** @return the release name */
	public String getName() {
		return (String) getAttribute(ERelease.getInstance().NAME);
	}

	/** @return the release date */
	public Date getDate() {
		return (Date) getAttribute(ERelease.getInstance().DATE);
	}
}
