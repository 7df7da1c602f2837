/* Stand-in for the archive framework: the name resolver's answer could not be read. */
package esac.archive.absi.modules.sl.targetresolver.exceptions;

/**
 * Thrown when the name resolver's answer could not be read.
 */
public class InvalidDataException extends Exception {

	private static final long serialVersionUID = 1L;

	public InvalidDataException(final String message, final Throwable cause) {
		super(message, cause);
	}
}
