/* Stand-in for the archive framework: a remote service could not be reached or failed. */
package esac.archive.absi.interfaces.common.model.exceptions;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * A remote service could not be reached or failed.
 */
public class RemoteServiceException extends Exception {

	private static final long serialVersionUID = 1L;

	/** @param cause the failure */
	public RemoteServiceException(final Throwable cause) {
		super(cause);
	}

	/** @return the stack trace as text */
	public String getGeneratedStackTrace() {
		StringWriter writer = new StringWriter();
		printStackTrace(new PrintWriter(writer));
		return writer.toString();
	}
}
