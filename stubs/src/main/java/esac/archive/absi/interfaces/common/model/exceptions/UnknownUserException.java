/* Stand-in for the archive framework: a checked service exception. */
package esac.archive.absi.interfaces.common.model.exceptions;

/**
 * Raised by the archive services; see its name.
 */
public class UnknownUserException extends Exception {

	private static final long serialVersionUID = 1L;

	/** @param message what went wrong */
	public UnknownUserException(final String message) {
		super(message);
	}
}
