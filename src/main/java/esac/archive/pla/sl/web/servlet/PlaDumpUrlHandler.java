/*
 * Streams the content of a given URL back to the client using the requesting user's credentials,
 * but only when the URL starts with one of the configured archive prefixes. GET and POST behave
 * the same. A missing URL gives 400, a URL outside the prefixes gives 403, and a failure while
 * dumping gives 400 with the exception message.
 */
package esac.archive.pla.sl.web.servlet;

import esac.archive.absi.interfaces.common.transferobjects.controls.UserTO;
import esac.archive.absi.modules.cl.aio.util.Utils;
import esac.archive.pla.sl.web.util.ConfigProperties;
import esac.archive.pla.sl.web.util.PlaUtils;

import java.io.IOException;
import java.util.Arrays;
import java.util.List;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;

public class PlaDumpUrlHandler extends HttpServlet {
	
	
	private static final long serialVersionUID = -4376561921506996230L;
	private static final Logger logger = Logger.getLogger(PlaDumpUrlHandler.class);
	/** The archive's own servers (URL prefixes), the only ones the user's credentials are sent to */
	private static final List<String> ALLOWED_URLS = Arrays.asList(ConfigProperties.getProperty("dump.url.allowed").split(","));

	public void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException,
			IOException {
		String url = request.getParameter("URL");
		if((url==null)){
			String errorMsg = "Param [URL] must be specified in URL";
			PlaUtils.sendJsonResponse(response, Integer.valueOf(HttpServletResponse.SC_BAD_REQUEST), errorMsg);
	    	return;
		}
		// Matching is by plain prefix: with dump.url.allowed set to two prefixes separated by a
		// comma, a URL passes only if it begins with one of them, and since no trimming is done, a
		// space after the comma becomes part of the second prefix.
		if (ALLOWED_URLS.stream().noneMatch(url::startsWith)) {
			PlaUtils.sendJsonResponse(response, Integer.valueOf(HttpServletResponse.SC_FORBIDDEN), "Param [URL] must point to the archive");
			return;
		}
		UserTO userTO = PlaUtils.getPlaUserDetails(request);
		try{
    		Utils.dumpURL(userTO.getUserName(), userTO.getPassword(), url, response);
    	}catch(Exception e){
    		logger.error("[PlaDumpUrlHandler.doGet] Exception", e);
    		PlaUtils.sendJsonResponse(response, Integer.valueOf(HttpServletResponse.SC_BAD_REQUEST), "Error in the URL dump " + e.getMessage());
		}
	}
	public void doPost(HttpServletRequest req, HttpServletResponse resp)
			throws ServletException, IOException {
		doGet(req, resp);
	}
}
