/* Stand-in for the archive framework: the name resolver found no object of that name. */
package esac.archive.absi.modules.sl.targetresolver.exceptions;

/**
 * Thrown when the name resolver found no object of that name.
 */
public class EmptyResultException extends Exception {

	private static final long serialVersionUID = 1L;

	public EmptyResultException(final String message, final Throwable cause) {
		super(message, cause);
	}
}
