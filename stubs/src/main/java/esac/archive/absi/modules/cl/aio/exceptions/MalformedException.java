/* Stand-in for the archive framework: a malformed request (answered with 400). */
package esac.archive.absi.modules.cl.aio.exceptions;

/**
 * Raised when a request lacks what it needs.
 */
public class MalformedException extends Exception {

	private static final long serialVersionUID = 1L;

	/** @param message what is wrong */
	public MalformedException(final String message) {
		super(message);
	}
}
