/* Stand-in for the archive framework: part of the query model (QueryBean). */
package esac.archive.absi.modules.common.querybean;

/**
 * left OPERATOR right; a null right operand compares with NULL.
 */
public class Comparison implements Condition {

	private static final long serialVersionUID = 1L;

	/** The comparison operators. */
	public enum Type { EQ, NE, LT, LE, GT, GE, LIKE }

	private final Type type;
	private final ScalarItem left;
	private final ScalarItem right;

	/**
	 * @param type operator
	 * @param left left operand
	 * @param right right operand, or null
	 */
	public Comparison(final Type type, final ScalarItem left, final ScalarItem right) {
		this.type = type;
		this.left = left;
		this.right = right;
	}

	public Type getType() {
		return type;
	}

	public ScalarItem getLeftOperand() {
		return left;
	}

	public ScalarItem getRightOperand() {
		return right;
	}

	@Override
	public String toString() {
		return "(" + left + " " + type + " " + right + ")";
	}
}
