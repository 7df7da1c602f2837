/* Stand-in for the archive framework: the base of the metadata error displays. */
package esac.archive.absi.modules.cl.aio.view;

import esac.archive.absi.interfaces.common.model.exceptions.AuthorizationException;
import esac.archive.absi.interfaces.common.model.exceptions.QuotaExceededException;
import esac.archive.absi.modules.cl.aio.interfaces.MetadataErrorDisplayInterface;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Maps the exception of a failed metadata request to an HTTP error code and message.
 */
public abstract class MetadataErrorDisplay implements MetadataErrorDisplayInterface {

	/** Error code of data the user may not see. */
	public static final int PROPRIETARYERROR = 1;

	protected final HttpServletResponse response;
	protected final Exception errorException;
	protected final int errorCode;

	/**
	 * @param request the request
	 * @param response where the error is written
	 * @param errorException what went wrong
	 * @param returnType the return type asked for
	 */
	public MetadataErrorDisplay(final HttpServletRequest request, final HttpServletResponse response,
			final Exception errorException, final String returnType) {
		this.response = response;
		this.errorException = errorException;
		if (errorException instanceof AuthorizationException) {
			errorCode = PROPRIETARYERROR;
		} else if (errorException instanceof QuotaExceededException) {
			errorCode = HttpServletResponse.SC_REQUEST_ENTITY_TOO_LARGE;
		} else if (errorException instanceof IllegalArgumentException) {
			errorCode = HttpServletResponse.SC_BAD_REQUEST;
		} else {
			errorCode = HttpServletResponse.SC_INTERNAL_SERVER_ERROR;
		}
	}

	/** @return the message of the error code */
	public String getErrorHTTP() {
		switch (errorCode) {
		case PROPRIETARYERROR:
			return "Proprietary data: authentication needed";
		case HttpServletResponse.SC_REQUEST_ENTITY_TOO_LARGE:
			return "Too many records requested";
		case HttpServletResponse.SC_BAD_REQUEST:
			return "Bad request";
		default:
			return "Internal server error";
		}
	}
}
