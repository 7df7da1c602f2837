/* Stand-in for the archive framework: part of the query model (QueryBean). */
package esac.archive.absi.modules.common.querybean;

import esac.archive.absi.interfaces.common.entitymodel.LiteralType;
import esac.archive.absi.modules.common.querybean.exceptions.InvalidLiteralItemException;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

/**
 * A literal value of a given type; text is converted to that type.
 */
public class LiteralItem implements ScalarItem {

	private static final long serialVersionUID = 1L;

	private final Object value;

	/**
	 * @param value the value, or its text
	 * @param type its type
	 * @throws InvalidLiteralItemException when the value does not fit the type
	 */
	public LiteralItem(final Object value, final LiteralType type) throws InvalidLiteralItemException {
		try {
			this.value = convert(value, type);
		} catch (Exception e) {
			throw new InvalidLiteralItemException("Invalid " + type + " literal: " + value);
		}
	}

	private static Object convert(final Object value, final LiteralType type) throws Exception {
		if (value == null || !(value instanceof String) || type == LiteralType.STRING) {
			return value;
		}
		String text = ((String) value).trim();
		switch (type) {
		case INTEGER: return Integer.valueOf(text);
		case LONG: return Long.valueOf(text);
		case DOUBLE: return Double.valueOf(text);
		case BOOLEAN: return Boolean.valueOf(text);
		case DATE:
			SimpleDateFormat format = new SimpleDateFormat(text.length() > 10 ? "yyyy-MM-dd HH:mm:ss" : "yyyy-MM-dd");
			format.setTimeZone(TimeZone.getTimeZone("UTC"));
			return format.parse(text);
		default: return value;
		}
	}

	/** @return the value */
	public Object getValue() {
		return value;
	}

	@Override
	public String toString() {
		return value instanceof String || value instanceof Date ? "'" + value + "'" : String.valueOf(value);
	}
}
