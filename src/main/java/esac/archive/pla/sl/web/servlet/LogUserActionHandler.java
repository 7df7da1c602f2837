/*
 * Records an "OPEN_EX_SUP" user action for the requesting user on GET or POST and writes no
 * response body. The origin taken from the request and an AddableHttpRequest wrapper of the
 * request are used to look up the user details, which are then passed to the action log together
 * with the original request.
 */
package esac.archive.pla.sl.web.servlet;

import esac.archive.absi.interfaces.common.transferobjects.controls.UserTO;
import esac.archive.pla.sl.web.util.PlaBackEndUtils;
import esac.archive.pla.sl.web.util.PlaUtils;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletRequestWrapper;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;

public class LogUserActionHandler extends HttpServlet {
	
	
	private static final long serialVersionUID = -4376561921506996230L;
	private static final Logger logger = Logger.getLogger(LogUserActionHandler.class);


	public void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException,
			IOException {
		
		/*
		 * Well Know Origin strings, used to store some user statistics for specific
		 * users
		 */
		String origin = PlaUtils.getOrigin(request);
		HttpServletRequestWrapper wrappedRequest = new AddableHttpRequest(request);
		UserTO user = PlaUtils.getPlaUserDetails(wrappedRequest,origin);
		
		PlaBackEndUtils.logUserAction(user, "OPEN_EX_SUP", request);
	}
	
	public void doPost(HttpServletRequest req, HttpServletResponse resp)
			throws ServletException, IOException {
		// POST is handled exactly as GET.
		doGet(req, resp);
	}
}
