/* Stand-in for the archive framework: part of the query model (QueryBean). */
package esac.archive.absi.modules.common.querybean;

import java.util.ArrayList;
import java.util.List;

/**
 * One of its conditions holds.
 */
public class Disjunction implements Condition {

	private static final long serialVersionUID = 1L;

	private final List<Condition> conditions;

	/** @param conditions the conditions */
	public Disjunction(final List<Condition> conditions) {
		this.conditions = new ArrayList<Condition>(conditions);
	}

	public List<Condition> getConditions() {
		return conditions;
	}

	@Override
	public String toString() {
		return "OR" + conditions;
	}
}
