package esac.archive.pla.sl.web.servlet;

import esac.archive.absi.interfaces.common.transferobjects.controls.UserTO;
import esac.archive.absi.modules.cl.aio.bean.DataContainer;
import esac.archive.absi.modules.cl.aio.bean.ProjectDetails;
import esac.archive.absi.modules.cl.aio.request.DataRequest;
import esac.archive.absi.modules.cl.aio.servlet.DataHandler;
import esac.archive.absi.modules.common.retrievalresultbean.RetrievalResultbean;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;

/**
 * Servlet Controller for data requests
 */
public class PlaUrlDataHandler extends DataHandler  {


	private static final long serialVersionUID = -1371158217966553837L;
	static Logger logger = Logger.getLogger(PlaUrlDataHandler.class);


	@Override
	public void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException 
	{
		super.doGet(request, response);
	}

	/**  
	 * Retrieves requested data through a {@link PlaUrlDataRequest}
	 * 
	 * @param dataContainerInput Data container input parameters
	 * @param projectDetails Project specific details
	 * @param userTO User details struct from client 
	 * @return Final result of requested data {@link RetrievalResultbean}
	 */ 
	public RetrievalResultbean processRequest(DataContainer dataContainerInput,
			ProjectDetails projectDetails,
			UserTO userTO) throws Exception 
	{
		DataRequest dataRequest = new PlaUrlDataRequest(dataContainerInput, projectDetails, userTO);

		dataRequest.execute();

		/* retrieve processed data from dataRequest and return */
		return dataRequest.getRetrievalResultbean();
	}

}
