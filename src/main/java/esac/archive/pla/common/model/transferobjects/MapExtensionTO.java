package esac.archive.pla.common.model.transferobjects;

import esac.archive.absi.modules.common.resultbean.ResultBeanItem;

import java.util.ArrayList;
import java.util.List;

/**
 * A row of the MAP_EXTENSION entity, with the columns of that extension.
 */
public class MapExtensionTO extends ResultBeanItem {

	private static final long serialVersionUID = 1L;

	private List<MapExtensionColumnTO> columns = new ArrayList<MapExtensionColumnTO>();

	/** @return the columns, in file order (empty when none) */
	public List<MapExtensionColumnTO> getColumns() {
		return columns;
	}
}
