/*
 * Resolves a target name from the request into sky coordinates and returns them as JSON. doGet
 * logs the request and the user action, requires TARGET_NAME, and passes it with the optional
 * RESOLVER_TYPE to ResolveTargetCommand. On success it sends the string map built by
 * getMapTargetDetails: right ascension in degrees, hours and sexagesimal form, declination, epoch,
 * and galactic longitude and latitude. A name with no match and a failing resolver service are
 * reported with the codes 999 and 998.
 */
package esac.archive.pla.sl.web.servlet;

import esac.archive.absi.interfaces.common.model.exceptions.RemoteServiceException;
import esac.archive.absi.modules.common.querybean.geometry.coordinatesystems.EquatorialCoordinates;
import esac.archive.absi.modules.common.querybean.geometry.coordinatesystems.GalacticCoordinates;
import esac.archive.absi.modules.common.skycoords.AngleUnit;
import esac.archive.pla.sl.server.cmd.ResolveTargetCommand;
import esac.archive.pla.sl.web.util.PlaBackEndUtils;
import esac.archive.pla.sl.web.util.PlaUtils;
import esac.archive.pla.sl.web.util.geometry.GeometryUtils;

import java.io.IOException;
import java.io.PrintWriter;
import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

public class TargetNameResolverHandler extends HttpServlet {

	private static final long serialVersionUID = -4726477594134265224L;
	private static final Logger logger = Logger.getLogger(TargetNameResolverHandler.class);

    public void doGet(final HttpServletRequest request, final HttpServletResponse response)
				throws ServletException, IOException {
		
	    PlaUtils.dumpRequestMap(request, logger, getClass());
	    
		// The user action is logged before the parameter check, so requests missing TARGET_NAME
		// are logged too.
		PlaBackEndUtils.logUserAction(PlaUtils.getPlaUserDetails(request), "RESOLVED_TARGET", request);
		
		String targetName = request.getParameter("TARGET_NAME");
		if (targetName == null) {
		 	String errorMsg = "Param [" + "TARGET_NAME" + "] must be specified in URL";
		 	PlaUtils.sendJsonResponse(response, HttpServletResponse.SC_BAD_REQUEST, errorMsg);
		 	return;
	    }
		// May be null; it is passed to the command unchanged.
		String resolverTypeString = request.getParameter("RESOLVER_TYPE");
		
		
		logger.log(Level.INFO, "[TARGET_NAME, SERVICE] = [" + targetName + "," + resolverTypeString + "]");

		EquatorialCoordinates eqCoord = null;
		
		 // The writer is taken before resolving so the finally block can flush and close it on
		 // every path after this point, including failures.
		 PrintWriter out = response.getWriter();
		
		try {
            logger.info("Calling Resolver service...");            		
            ResolveTargetCommand resolveTargetCommand = new ResolveTargetCommand(targetName, resolverTypeString);	
            eqCoord = resolveTargetCommand.execute();
            if (eqCoord != null){    
            	PlaUtils.sendJsonResponse(response, HttpServletResponse.SC_OK, getMapTargetDetails(eqCoord));
            } 
            else {
            	String errorMsg = "No results found for target name [" + targetName + "]";
    		 	// 999 and 998 are not standard HTTP codes; they separate 'no match' here from
    		 	// 'service unavailable' below in the response.
    		 	PlaUtils.sendJsonResponse(response, 999, errorMsg);
            }
		}
	    catch (RemoteServiceException e) {
	       logger.error("Error resolving coordinates", e);
			String errorMsg = "Target Resolver Service Not available (" + 
							e.getGeneratedStackTrace() + ")";
			PlaUtils.sendJsonResponse(response,998, errorMsg);
	    } finally {
			try {
				out.flush();
				out.close();
			} catch (Exception e) {
				logger.error("Exception closing PrintWriter",e);
			}
		}
	 }
	
	
	/**
	 * RA arrives in hours, so degrees come from multiplying by the hours-to-degrees factor, e.g.
	 * 12 h × 15 = 180°. Every value goes into the map as a string, and the doubles are wrapped in
	 * BigDecimal for the sexagesimal formatters.
	 */
	private Map<String, String> getMapTargetDetails(EquatorialCoordinates eqCoord){
		Double raDegrees = (eqCoord.getRa().getValue() * AngleUnit.convert(AngleUnit.HOURS, AngleUnit.DEGREES));
		logger.log(Level.INFO, "RA in degrees = " +  raDegrees);
		
		Double raHours = eqCoord.getRa().getValue();
		Double dec = eqCoord.getDec().getValue();

		String raSexagesimal = GeometryUtils.formatDecimalRa(new BigDecimal(raHours));
		String decSexagesimal = GeometryUtils.formatDecimalDegrees(new BigDecimal(dec));
		Map<String, String> mapDetails = new HashMap<String, String>();
		mapDetails.put("RA_DEGREES", raDegrees.toString());
		mapDetails.put("DEC_DEGREES", dec.toString());
		mapDetails.put("RA_HOURS", raHours.toString());
		mapDetails.put("RA_SEXAGESIMAL", raSexagesimal.toString());
		mapDetails.put("DEC_SEXAGESIMAL", decSexagesimal.toString());
		mapDetails.put("EPOCH", eqCoord.getEpoch().name());
		GalacticCoordinates galCoord = PlaUtils.equatorialToGalactic(eqCoord);
		mapDetails.put("LON", Double.toString(galCoord.getLongitude().getValue()));
		mapDetails.put("LAT", Double.toString(galCoord.getLatitude().getValue()));
		
		return mapDetails;
	}

  
	  /** Handles the HTTP <code>POST</code> method.
	     * @param request servlet request
	     * @param response servlet response
	     * @throws ServletException if a servlet-specific error occurs
	     * @throws IOException if an I/O error occurs
	     */
	    public void doPost(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException 
	    {
			// POST is handled identically, reading the same parameters.
			doGet(req,resp);
	    }
    
    
	 
}
