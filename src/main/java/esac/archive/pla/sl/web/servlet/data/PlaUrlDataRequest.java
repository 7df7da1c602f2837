/*
 * A data request that sets the LOOSE data medium on every retrieval bean, whatever its products,
 * and then lets the parent class perform the action.
 */
package esac.archive.pla.sl.web.servlet.data;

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

    public PlaUrlDataRequest(DataContainer dataContainerInput,
	    ProjectDetails projectDetails, UserTO userTO) {
	super(dataContainerInput, projectDetails, userTO);
    }

    @Override
    public RetrievalResultbean doAction(final RetrievalBean retrievalBean,
	    final UserTO userTO, final String requestType) throws Exception
    {

	// Unlike PlaDataRequest, no product type check is made here, and the bean is changed in place
	// before the parent sees it.
	retrievalBean.setDataMedium("LOOSE");

	return super.doAction(retrievalBean, userTO, requestType);

    }

}
