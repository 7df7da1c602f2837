/* Stand-in for the archive framework: one row of a query result. */
package esac.archive.absi.interfaces.common.resultbean;

import java.io.Serializable;
import java.util.Map;

/**
 * One row: values keyed by Attribute, EntityItem, FunctionItem or String.
 */
public interface IResultBeanItem extends Serializable {

	/** @return the values of the row, in selection order */
	@SuppressWarnings("rawtypes")
	Map getAttributes();

	/** @return the value under that key */
	Object getAttribute(Object key);

	/** sets the value under that key */
	void setAttribute(Object key, Object value);
}
