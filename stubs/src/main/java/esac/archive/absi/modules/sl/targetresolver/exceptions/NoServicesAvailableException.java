/* Stand-in for the archive framework: no name resolver service could be reached. */
package esac.archive.absi.modules.sl.targetresolver.exceptions;

/**
 * Thrown when no name resolver service could be reached.
 */
public class NoServicesAvailableException extends Exception {

	private static final long serialVersionUID = 1L;

	public NoServicesAvailableException(final String message, final Throwable cause) {
		super(message, cause);
	}
}
