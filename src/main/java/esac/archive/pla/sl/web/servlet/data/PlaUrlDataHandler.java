/*
 * Serves URL-based data requests by running each one through PlaUrlDataRequest, which always sets
 * loose delivery, and returning the retrieval result bean from the parent class.
 */
package esac.archive.pla.sl.web.servlet.data;

import esac.archive.absi.interfaces.common.transferobjects.controls.UserTO;
import esac.archive.absi.modules.cl.aio.bean.DataContainer;
import esac.archive.absi.modules.cl.aio.bean.ProjectDetails;
import esac.archive.absi.modules.cl.aio.request.DataRequest;
import esac.archive.absi.modules.cl.aio.servlet.DataHandler;
import esac.archive.absi.modules.common.retrievalresultbean.RetrievalResultbean;

import org.apache.log4j.Logger;

/**
 * Handles direct data actions
 * 
 * 
 */
public class PlaUrlDataHandler extends DataHandler {

	private static final long serialVersionUID = -1371158217966553837L;

	static Logger logger = Logger.getLogger(PlaUrlDataHandler.class);

	/**
	 * Call the PlaUrlDataRequest process and return the Result Bean.
	 */
	public RetrievalResultbean processRequest(DataContainer dataContainerInput, ProjectDetails projectDetails, UserTO userTO) throws Exception {

		DataRequest dataRequest = new PlaUrlDataRequest(dataContainerInput, projectDetails, userTO);
		// execute fills the result bean that the next line reads, so the order of these two calls
		// matters.
		dataRequest.execute();
		return dataRequest.getRetrievalResultbean();
	}

}
