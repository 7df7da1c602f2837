/* Stand-in for the archive framework: an unexpected failure wrapped as a runtime exception. */
package esac.archive.absi.interfaces.common.model.exceptions;

/**
 * An unexpected failure, wrapped.
 */
public class RuntimeArchiveNestedException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	/** @param cause the failure */
	public RuntimeArchiveNestedException(final Throwable cause) {
		super(cause);
	}

	/** @param message what went wrong */
	public RuntimeArchiveNestedException(final String message) {
		super(message);
	}

	public RuntimeArchiveNestedException(final String message, final Throwable cause) {
		super(message, cause);
	}
}
