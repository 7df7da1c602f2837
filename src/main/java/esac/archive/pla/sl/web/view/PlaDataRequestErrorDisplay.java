/*
 * Reports failed data requests as plain-text HTTP errors. show() adds a Basic authentication
 * challenge header for 401 errors. It then always calls displayHTTP(), whatever the protocol.
 * displayHTTP() takes the status code and message from the inherited error bean, appends the
 * exception's own message and writes the result through sendErrorResponse.
 */
package esac.archive.pla.sl.web.view;

import esac.archive.absi.modules.cl.aio.bean.ErrorBean;
import esac.archive.absi.modules.cl.aio.view.DataRequestErrorDisplay;

import java.io.IOException;
import java.io.PrintWriter;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

public final class PlaDataRequestErrorDisplay extends DataRequestErrorDisplay {
	
	private static Logger logger = Logger.getLogger(PlaDataRequestErrorDisplay.class);

	// CONSTRUCTORS
	public PlaDataRequestErrorDisplay(HttpServlet invokingServlet, HttpServletRequest request, HttpServletResponse response) {
		super(invokingServlet, request, response);
	}
	public PlaDataRequestErrorDisplay(HttpServlet invokingServlet,
			HttpServletRequest request, HttpServletResponse response,
			Exception e) {
		super(invokingServlet, request, response, e);
	}

	public void show() throws Exception  {
		logger.info("[show]: Showing exception in " +
			"the most suitable format depending on the Protocol [" + protocol + "]");

		// The WWW-Authenticate header is set before any output is written, so that it goes out
		// with the 401 response.
		if (HttpServletResponse.SC_UNAUTHORIZED == getErrorCode().getCode()) {
            response.setHeader("WWW-Authenticate", "Basic realm=\"Authentication needed\"");
        }

    	displayHTTP();
	}

	public void displayHTTP() throws Exception {

		ErrorBean errorBean = getErrorCode();

		logger.info("Sending response error with code " + errorBean.getCode());
		// The body has the form "message  (exception message)", with two spaces before the
		// parenthesis.
		sendErrorResponse(response, errorBean.getCode(), errorBean.getMessage() + "  (" + errorException.getMessage() + ")");

	}

    /**
     * Sets the status and type, then writes the message. A failed write is only logged. The writer
     * is always flushed and closed in finally, which ends the response, and errors from closing
     * are also only logged, not rethrown.
     */
    private void sendErrorResponse( HttpServletResponse response, int statusCode, String errorMsg) throws IOException {

        PrintWriter out = response.getWriter();
        response.setContentType("text/plain");
        response.setStatus(statusCode);

        try {
        	out.print(errorMsg);
        }
        catch (Exception e) {
            logger.log(Level.ERROR, "Exception writing HTTP response object", e );

        } finally {
            try {
                // Flush and close the writer stream
                out.flush();
                out.close();
            } catch (Exception e2)  {
            	logger.log(Level.ERROR, "Exception closing PrintWriter", e2 );
            }
        }
   	}

}
