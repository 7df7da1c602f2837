/* Stand-in for the archive framework: the display of a failed login. */
package esac.archive.absi.modules.cl.aio.view;

import esac.archive.absi.modules.cl.aio.interfaces.CredentialsErrorDisplayInterface;

import java.io.IOException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.json.JSONObject;

/**
 * Answers 401 with the error's message as JSON.
 */
public class CredentialsErrorDisplay implements CredentialsErrorDisplayInterface {

	private final HttpServletResponse response;
	private final Exception errorException;

	/**
	 * @param request the request
	 * @param response where the error is written
	 * @param errorException what went wrong
	 */
	public CredentialsErrorDisplay(final HttpServletRequest request, final HttpServletResponse response,
			final Exception errorException) {
		this.response = response;
		this.errorException = errorException;
	}

	@Override
	public void show() throws IOException {
		response.setStatus(HttpServletResponse.SC_UNAUTHORIZED);
		response.setContentType("application/json");
		response.getWriter().print(new JSONObject().put("message", String.valueOf(errorException.getMessage())));
	}
}
