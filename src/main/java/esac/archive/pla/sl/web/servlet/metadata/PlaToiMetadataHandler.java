/*
 * Serves the TOI metadata endpoint with the inherited request flow, but runs each query as a
 * PlaToiMetaDataRequest so geometrical conditions become OD range conditions. After the query it
 * logs a QUERY_METADATA user action for the caller.
 */
package esac.archive.pla.sl.web.servlet.metadata;

import esac.archive.absi.interfaces.common.transferobjects.controls.UserTO;
import esac.archive.absi.modules.cl.aio.bean.DataContainer;
import esac.archive.absi.modules.cl.aio.bean.ProjectDetails;
import esac.archive.pla.sl.web.util.PlaBackEndUtils;
import esac.archive.pla.sl.web.util.PlaUtils;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 *
 * This class handles the TOI metadataquery endpoint
 *
 */

public class PlaToiMetadataHandler extends PlaMetadataHandler {


    private static final long serialVersionUID = 4887901323693793198L;

    @Override
    public final void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {


        // The user action is logged only when super.doGet returns normally; a query failure that
        // plaDoGet has already rendered as an error display still counts as a normal return.
        super.doGet(request, response);

        PlaBackEndUtils.logUserAction(PlaUtils.getPlaUserDetails(request, PlaUtils.getOrigin(request)), "QUERY_METADATA", request);

    }


    /**
     * Override to use the PlaToiMetaDataRequest implementation
     */
    @Override
    public DataContainer processRequest(DataContainer dataContainerInput,
            ProjectDetails projectDetails, UserTO userTO) throws Exception {

        // Credentials are stripped here as they are in the base method, because this override
        // replaces that method entirely.
        removeCredentialsFromWhereQuery(dataContainerInput);

        PlaToiMetaDataRequest metadataRequest = new PlaToiMetaDataRequest(dataContainerInput, projectDetails, userTO);

        metadataRequest.execute();

        return metadataRequest.getDataContainerOutput();
    }
}
