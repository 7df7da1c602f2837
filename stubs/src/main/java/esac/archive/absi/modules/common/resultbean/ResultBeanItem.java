/* Stand-in for the archive framework: one row of a query result. */
package esac.archive.absi.modules.common.resultbean;

import esac.archive.absi.interfaces.common.resultbean.IResultBeanItem;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * One row of a result, keeping its values in insertion order.
 */
public class ResultBeanItem implements IResultBeanItem {

	private static final long serialVersionUID = 1L;

	private final Map<Object, Object> attributes = new LinkedHashMap<Object, Object>();

	@SuppressWarnings("rawtypes")
	@Override
	public Map getAttributes() {
		return attributes;
	}

	@Override
	public Object getAttribute(final Object key) {
		return attributes.get(key);
	}

	@Override
	public void setAttribute(final Object key, final Object value) {
		attributes.put(key, value);
	}

	@Override
	public String toString() {
		return attributes.toString();
	}
}
