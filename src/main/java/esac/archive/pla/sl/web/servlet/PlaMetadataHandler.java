/*
 * Adds logging around the inherited MetadataHandler servlet and otherwise leaves its behaviour
 * unchanged. doPost forwards to doGet. doGet passes the request to PlaUtils.dumpRequestMap and
 * then delegates to the parent. Checked servlet and I/O failures are logged and rethrown as they
 * are, and anything else is wrapped in a ServletException.
 */
package esac.archive.pla.sl.web.servlet;

import esac.archive.absi.modules.cl.aio.servlet.MetadataHandler;
import esac.archive.pla.sl.web.util.PlaUtils;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;

public class PlaMetadataHandler extends MetadataHandler {

	private static final long serialVersionUID = -3691522785489663712L;
	private static final Logger LOG = Logger.getLogger(PlaMetadataHandler.class);

	@Override
	public final void init() throws ServletException {
		
		LOG.debug("Into PlaMetadataHandler.init()");
		
		try {
			super.init();
			
		} catch(Exception e) {
			LOG.error("Exception in PlaMetadataHandler.init()", e);
			throw e;
		}
	}
	
	
	public final void doPost(HttpServletRequest request,
	        HttpServletResponse response) throws ServletException, IOException {
		
		LOG.debug("Into PlaMetadataHandler.doPost()");
		
		// Both HTTP methods share one path, so any change to doGet applies to POST as well.
		this.doGet(request, response);
	}

	@Override
	public final void doGet(HttpServletRequest request,
	        HttpServletResponse response) throws ServletException, IOException {
		
		LOG.debug("Into PlaMetadataHandler.doGet()");

		try {
			// The dump happens before delegation, so requests that make the parent fail are still
			// recorded.
			PlaUtils.dumpRequestMap(request, LOG, this.getClass());
			
			super.doGet(request, response);
			
		} catch (ServletException se) {
			LOG.error("ServletException in PlaMetadataHandler.doGet()", se);
			throw se;
			
		} catch (IOException ioe) {
			LOG.error("IOException in PlaMetadataHandler.doGet()", ioe);
			throw ioe;
			
		} catch(Exception e) {
			LOG.error("Exception in PlaMetadataHandler.doGet()", e);
			throw new ServletException(e);
		}
	}

}
