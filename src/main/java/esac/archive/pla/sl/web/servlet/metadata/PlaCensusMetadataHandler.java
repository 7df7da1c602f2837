/*
 * Serves census metadata queries with the inherited request handling, then records a
 * QUERY_METADATA user action for the caller, whose details come from the request and its origin.
 */
package esac.archive.pla.sl.web.servlet.metadata;

import esac.archive.pla.sl.web.util.PlaBackEndUtils;
import esac.archive.pla.sl.web.util.PlaUtils;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;

public class PlaCensusMetadataHandler extends PlaMetadataHandler{

    private static final long serialVersionUID = 6216204683369255664L;

    private static final Logger LOG = Logger.getLogger(PlaCensusMetadataHandler.class);

    @Override
    public void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {

        LOG.debug("Into PlaCensusMetadataHandler.doGet()");

        super.doGet(request, response);
        String origin  = PlaUtils.getOrigin(request);
        // This runs only when super.doGet returns normally; if it throws, no user action is
        // logged.
        PlaBackEndUtils.logUserAction(PlaUtils.getPlaUserDetails(request, origin), "QUERY_METADATA", request);
    }
}
