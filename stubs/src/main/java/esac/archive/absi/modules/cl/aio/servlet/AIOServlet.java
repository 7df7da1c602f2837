/* Stand-in for the archive framework: the base servlet, reading the settings and the request's user. */
package esac.archive.absi.modules.cl.aio.servlet;

import esac.archive.absi.interfaces.common.transferobjects.controls.UserTO;
import esac.archive.absi.modules.cl.aio.util.EnvironmentDefs;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;

/**
 * Fills EnvironmentDefs from the context parameters and tells who a request comes from.
 */
public class AIOServlet extends HttpServlet {

	private static final long serialVersionUID = 1L;

	@Override
	public void init() throws ServletException {
		try {
			EnvironmentDefs.init(getServletContext());
		} catch (ReflectiveOperationException e) {
			throw new ServletException("Cannot create the project classes factory", e);
		}
	}

	/**
	 * @return the user of the USERNAME and PASSWORD parameters, else of the HTTP Basic authorization, else
	 *         the default user; with the request's remote address and host
	 */
	public UserTO getUserDetails(final HttpServletRequest request) {
		String name = request.getParameter("USERNAME");
		String password = request.getParameter("PASSWORD");
		final String authorization = request.getHeader("Authorization");
		if (name == null && authorization != null && authorization.startsWith("Basic ")) {
			final String[] pair = new String(Base64.getDecoder().decode(authorization.substring(6).trim()),
					StandardCharsets.UTF_8).split(":", 2);
			name = pair[0];
			password = pair.length > 1 ? pair[1] : "";
		}
		if (name == null) {
			name = EnvironmentDefs.getDEFAULT_USERNAME();
			password = EnvironmentDefs.getDEFAULT_AIOPASSWORD();
		}
		final UserTO user = new UserTO(name, password);
		user.setInternetSite(request.getRemoteAddr());
		user.setDnsName(request.getRemoteHost());
		return user;
	}
}
