package esac.archive.pla.common.model.utils;

import esac.archive.absi.modules.common.querybean.QueryBean;

import java.util.ArrayList;
import java.util.List;

/**
 * A query that can be run once per value of a grouping attribute.
 */
public class ExtendedQueryBean extends QueryBean {

	private static final long serialVersionUID = 1L;

	private List<Object> groupingValues = new ArrayList<Object>();

	/** @return the values of the grouping attribute the query is run with */
	public List<Object> getGroupingValues() {
		return groupingValues;
	}

	/** @param groupingValues the values of the grouping attribute the query is run with */
	public void setGroupingValues(final List<Object> groupingValues) {
		this.groupingValues = groupingValues;
	}
}
