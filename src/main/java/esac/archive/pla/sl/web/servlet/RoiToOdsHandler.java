/*
 * Answers GET and POST requests with the ODs that intersect a circular region of interest, grouped
 * by frequency and sent as JSON. init sets the archive data model and an optional alias table from
 * the project.aliasTable context parameter. It then stores the static factory that doGet uses to
 * obtain the PLAService. doGet builds the circle from ROI_CENTER and ROI_RADIUS and reads an
 * optional FREQUENCIES list. It then sends the service's ranges sorted by frequency. Bad input
 * surfaces as an IllegalArgumentException and is answered with a 400 JSON message.
 */
package esac.archive.pla.sl.web.servlet;

import esac.archive.absi.interfaces.common.transferobjects.controls.UserTO;
import esac.archive.absi.modules.cl.aio.factory.ProjectClassesFactory;
import esac.archive.absi.modules.cl.aio.parser.AliasParser;
import esac.archive.absi.modules.cl.aio.servlet.AIOServlet;
import esac.archive.absi.modules.cl.aio.util.EnvironmentDefs;
import esac.archive.absi.modules.common.adqltoquerybean.DataModelParser;
import esac.archive.absi.modules.common.adqltoquerybean.bean.AliasTable;
import esac.archive.absi.modules.common.querybean.geometry.Circle;
import esac.archive.absi.modules.common.querybean.geometry.IShape;
import esac.archive.absi.modules.common.querybean.geometry.coordinatesystems.Angle;
import esac.archive.absi.modules.common.querybean.geometry.coordinatesystems.EquatorialCoordinates;
import esac.archive.absi.modules.common.querybean.geometry.coordinatesystems.GalacticCoordinates;
import esac.archive.pla.common.model.utils.LongRangeList;
import esac.archive.pla.sl.server.PLAService;
import esac.archive.pla.sl.server.cmd.ResolveTargetCommand;
import esac.archive.pla.sl.web.util.PlaConstants;
import esac.archive.pla.sl.web.util.PlaUtils;

import java.io.IOException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;

/**
 * Servlet Controller returning the ODs intersecting a region of interest
 */
public class RoiToOdsHandler extends AIOServlet {

	private static final long serialVersionUID = 5990031674373639275L;
	private static final Logger LOG = Logger.getLogger(RoiToOdsHandler.class);
	
	/**
	 * Shared by all instances and only set at the end of init, so it stays null if any earlier
	 * init step throws.
	 */
	private static ProjectClassesFactory projectClassesFactory;
   
    
    @Override
	public final void init() throws ServletException {
		
		LOG.debug("Into RoiToOdsHandler.init()");
		
		super.init();
    	
		try {
			// The model is set through a static setter, so it applies process-wide rather than to
			// this servlet alone.
			DataModelParser.setModel(EnvironmentDefs.getARCHIVE_MODEL());
		}catch(Exception e) {
			LOG.error("Error setting Archive Model");
			throw new ServletException("Error setting Archive Model", e);
		}
		
		try {
			ServletContext sc = getServletConfig().getServletContext();
			String aliasTableString = sc.getInitParameter("project.aliasTable");
			// The alias table is optional; without the parameter no alias table is set here.
			if (aliasTableString != null) {
				AliasParser aliasParser = new AliasParser(aliasTableString);
				Hashtable aliasTable = aliasParser.getAliasTable();
				AliasTable.setALIAS_TABLE(aliasTable);
			}
		} catch (Exception e) {
			LOG.error("[init]: Problems parsing xml files", e);
			throw new ServletException("[init]: Problems parsing xml files", e);
		}

		projectClassesFactory = EnvironmentDefs.getProjectClassesFactory();
	}
	
	
	public final void doPost(final HttpServletRequest request,
	            final HttpServletResponse response) throws ServletException, IOException {
		
		LOG.debug("Into RoiToOdsHandler.doPost()");
		
		this.doGet(request, response);
	}

	public final void doGet(final HttpServletRequest request,
            final HttpServletResponse response) throws ServletException, IOException {
		
		LOG.debug("Into RoiToOdsHandler.doGet()");
		
		try {
			PlaUtils.dumpRequestMap(request, LOG, this.getClass());
			
			final UserTO userTO = super.getUserDetails(request);
			
			// The factory's server must be a PLAService; any other type fails the cast and ends up
			// as a ServletException.
			PLAService plaService = (PLAService)projectClassesFactory.getServer();

			// Arguments are evaluated left to right, so an invalid region is reported before an
			// invalid frequency list.
			Map<Integer, LongRangeList> rangeListMap =
				plaService.doGetIntersectingODs(getRoiShape(request), getFrequencies(request), userTO);
			
			// A null result and an empty result are answered alike, with a message instead of a
			// map.
			if (rangeListMap == null || rangeListMap.isEmpty()) {
				LOG.warn("[RoiToOdsHandler] No ODS found for the given region of interest");
				PlaUtils.sendJsonResponse(response, null, "No ODS found for the given region of interest");
			} else {
				LOG.info("[RoiToOdsHandler] Result" + rangeListMap.toString()	);
				
				PlaUtils.sendJsonResponse(response, null, getOdsDetails(rangeListMap));
			}
			
		} catch (IllegalArgumentException e) {
			// Also catches NumberFormatException, a subclass, so numbers that pass the format
			// check but fail to parse (for example an int overflow) still yield 400.
			PlaUtils.sendJsonResponse(response, HttpServletResponse.SC_BAD_REQUEST, e.getMessage());
			
		} catch (Exception e) {			
			// This includes the IllegalStateException thrown when the target resolver fails, which
			// is not treated as a client error.
			LOG.error("Exception in RoiToOdsHandler.doGet()", e);
			throw new ServletException(e);
		}
		
	}
	
	/**
	 * Keys are sorted numerically and put into a LinkedHashMap to keep that order; for keys {857,
	 * 30, 100} the JSON keys come out "30", "100", "857", whereas a string sort would put "100"
	 * before "30".
	 */
	private Map<String, String> getOdsDetails(final Map<Integer, LongRangeList> rangeListMap) {
		
		List<Integer> frequencies = new ArrayList<>(rangeListMap.keySet());
		
		Collections.sort(frequencies);
		
		Map<String, String> mapDetails = new LinkedHashMap<>();
		
		for (Integer frequency : frequencies) {
			mapDetails.put(frequency.toString(), rangeListMap.get(frequency).toString());
		}
		
		return mapDetails;
	}
	
	private IShape getRoiShape(final HttpServletRequest request) {
		
		final String roi_center = request.getParameter("ROI_CENTER");
		final List<String> center_sections = PlaUtils.performMatch(PlaConstants.ROI_CENTER_FORMAT, roi_center);
		// Resolution only happens when the center is non-blank and does not match the coordinate
		// format, so at most one of center_sections and targetResolved is non-null.
		final GalacticCoordinates targetResolved = doResolveTarget(roi_center);
		
		// Region of interest center
		if (roi_center == null || (center_sections == null && targetResolved == null)) {
			throw new IllegalArgumentException(MessageFormat.format(PlaConstants.ERROR_MSG_NULL_OR_INVALID, "ROI_CENTER", "[Long,Lat] in degrees both"));
		}
		
		final String roi_radius = request.getParameter("ROI_RADIUS");
		final List<String> matchResult = PlaUtils.performMatch(PlaConstants.DECIMAL_NUMBER_FORMAT, roi_radius);

		// Region of interest radius
		if (roi_radius == null || matchResult == null) {
			throw new IllegalArgumentException(MessageFormat.format(PlaConstants.ERROR_MSG_NULL_OR_INVALID, "ROI_RADIUS", "radius in degrees"));
		}		
		
		// A resolved target wins; otherwise the first two matched groups are taken as galactic
		// longitude and latitude, and the radius is also read in degrees.
		return new Circle(targetResolved == null ? new GalacticCoordinates(
				populateAngleInDeg(center_sections.get(0)),
				populateAngleInDeg(center_sections.get(1))) : targetResolved, populateAngleInDeg(roi_radius));
	}
	
	/**
	 * Resolves a target name and returns Galactic coordinates.
	 * 
	 * @param roi_center Region of interest center, possibly a target name
	 * @return Galactic coordinates of the resolved target, or null when no target name is given
	 */
	private GalacticCoordinates doResolveTarget(final String roi_center) {
		
		// Check if the target has been set in the request but not resolved
		if ((roi_center != null && !roi_center.trim().isEmpty())
				&& PlaUtils.performMatch(PlaConstants.ROI_CENTER_FORMAT, roi_center) == null) {
			
			LOG.info("Calling Resolver service...");
			
			try {
	            ResolveTargetCommand  resolveTargetCommand = 
	            		new ResolveTargetCommand(roi_center, null);

	            final EquatorialCoordinates eqCoord = resolveTargetCommand.execute();

	            if (eqCoord != null) {
	            	// Converted because the region circle is built in galactic coordinates.
	            	return PlaUtils.equatorialToGalactic(eqCoord);	
	            }
	            
	        } catch (Exception  e) {
	            LOG.warn("Exception resolving the target name");
	            // Failures in the resolver itself become an IllegalStateException, which doGet
	            // maps to a ServletException rather than to 400.
	            throw new IllegalStateException("Exception resolving the target name", e);
			}
			
			// Reached only when the resolver returns no coordinates, so an unknown name becomes a
			// 400 response.
			throw new IllegalArgumentException("The target " + roi_center + " has not been resolved.");
		}

		// Returned for a null or blank center and for one that already matches the coordinate
		// format.
		return null;
	}
	
	private List<Integer> getFrequencies(final HttpServletRequest request) {
		
		final List<Integer> frequencies = new ArrayList<>();
		final String inputFreqs = request.getParameter("FREQUENCIES");
		final List<String> matchResultFreq = PlaUtils.performMatch(PlaConstants.FREQ_LIST_FORMAT, inputFreqs);
		
		if (inputFreqs != null && matchResultFreq == null) {
			throw new IllegalArgumentException(MessageFormat.format(PlaConstants.ERROR_MSG_NULL_OR_INVALID, "FREQUENCIES", "freq1,freq2..."));
		}
		
		if (inputFreqs == null) {
			// An absent FREQUENCIES parameter yields an empty list rather than an error.
			return frequencies;
		}
		
		String[] splitParam = inputFreqs.split(",");
		
		for (String frequency : splitParam) {
			// Each entry is trimmed before parsing, so "30, 44" gives [30, 44].
			frequencies.add(Integer.valueOf(frequency.trim()));
		}
		
		return frequencies;
	}
	
	private Angle populateAngleInDeg(final String stringValue) {
		
		// For example, "2.5" becomes an Angle of 2.5 degrees; a non-numeric string throws
		// NumberFormatException.
		return new Angle(Double.valueOf(stringValue), Angle.Unit.DEGREES);
	}
	
}
