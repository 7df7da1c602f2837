/* Stand-in for the archive framework: the base of the data request error displays. */
package esac.archive.absi.modules.cl.aio.view;

import esac.archive.absi.interfaces.common.model.exceptions.AuthorizationException;
import esac.archive.absi.modules.cl.aio.bean.ErrorBean;
import esac.archive.absi.modules.cl.aio.exceptions.MalformedException;
import esac.archive.absi.modules.cl.aio.interfaces.DataRequestErrorDisplayInterface;
import esac.archive.absi.modules.cl.aio.util.Translator;

import java.io.FileNotFoundException;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Maps the exception of a failed data request to an HTTP error code and message.
 */
public abstract class DataRequestErrorDisplay implements DataRequestErrorDisplayInterface {

	protected final String protocol;
	protected final HttpServletResponse response;
	protected final Exception errorException;

	/**
	 * @param invokingServlet the servlet
	 * @param request the request (its PROTOCOL, default HTTP)
	 * @param response where the error is written
	 */
	public DataRequestErrorDisplay(final HttpServlet invokingServlet, final HttpServletRequest request,
			final HttpServletResponse response) {
		this(invokingServlet, request, response, new Exception("Unknown error"));
	}

	/**
	 * @param invokingServlet the servlet
	 * @param request the request (its PROTOCOL, default HTTP)
	 * @param response where the error is written
	 * @param errorException what went wrong
	 */
	public DataRequestErrorDisplay(final HttpServlet invokingServlet, final HttpServletRequest request,
			final HttpServletResponse response, final Exception errorException) {
		final String requested = Translator.getValueNotNull(request, "PROTOCOL");
		this.protocol = requested.isEmpty() ? "HTTP" : requested;
		this.response = response;
		this.errorException = errorException;
	}

	/** @return the HTTP error code and message of the exception (or of the cause of a runtime exception) */
	public ErrorBean getErrorCode() {
		final Throwable error = errorException instanceof RuntimeException && errorException.getCause() != null
				? errorException.getCause() : errorException;
		if (error instanceof AuthorizationException) {
			return new ErrorBean(HttpServletResponse.SC_UNAUTHORIZED, "Authentication needed");
		} else if (error instanceof MalformedException || error instanceof IllegalArgumentException) {
			return new ErrorBean(HttpServletResponse.SC_BAD_REQUEST, "Bad request");
		} else if (error instanceof FileNotFoundException) {
			return new ErrorBean(HttpServletResponse.SC_NOT_FOUND, "No data found");
		}
		return new ErrorBean(HttpServletResponse.SC_INTERNAL_SERVER_ERROR, "Internal server error");
	}
}
