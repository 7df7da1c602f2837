/*
 * Sends a retrieval result's data locations to the client as JSON. The constructor stores the
 * user, request, response and result, and reads the transfer protocol from the request. show()
 * then checks the result: it answers 404 when there is no location array, and otherwise joins
 * every location into a comma-separated list of quoted URIs sent with status 200.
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

public class PlaUrlDataDisplay implements DataDisplayInterface {

    protected UserTO                    userTO                  = null;
    protected HttpServletRequest        request                 = null;
    protected HttpServletResponse       response                = null;
    protected RetrievalResultbean       retrievalResultbean     = null;
    protected String                    protocol                = null;

    static Logger logger = Logger.getLogger(esac.archive.absi.modules.cl.aio.view.DataDisplay.class);

    
    public PlaUrlDataDisplay(UserTO userTO, HttpServletRequest request,
            HttpServletResponse response, RetrievalResultbean retrievalResultbean) {
        
        try {
        
            this.userTO                 = userTO;
            this.response               = response;
            this.request                = request;
            this.retrievalResultbean    = retrievalResultbean;
            
            
            // The protocol comes from the request's PROTOCOL value, and an empty value falls back
            // to HTTP.
            this.protocol = Translator.getValueNotNull(request, "PROTOCOL");
            if (this.protocol.equals("")) {
                this.protocol = "HTTP";
            }
            
        } catch (Exception e) {
            logger.error("Error initializing DataDisplay", e);
        }
        
    }

    public void show() throws Exception {
                
        // A missing bean is thrown to the caller, whereas a missing location array below is
        // answered to the client as a 404 JSON message.
        if (retrievalResultbean == null) {
            logger.error("retrievalResultbean == null");
            throw new NullPointerException("URLLocations is null");
        }
        if (retrievalResultbean.getDataLocationsArray() == null) {
            String errorMsg = "No results found";
            PlaUtils.sendJsonResponse(response, HttpServletResponse.SC_NOT_FOUND, errorMsg);
            return;
        }
        
        StringBuffer urlList = new StringBuffer();
        
        for (URL url : retrievalResultbean.getDataLocationsArray()){
            urlList.append(urlList.length()>0 ? "," : "").append("\"" + url.toURI()+ "\"");
        }
        
        PlaUtils.sendJsonDataResponse(response, HttpServletResponse.SC_OK, urlList.toString());
    
    }
    
}
