/*
 * Serves GET requests that queue an asynchronous data retrieval for a logged-in user. doGet
 * rejects anonymous users and rebuilds the product query and user details from the request. It
 * passes them to processPlaRequest, which runs a PlaAsyncDataRequest and returns its shopping
 * basket request id. That id goes back as the JSON body with status 200, and the action is then
 * written to the user log.
 */
package esac.archive.pla.sl.web.servlet.data;

import esac.archive.absi.interfaces.common.transferobjects.controls.UserTO;
import esac.archive.absi.modules.cl.aio.bean.DataContainer;
import esac.archive.absi.modules.cl.aio.bean.ProjectDetails;
import esac.archive.absi.modules.cl.aio.servlet.AIOServlet;
import esac.archive.absi.modules.cl.aio.util.EnvironmentDefs;
import esac.archive.absi.modules.cl.aio.util.Translator;
import esac.archive.pla.sl.web.util.PlaBackEndUtils;
import esac.archive.pla.sl.web.util.PlaUtils;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

public class PlaAsyncDataHandler extends AIOServlet {

	private static final long serialVersionUID = 6120551065805576737L;

	static Logger logger = Logger.getLogger(PlaAsyncDataHandler.class);

    public PlaAsyncDataHandler() {
    }

    public void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {

	//check user.
	UserTO loggedUser = PlaUtils.getPlaUserDetails(request);
	// The anonymous check uses the user from PlaUtils, while the query below uses the user from
	// the parent servlet. The return stops before any query is built, so an anonymous caller gets
	// status 400 and no log entry.
	if (PlaUtils.isAnonymousUser(loggedUser)) {
	    PlaUtils.sendJsonResponse(response, HttpServletResponse.SC_BAD_REQUEST, "This task can't be anonymous, please log in!");
	    return;
	}
	
	//gets the old parameters from the request.
	DataContainer dataContainerInput = Translator.getProductQuery(request);
	
	//gets the user
	UserTO userTO = super.getUserDetails(request);
	PlaUtils.populateUserTO(userTO);
	
	//gets project name from environment defs
	ProjectDetails projectDetails = new ProjectDetails(EnvironmentDefs.getPROJECT());
	
	try {
	    
	    // Any failure while building or checking out the request, runtime errors included, lands
	    // in the catch below.
	    String resultAsyncDataRetrieval = processPlaRequest(dataContainerInput, projectDetails, userTO);

	    PlaUtils.sendJsonResponse(response, HttpServletResponse.SC_OK, resultAsyncDataRetrieval);
	    // Log entries are written only on success; a failed checkout skips both log calls.
	    PlaBackEndUtils.logUserAction(loggedUser, "ASYNC_DATA_REQUEST", request);

		/*
		 * If the PLAAVI parameter is enabled, enter in the user profiling
		 * table
		 */
	    if (PlaUtils.containsPlaaviRequestFactor(request)) {
	    	PlaBackEndUtils.logUserAction(loggedUser, "PLAAVI_CALCULATIONS", request);
	    }
	    
	} catch (Throwable e) {
	    // Catching Throwable turns every failure, errors included, into status 400 with the
	    // exception message in the JSON body.
	    logger.log(Level.ERROR, "Error processing ShoppingBasketServlet", e);
	    PlaUtils.sendJsonResponse(response, HttpServletResponse.SC_BAD_REQUEST, "Unexpected error: " + e.getMessage());
	}

    }

    /**
     * Call the PlaAsyncDataRequest process and return the shoppingBasketID
     */
    public String processPlaRequest(DataContainer dataContainerInput, ProjectDetails projectDetails, UserTO userTO) throws Exception {
	PlaAsyncDataRequest dataRequest = new PlaAsyncDataRequest(dataContainerInput, projectDetails, userTO);
	dataRequest.execute();
	// The id is set by execute during checkout, so it can only be read after execute returns.
	return dataRequest.getShoppingBasketRequestId();
    }


}
