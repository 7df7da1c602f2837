/*
 * Runs a direct data retrieval whose bean is switched to the LOOSE data medium when it holds
 * certain product types, before the parent class carries out the action. doAction passes the bean
 * through filterRetrievalBean and then to the parent doAction with the same user and request type.
 */
package esac.archive.pla.sl.web.servlet.data;

import esac.archive.absi.interfaces.common.transferobjects.controls.UserTO;
import esac.archive.absi.modules.cl.aio.bean.DataContainer;
import esac.archive.absi.modules.cl.aio.bean.ProjectDetails;
import esac.archive.absi.modules.cl.aio.request.DataRequest;
import esac.archive.absi.modules.common.retrievalbean.RetrievalBean;
import esac.archive.absi.modules.common.retrievalbean.RetrievalElement;
import esac.archive.absi.modules.common.retrievalresultbean.RetrievalResultbean;
import esac.archive.pla.common.constants.PlaRetrievalConstants.PlaProductType;

public class PlaDataRequest extends DataRequest {

    private static final long serialVersionUID = -7751324707253265420L;
    
    
    public PlaDataRequest (DataContainer dataContainerInput, ProjectDetails projectDetails, UserTO userTO)  {
	super(dataContainerInput, projectDetails, userTO);
    }

    
    @Override
    public RetrievalResultbean doAction(RetrievalBean retrievalBean, UserTO userTO, String requestType) throws Exception {

        return super.doAction(filterRetrievalBean(retrievalBean), userTO, requestType);
    }

    // Sets the LOOSE data medium when any element is a full map, full beam or beam product
    private RetrievalBean filterRetrievalBean (RetrievalBean retrievalBean) {
        // The loop stops at the first match; if nothing matches, the bean's data medium is left as
        // it came in.
        Boolean flagLoose = false;
        for (Object item : retrievalBean.getRetrievalElementSet()) {
            RetrievalElement castedItem = (RetrievalElement) item;
            // Each element must hold a PlaProductType under ProductType. A missing value throws
            // NullPointerException on name(), and any other type throws ClassCastException.
            String productType = ((PlaProductType) castedItem.getValue("ProductType")).name();
            if (PlaProductType.REP_MAP_ALL.name().equalsIgnoreCase(productType) || PlaProductType.REP_BEAM_ALL.name().equalsIgnoreCase(productType) || PlaProductType.BEAM.name().equalsIgnoreCase(productType)) {
                flagLoose = true;
                break;
            }
        }
        if (flagLoose) {
            retrievalBean.setDataMedium("LOOSE");
        }
        // The same bean is changed in place and returned.
        return retrievalBean;
            
    }

    
}
