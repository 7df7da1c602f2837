/* Stand-in for the archive framework: part of the query model (QueryBean). */
package esac.archive.absi.modules.common.querybean;

/**
 * operand BETWEEN low AND high, both ends included.
 */
public class Between implements Condition {

	private static final long serialVersionUID = 1L;

	private final ScalarItem operand;
	private final ScalarItem low;
	private final ScalarItem high;

	public Between(final ScalarItem operand, final ScalarItem low, final ScalarItem high) {
		this.operand = operand;
		this.low = low;
		this.high = high;
	}

	public ScalarItem getOperand() {
		return operand;
	}

	public ScalarItem getLow() {
		return low;
	}

	public ScalarItem getHigh() {
		return high;
	}

	@Override
	public String toString() {
		return "(" + operand + " BETWEEN " + low + " AND " + high + ")";
	}
}
