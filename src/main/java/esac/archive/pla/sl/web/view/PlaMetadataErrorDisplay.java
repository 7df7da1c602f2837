/*
 * Sends an archive error as a plain-text HTTP response. show() adds a Basic authentication
 * challenge when the error code is PROPRIETARYERROR, then delegates to displayHTTP().
 * displayHTTP() turns that code into 401 and writes the error text followed by the exception
 * message.
 */
package esac.archive.pla.sl.web.view;

import esac.archive.absi.modules.cl.aio.view.MetadataErrorDisplay;

import java.io.IOException;
import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

public class PlaMetadataErrorDisplay extends MetadataErrorDisplay
{
	
	//
    // Private Static Members
	//
    static Logger logger = Logger.getLogger (PlaMetadataErrorDisplay.class);
	
    
    /**
     * Constructor
     */
    public PlaMetadataErrorDisplay(final HttpServletRequest request, final HttpServletResponse response,
            				final Exception errorException, final String returnType)
    {
    	
    	super(request, response, errorException, returnType);

    }
    
    /**
     * Overriding super class show method
     */
    @Override
    public void show() {
      // The challenge header is set before displayHTTP() writes the status and body, while the
      // response can still accept headers.
      if (PROPRIETARYERROR == errorCode) {		
    	    response.setHeader("WWW-Authenticate","Basic realm=\"Authentication needed\"");
      }
      displayHTTP();
    }
    
    /**
     * Sends the error as a plain text HTTP response; proprietary errors are sent as 401.
     */
    public void displayHTTP() {

    	// Any code other than PROPRIETARYERROR is sent unchanged as the HTTP status.
    	Integer finalErrorCode = (errorCode==PROPRIETARYERROR ? HttpServletResponse.SC_UNAUTHORIZED : errorCode);

    	logger.info("Sending response error with code " + finalErrorCode);
    	try {
    		// The body is the error text, two spaces, then the exception message in parentheses,
    		// e.g. "Not found  (no such map)". A null message appears as "(null)".
    		sendErrorResponse(response, finalErrorCode, getErrorHTTP() + "  (" + errorException.getMessage()+")");
    	} catch (IOException e) {
    		logger.warn("Error writing the response ", e);
    	}	 
    }
    
	private void sendErrorResponse(HttpServletResponse response, int statusCode, String errorMsg) throws IOException {
		PrintWriter out = response.getWriter();
		response.setContentType("text/plain");
		response.setStatus(statusCode);
		try {
		
			out.print(errorMsg);
		} 
		catch (Exception e) {
			logger.log(Level.ERROR, "Exception writing HTTP response object", e);
		} finally {
			try {
				// The writer is flushed and closed even if printing failed, and errors from either
				// step are only logged, never rethrown.
				out.flush();
				out.close();
			} catch (Exception e) {
				logger.log(Level.ERROR, "Exception closing PrintWriter", e);
			}
		}
	}
}
