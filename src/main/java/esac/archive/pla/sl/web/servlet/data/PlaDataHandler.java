package esac.archive.pla.sl.web.servlet.data;

import esac.archive.absi.interfaces.common.transferobjects.controls.UserTO;
import esac.archive.absi.modules.cl.aio.bean.DataContainer;
import esac.archive.absi.modules.cl.aio.bean.ProjectDetails;
import esac.archive.absi.modules.cl.aio.request.DataRequest;
import esac.archive.absi.modules.cl.aio.servlet.DataHandler;
import esac.archive.absi.modules.common.retrievalresultbean.RetrievalResultbean;
import esac.archive.pla.sl.web.servlet.AddableHttpRequest;
import esac.archive.pla.sl.web.util.PlaBackEndUtils;
import esac.archive.pla.sl.web.util.PlaUtils;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletRequestWrapper;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;

/**
 * Handles direct data actions
 *
 *
 */
public class PlaDataHandler extends DataHandler {

    private static final long serialVersionUID = -1213400265922929117L;

    static Logger logger = Logger.getLogger(PlaDataHandler.class);
    
    /** The origin of the request that this thread serves, which processRequest sets on the user */
    private final ThreadLocal<String> origin = new ThreadLocal<String>();


    /**
     * 
     * Calls super doGet() with a wrapped request and logs the user action.
     * 
     */
    @Override
    public void doGet (HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
    	
  		origin.set(PlaUtils.getOrigin(request));
  		HttpServletRequestWrapper wrappedRequest = new AddableHttpRequest(request);

    // Call DataHandler doGet to reach processRequest, which runs a PlaDataRequest
    	super.doGet(wrappedRequest, response);
    
    	UserTO user = PlaUtils.getPlaUserDetails(wrappedRequest, origin.get());
 
		PlaBackEndUtils.logUserAction(user, "DIRECT_DATA_DOWNLOAD", request);
    
		/*
		 * If the PLAAVI parameter is enabled, enter in the user profiling
		 * table
		 */
		if (PlaUtils.containsPlaaviRequestFactor(request)) {
			PlaBackEndUtils.logUserAction(user, "PLAAVI_CALCULATIONS", request);
			}
    	
        
    }

   /**
    * Call the PlaDataRequest process and return the Result Bean.
    */
    public RetrievalResultbean processRequest (DataContainer dataContainerInput, ProjectDetails projectDetails, UserTO userTO) throws Exception {
    	
    	userTO.setOrigin(origin.get());
    	
        DataRequest dataRequest = new PlaDataRequest(dataContainerInput, projectDetails, userTO);
        dataRequest.execute();
        return dataRequest.getRetrievalResultbean();
    }


}
