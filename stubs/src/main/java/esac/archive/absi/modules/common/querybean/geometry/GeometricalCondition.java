/* Stand-in for the archive framework: part of the query model's geometry. */
package esac.archive.absi.modules.common.querybean.geometry;

import esac.archive.absi.modules.common.querybean.Condition;

/**
 * CONTAINS(shape, target)=1: the target lies in the shape.
 */
public class GeometricalCondition implements Condition {

	private static final long serialVersionUID = 1L;

	private final IShape leftOperand;
	private final String rightOperand;

	/**
	 * @param leftOperand the shape
	 * @param rightOperand the name of what must lie in it
	 */
	public GeometricalCondition(final IShape leftOperand, final String rightOperand) {
		this.leftOperand = leftOperand;
		this.rightOperand = rightOperand;
	}

	public IShape getLeftOperand() {
		return leftOperand;
	}

	@Override
	public String toString() {
		return "CONTAINS(" + leftOperand + "," + rightOperand + ")=1";
	}
}
