/*
 * Sends the result of a data retrieval to the client. The constructor stores the request context
 * and resolves the protocol. show() then picks a path. With no locations it sends a 404 JSON
 * message. A single location over HTTP is streamed through PlaUtils.dumpURL with the user's
 * credentials. Any other case prints a JSON array of the location URIs.
 */
package esac.archive.pla.sl.web.view;

import esac.archive.absi.interfaces.common.transferobjects.controls.UserTO;
import esac.archive.absi.modules.cl.aio.interfaces.DataDisplayInterface;
import esac.archive.absi.modules.cl.aio.util.Translator;
import esac.archive.absi.modules.common.retrievalresultbean.RetrievalResultbean;
import esac.archive.pla.sl.web.util.PlaUtils;

import java.net.URL;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;

public class PlaDataDisplay implements DataDisplayInterface {

	/** the logger */
	static Logger logger = Logger.getLogger(PlaDataDisplay.class);

	protected UserTO userTO;
	protected HttpServletRequest request;
	protected HttpServletResponse response;
	protected RetrievalResultbean retrievalResultbean;
	protected String protocol;

	public PlaDataDisplay(UserTO user, HttpServletRequest request,HttpServletResponse response, RetrievalResultbean retrievalResultbean) {
		super();
		try {
			this.userTO = user;
			this.response = response;
			this.request = request;
			this.retrievalResultbean = retrievalResultbean;
			// PROTOCOL is read from the request, and an empty value falls back to HTTP. Any
			// exception is logged, not thrown, so the object is still created.
			protocol = Translator.getValueNotNull(request,"PROTOCOL");
			if (protocol.equals(""))
				protocol = "HTTP";
		} catch (Exception e) {
			logger.error("Error initializing DataDisplay", e);
		}
	}

	@Override
	public void show() throws Exception {
		// A missing bean is logged and raised as a NullPointerException before any response is
		// written.
		if (retrievalResultbean == null){
			logger.error("retrievalResultbean == null");
			throw new NullPointerException("URLLocations is null");
		}
		if (retrievalResultbean.getDataLocationsArray() == null) {
			String errorMsg = "No results found";
			PlaUtils.sendJsonResponse(response, HttpServletResponse.SC_NOT_FOUND, errorMsg);
		}else{
			// A single location over HTTP is streamed directly, except for BEAM products
			if (protocol.toUpperCase().equals("HTTP")
					&& retrievalResultbean.getDataLocationsArray().size() == 1
					&& !request.getServletPath().contains("urldata-action")
					&& !"BEAM".equals(request.getParameter("ProductType")) ) {

				logger.debug("Into PlaDataDisplay.show protocol HTTP: " + retrievalResultbean.getDataLocationsArray().get(0).toString());
				// Only the exact parameter value "true" for SAVE_AS turns on the save-as
				// behaviour; any other value, or none, passes false.
				PlaUtils.dumpURL(userTO.getUserName(),userTO.getPassword(),
						retrievalResultbean.getDataLocationsArray().get(0).toString(), response, "true".equals(request.getParameter("SAVE_AS")));
			}else{
				StringBuffer buffer = new StringBuffer();
				for(URL url:retrievalResultbean.getDataLocationsArray()){
					buffer.append((buffer.length()>0)?",":"");
					buffer.append("\""+url.toURI()+"\"");
				}
				logger.debug("Into PlaDataDisplay.show protocol NO HTTP: " + buffer.toString());
				response.getWriter().print("["+buffer.toString()+"]");
			}
		}
	}
}
