/*
 * Specializes DataRequest so that each retrieval it runs uses the LOOSE data medium. The
 * constructor hands its inputs to the parent unchanged. doAction writes the medium onto the given
 * retrieval bean and then delegates to the parent's doAction.
 */
package esac.archive.pla.sl.web.servlet;

import esac.archive.absi.interfaces.common.transferobjects.controls.UserTO;
import esac.archive.absi.modules.cl.aio.bean.DataContainer;
import esac.archive.absi.modules.cl.aio.bean.ProjectDetails;
import esac.archive.absi.modules.cl.aio.request.DataRequest;
import esac.archive.absi.modules.common.retrievalbean.RetrievalBean;
import esac.archive.absi.modules.common.retrievalresultbean.RetrievalResultbean;

import org.apache.log4j.Logger;

public class PlaUrlDataRequest extends DataRequest {

	private static final long serialVersionUID = 1556279867983410961L;
	static Logger logger = Logger.getLogger(PlaUrlDataRequest.class);
	
	public PlaUrlDataRequest(
			final DataContainer dataContainerInput,
			final ProjectDetails projectDetails,
			final UserTO userTO) {
		
		super(dataContainerInput, projectDetails, userTO);
	}

	
	/**
	 * Re-implementation of doAction method with LOOSE-only
	 * 
	 * @param retrievalBean Retrieval bean
	 * @param userTO User details
	 * @param requestType Request type
	 * @return Result bean
	 */
	@Override
	public RetrievalResultbean doAction(
			final RetrievalBean retrievalBean, 
			final UserTO userTO,
			final String requestType) throws Exception {

		/* Retrieval-specific details */
		retrievalBean.setDataMedium("LOOSE");

		// The medium is set on the same bean the parent receives, so it overrides whatever medium
		// the bean carried before this call.
		return super.doAction(retrievalBean, userTO, requestType);
	}
}
