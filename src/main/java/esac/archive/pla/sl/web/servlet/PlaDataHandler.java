/*
 * Adds logging around the inherited DataHandler servlet without changing what it does. init and
 * doGet both delegate to the parent, and POST is routed through doGet. Before delegating, doGet
 * passes the request to PlaUtils.dumpRequestMap. Failures are logged under this class's logger
 * before they reach the container.
 */
package esac.archive.pla.sl.web.servlet;

import esac.archive.absi.modules.cl.aio.servlet.DataHandler;
import esac.archive.pla.sl.web.util.PlaUtils;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;

public class PlaDataHandler extends DataHandler {

	private static final long serialVersionUID = -9115614133106837613L;
	private static final Logger LOG = Logger.getLogger(PlaDataHandler.class);

	@Override
	public final void init() throws ServletException {
		
		LOG.debug("Into PlaDataHandler.init()");
		
		try {
			super.init();
			
		} catch(Exception e) {
			LOG.error("Exception in PlaDataHandler.init()", e);
			throw e;
		}
	}
	
	
	public final void doPost(HttpServletRequest request,
	        HttpServletResponse response) throws ServletException, IOException {
		
		LOG.debug("Into PlaDataHandler.doPost()");
		
		// POST gets exactly the same handling as GET, including the request dump and the exception
		// mapping below.
		this.doGet(request, response);
	}

	@Override
	public final void doGet(HttpServletRequest request,
	        HttpServletResponse response) throws ServletException, IOException {
		
		LOG.debug("Into PlaDataHandler.doGet()");

		try {
			// The dump runs before the parent handles the request, so it is logged even when the
			// parent then fails.
			PlaUtils.dumpRequestMap(request, LOG, this.getClass());
			
			super.doGet(request, response);
			
		} catch (ServletException se) {
			LOG.error("ServletException in PlaDataHandler.doGet()", se);
			throw se;
			
		} catch (IOException ioe) {
			LOG.error("IOException in PlaDataHandler.doGet()", ioe);
			throw ioe;
			
		} catch(Exception e) {
			// Unchecked exceptions from the dump or the parent are wrapped, so the container only
			// ever sees the two declared exception types.
			LOG.error("Exception in PlaDataHandler.doGet()", e);
			throw new ServletException(e);
		}
	}

}
