/* Stand-in for the archive framework: an HTTP error code and its message. */
package esac.archive.absi.modules.cl.aio.bean;

/**
 * An HTTP status code and the message that goes with it.
 */
public class ErrorBean {

	private final int code;
	private final String message;

	public ErrorBean(final int code, final String message) {
		this.code = code;
		this.message = message;
	}

	/** @return the HTTP status code */
	public int getCode() {
		return code;
	}

	/** @return the message */
	public String getMessage() {
		return message;
	}
}
