package esac.archive.pla.sl.web.servlet;

import esac.archive.pla.common.model.utils.LongRangeList;
import esac.archive.pla.sl.server.cmd.GetOdsPerPixelCommand;
import esac.archive.pla.sl.web.util.PlaBackEndUtils;
import esac.archive.pla.sl.web.util.PlaUtils;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;

//CHECKSTYLE.OFF: DesignForExtension
public class GetOdsPerPixelHandler extends HttpServlet {

	/**
	 * Default UID.
	 */
	private static final long serialVersionUID = -1655533805216972457L;

	/**
	 * Logger object.

	 */
    private static final Logger logger = Logger.getLogger(GetOdsPerPixelHandler.class);

    /**
     * The doGet() method executes the incoming Ajax call.
     *
     * @param request The HTTP request received.
     * @param response The HTTP response to write to.
     *
     * @throws ServletException The servlet exception.
     * @throws IOException The IO exception.
     *
     */

    public void doGet(final HttpServletRequest request, final HttpServletResponse response) throws ServletException, IOException {
    	PlaUtils.dumpRequestMap(request, logger, this.getClass());

    	PlaBackEndUtils.logUserAction(PlaUtils.getPlaUserDetails(request), "ODS_PER_PIXEL",request);
        String pixel = request.getParameter("PIXEL");
        String frequency = request.getParameter("FREQUENCY");

        // Validate arguments
        if (pixel == null || frequency == null){
            String errorMsg = "Param [" + "PIXEL and FREQUENCY" + "] must be specified in URL";
            PlaUtils.sendJsonResponse(response, HttpServletResponse.SC_BAD_REQUEST, errorMsg);
            return;
        }

        try {
        	GetOdsPerPixelCommand command = new GetOdsPerPixelCommand(PlaBackEndUtils.getQueryManager(),Integer.valueOf(pixel),Integer.valueOf(frequency));
        	LongRangeList ods = command.execute();

            PlaUtils.sendJsonDataResponse(response, HttpServletResponse.SC_OK, ods==null? "0 Ods" : ods.toString());
		} catch (Exception e) {
			PlaUtils.sendJsonResponse(response, HttpServletResponse.SC_BAD_REQUEST, "Error getting the ods per pixel "+ pixel + "  and frequency " + frequency + ":" + e.getMessage());
		}


    }

    /**
     * The doPost() method executes the incoming Ajax call.
     *
     * @param req The HTTP request received.
     * @param resp The HTTP response to write to.
     *
     * @throws ServletException The servlet exception.
     * @throws IOException The IO exception.
     *
     */
    public void doPost(final HttpServletRequest req, final HttpServletResponse resp)
            throws ServletException, IOException {
        //Get the parameters
        doGet(req, resp);
    }

}
//CHECKSTYLE.ON: DesignForExtension
