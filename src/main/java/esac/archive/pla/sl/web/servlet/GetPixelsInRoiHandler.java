package esac.archive.pla.sl.web.servlet;

import esac.archive.absi.modules.common.querybean.geometry.coordinatesystems.Angle;
import esac.archive.absi.modules.common.querybean.geometry.coordinatesystems.GalacticCoordinates;
import esac.archive.pla.sl.web.util.PlaBackEndUtils;
import esac.archive.pla.sl.web.util.PlaUtils;

import healpix.essentials.RangeSet;
import healpix.essentials.Scheme;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;

//CHECKSTYLE.OFF: DesignForExtension
public class GetPixelsInRoiHandler extends HttpServlet {

	/**
	 * Default UID.
	 */
	private static final long serialVersionUID = -3296479228431197272L;

	/**
	 * Logger object.

	 */
    private static final Logger logger = Logger.getLogger(GetPixelsInRoiHandler.class);

    /**
     * Healpix scheme to be used
     */
    private static final Scheme SCHEME = Scheme.RING;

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

    	PlaBackEndUtils.logUserAction(PlaUtils.getPlaUserDetails(request), "PIXELS_PER_ROI",request);

        try {
        	final String resolution = request.getParameter("RESOLUTION");
            final String roiWidth = request.getParameter("ROI_WIDTH");
            final String roiLon = request.getParameter("ROI_LON");
            final String roiLat = request.getParameter("ROI_LAT");

        	if (PlaUtils.isEmpty(roiLon) || PlaUtils.isEmpty(roiLat) || PlaUtils.isEmpty(resolution) || PlaUtils.isEmpty(roiWidth) ) {
                String errorMsg = "One or more of the expected input parameters (ROI_LON,ROI_LAT, RESOLUTION, ROI_WIDTH) are  null";
                PlaUtils.sendJsonResponse(response, HttpServletResponse.SC_BAD_REQUEST, errorMsg);
            } else {

            	final GalacticCoordinates coords = new GalacticCoordinates(new Angle(Double.valueOf(roiLon), Angle.Unit.DEGREES), new Angle(Double.valueOf(roiLat), Angle.Unit.DEGREES));
            	final Angle radius = new Angle(Double.valueOf(roiWidth)/2,  Angle.Unit.DEGREES);

            	RangeSet pixels = PlaUtils.getPixelsInRoi(Integer.valueOf(resolution), SCHEME, coords, radius);

            	Map<String, String> mapData = new HashMap<String, String>();
            	mapData.put("pixels", Long.toString(pixels.nval()));
            	mapData.put("range_pixels",pixels.toString());
                PlaUtils.sendJsonResponse(response, null, mapData);

            }


		} catch (Exception e) {
			PlaUtils.sendJsonResponse(response, HttpServletResponse.SC_BAD_REQUEST, "Error getting the pixels that fall in the ROI: " + e.getMessage());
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
