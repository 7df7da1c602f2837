/* Stand-in for the archive framework: the display of a logged-in user. */
package esac.archive.absi.modules.cl.aio.view;

import esac.archive.absi.interfaces.common.transferobjects.controls.UserTO;
import esac.archive.absi.modules.cl.aio.interfaces.CredentialsDisplayInterface;

import java.io.IOException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.json.JSONObject;

/**
 * Writes the user's name as JSON.
 */
public class CredentialsDisplay implements CredentialsDisplayInterface {

	private final HttpServletResponse response;
	private final UserTO userTO;

	/**
	 * @param request the request
	 * @param response where the user is written
	 * @param userTO the logged-in user
	 */
	public CredentialsDisplay(final HttpServletRequest request, final HttpServletResponse response, final UserTO userTO) {
		this.response = response;
		this.userTO = userTO;
	}

	@Override
	public void show() throws IOException {
		response.setContentType("application/json");
		response.getWriter().print(new JSONObject().put("username", userTO.getUserName()));
	}
}
