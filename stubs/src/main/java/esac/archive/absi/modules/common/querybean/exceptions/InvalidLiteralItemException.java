/* Stand-in for the archive framework: part of the query model (QueryBean). */
package esac.archive.absi.modules.common.querybean.exceptions;

/**
 * A literal does not fit its type.
 */
public class InvalidLiteralItemException extends Exception {

	private static final long serialVersionUID = 1L;

	/** @param message what went wrong */
	public InvalidLiteralItemException(final String message) {
		super(message);
	}
}
