/*
 * Proxies browser requests to the plaavi backend, either by uploading a file or by forwarding a
 * job or query built from request parameters. doGet resolves the caller's UserTO and rejects
 * anonymous users except for generic get requests and uploads. Uploads are recognised by servlet
 * path; every other request is routed on the PLAAVI_API parameter to one private handler. Each
 * handler checks its required parameters, builds a query string or JSON body with PlaaviUtils,
 * hands it the response, and logs the user action only after that call returns. Failures inside a
 * handler are caught and reported to the client with status 995. doPost delegates to doGet, and
 * the only shared state is the static constants.
 */
package esac.archive.pla.sl.web.servlet.plaavi;

import esac.archive.absi.interfaces.common.transferobjects.controls.UserTO;
import esac.archive.absi.modules.common.retrievalbean.RetrievalBean;
import esac.archive.pla.common.model.utils.EffectiveBeamsQueryBean;
import esac.archive.pla.ifcs.query.client.QueryConstants;
import esac.archive.pla.sl.web.util.PlaBackEndUtils;
import esac.archive.pla.sl.web.util.PlaConstants;
import esac.archive.pla.sl.web.util.PlaUtils;
import esac.archive.pla.sl.web.util.PlaaviUtils;

import java.io.IOException;
import java.net.URL;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * PlaaviProxyHandler manages all the request done to plaavi (plaavi map
 * maker)
 */
public class PlaaviProxyHandler extends HttpServlet {

	private static final long serialVersionUID = -6444043990005642593L;

	// Logger
	private static final Logger LOG = Logger.getLogger(PlaaviProxyHandler.class);

	/**
	 * The capturing group takes the run of characters after "/api/" up to the first '?', so
	 * "/api/jobs?page=2" yields "jobs"; any query part after the '?' is allowed but not captured.
	 */
	private static final String PATTERN_PLAAVI_GET_ACTION_URL = "\\/api\\/([^\\?]+)\\??.*";
	/**
	 * Content type used when the postcard image is streamed back to the client.
	 */
	private static final String PLAAVI_POSTCARD_CONTENT_TYPE = "image/png";

	/**
	 * Steps run in a fixed order: resolve and populate the user, check the session, branch off
	 * uploads, then dispatch on PLAAVI_API. The session check must come first because it relies on
	 * the populated UserTO to detect the anonymous user.
	 */
	public final void doGet(HttpServletRequest request,
			HttpServletResponse response) throws ServletException, IOException {

		LOG.debug("Into PlaaviProxyHandler.doGet()");
		PlaUtils.dumpRequestMap(request, LOG, this.getClass());

		final UserTO userTO = PlaUtils.getPlaUserDetails(request, PlaUtils.getOrigin(request));
		PlaUtils.populateUserTO(userTO);

		// On failure, checkUserSession has already written a 401 response, so returning here is
		// all that is left to do.
		if (!checkUserSession(request, response, userTO)) {
			LOG.debug("Into PlaaviProxyHandler session has expired.");
			return;
		}

		// Check if it's a Plaavi upload file request
		if(isRequestPlaaviUpload(request)) {
			doInvokePlaaviUploadFile(request, response, userTO);
			return;
		}

		// Dispatch on the requested Plaavi API
		final String plaaviApi = request.getParameter("PLAAVI_API");
		// Matching is exact and case-sensitive. A missing PLAAVI_API parameter makes the String
		// switch throw NullPointerException, which is not caught here and reaches the container.
		switch (plaaviApi) {
		case "FULL_MAPS_OPS":
			// The extra argument is only the action name recorded by logUserAction; the forwarding
			// is the same generic job post used by other job types.
			doInvokePlaaviPostRequest(request, response, "PLAAVI_FULL_MAPS_OPS", userTO);
			break;
		case "PLAAVI_GET_REQUEST":
			doRequestPlaaviGetAction(request, response, userTO);
			break;
		case "HPR_MM":
			doRequestPlaaviHprMapMaking(request, response, userTO);
			break;
		case "TOIS_MM":
			doRequestPlaaviToiMapMaking(request, response, userTO);
			break;
		case "AVERAGE_BEAMS":
			doRequestPlaaviBeamsAverage(request, response, userTO);
			break;
		// Both component-separation values share one handler, which decides the logged action from
		// the cSepType field of the JSON rather than from this parameter.
		case "PLAAVI_MLCS_COMP_SEP":
		case "PLAAVI_ILC_COMP_SEP":
			doRequestPlaaviCompSep(request, response, userTO);
			break;
		case "PLAAVI_BANDPASS_OP":
			doRequestBandpassOperations(request, response, userTO);
			break;
		// Both job-list values share one handler, which reads PLAAVI_API again to set the admin
		// flag.
		case "REQUEST_ADMIN_JOBS" :
		case "REQUEST_JOBS":
			doRequestAllPlaaviUserJobsAction(request, response, userTO);
			break;
		case "REQUEST_JOB_DETAILS":
			doRequestPlaaviUserJobDetailsAction(request, response, userTO);
			break;
		case "REQUEST_PSM_JOB_CONFIG":
			doRequestPlaaviPSMJobConfigFileAction(request, response, userTO);
			break;
		case "JOB_POSTCARD":
			doRequestPlaaviUserJobPostcardAction(request, response, userTO);
			break;
		case "JOB_KILL":
			doRequestPlaaviUserJobCancelAction(request, response, userTO);
			break;
		case "JOB_RESUBMIT":
			doRequestPlaaviUserJobResubmitAction(request, response, userTO);
			break;
		// This exception is thrown outside any handler's try block, so it propagates out of doGet
		// instead of producing the 995 error body.
		default:
			throw new IllegalArgumentException("[PlaaviProxyHandler]" +
					" Unexpected value for PLAAVI_API "+ plaaviApi);
		}
	}

	/**
	 * Check if it's an upload file request to plaavi
	 */
	private Boolean isRequestPlaaviUpload(HttpServletRequest request) {
		// Uses a substring test on the servlet path, so a path that merely contains either upload
		// action's string form also counts as an upload.
		return request.getServletPath().contains(QueryConstants.HttpGetAction.PLAAVI_UPLOAD_MASK_ACTION.toString()) ||
				request.getServletPath().contains(QueryConstants.HttpGetAction.PLAAVI_UPLOAD_BANDPASS_ACTION.toString());
	}

	/**
	 * Check user session unless it's a generic get request or a file upload
	 * @throws IOException
	 */
	private Boolean checkUserSession(HttpServletRequest request, HttpServletResponse response, UserTO userTO) throws IOException {
		// If it's NOT a generic plaavi get request and is not a file upload
		final String plaaviApi = request.getParameter("PLAAVI_API");
		// The PLAAVI_GET_REQUEST comparison here ignores case, while the dispatch switch in doGet
		// compares exactly.
		if(!"PLAAVI_GET_REQUEST".equalsIgnoreCase(plaaviApi) && (!isRequestPlaaviUpload(request)) ) {
			// If the user is the anonymous user, the request is not allowed
			if ( PlaUtils.isAnonymousUser(userTO) ) {
				// Writes an HTML 401 body and returns false so doGet stops; users who are not
				// anonymous fall through to true.
				PlaUtils.sendHtmlResponse(response, HttpServletResponse.SC_UNAUTHORIZED, "Your session has expired, please log in again");
				return false;
			}
		}
		return true;
	}

	/**
		Upload a file to plaavi database to refer the file in the job request specification
	 */
	private void doInvokePlaaviUploadFile(HttpServletRequest request, HttpServletResponse response, UserTO userTO) throws ServletException, IOException {
		LOG.debug("Into PlaaviProxyHandler.doInvokePlaaviUploadFile()");

		try {
			// The backend's JSON result is returned as the body of an HTML response, with null
			// passed as the status argument.
			final JSONObject result = PlaaviUtils.doUploadFileToPlaavi(request);
			LOG.debug("[doInvokePlaaviUploadFile] plaavi result " + result.toString());
			PlaUtils.sendHtmlResponse(response, null, result.toString());
			// Logging only happens after the response is sent, so a failed upload is never
			// recorded as a user action.
			PlaBackEndUtils.logUserAction(userTO, "PLAAVI_UPLOAD", request);
		} catch (Exception e) {
			final String errorMsg = "Error performing a request to the PLAAVI backend: " + e.getMessage();
			// Unlike the other handlers, which reply with JSON, upload errors go back as an HTML
			// body with status 995.
			PlaUtils.sendHtmlResponse(response, 995, errorMsg);
		}
	}

	/**
		Generic post request to plaavi which sends a job
	 */
	private void doInvokePlaaviPostRequest(HttpServletRequest request, HttpServletResponse response, String actionToLog, UserTO userTO) throws ServletException, IOException {
		LOG.debug("Into PlaaviProxyHandler.doInvokePlaaviFullMapOpsRequest()");

		try {
			final String plaaviFilters = request.getParameter("PLAAVI_FILTERS");
			// The exception is thrown inside the try block, so a missing PLAAVI_FILTERS reaches
			// the client as a 995 JSON error rather than a servlet failure.
			if(plaaviFilters == null) {
				throw new IllegalStateException("Input parameter PLAAVI_FILTERS can't be null");
			}

			// URLDecoder turns percent escapes into UTF-8 characters and '+' into spaces, so a
			// literal '+' in the filters must arrive encoded.
			final String decPlaaviFilters = URLDecoder.decode(plaaviFilters, "UTF-8");
			// The response is passed down to PlaaviUtils, and this method writes nothing further
			// on success.
			PlaaviUtils.doSendPostJobToPlaaviBackend(decPlaaviFilters, response, userTO);
			LOG.debug("Into PlaaviProxyHandler.doInvokePlaaviFullMapOpsRequest() done!");
			PlaBackEndUtils.logUserAction(userTO, actionToLog, request);
		} catch (Exception e) {
			final String errorMsg = "Error performing a request to the PLAAVI backend: " + e.getMessage();
			PlaUtils.sendJsonResponse(response, 995, errorMsg);
		}
	}

	/**
	 * Get Request Action to Plaavi to be used inside Plaavi Web Pages
	 */
	private void doRequestPlaaviGetAction(HttpServletRequest request, HttpServletResponse response, UserTO userTO) throws ServletException, IOException {
		LOG.debug("Into PlaaviProxyHandler.doRequestPlaaviGetAction()");

		try {
			final String plaaviFilters = request.getParameter("PLAAVI_FILTERS");
			if(plaaviFilters == null) {
				throw new IllegalStateException("Input parameter PLAAVI_FILTERS can't be null");
			}

			final String decPlaaviFilters = URLDecoder.decode(plaaviFilters, "UTF-8");
			// A null result means the decoded filters did not match the pattern, which is then
			// reported as a 995 error.
			final List<String> groups = PlaUtils.performMatch(PATTERN_PLAAVI_GET_ACTION_URL, decPlaaviFilters);
			if(groups == null) {
				throw new IllegalStateException("Invalid format for the input parameter PLAAVI_FILTERS; expected pattern " +
						PATTERN_PLAAVI_GET_ACTION_URL + " and get "+ decPlaaviFilters);
			}
			// The first returned group becomes the suffix of the logged action, so a match on
			// "/api/jobs" is logged as "PLAAVI_GET_REQUEST_jobs".
			final String action = groups.get(0);

			// The whole decoded path and query are forwarded, not just the captured action; the
			// last argument is true here, as in the other get-style handlers except job cancel.
			PlaaviUtils.invokePlaaviGetRequest(decPlaaviFilters, response, true);
			LOG.debug("Into PlaaviProxyHandler.doRequestPlaaviGetAction() done!");
			PlaBackEndUtils.logUserAction(userTO, "PLAAVI_GET_REQUEST_"+ action, request);
		} catch (Exception e) {
			final String errorMsg = "Error performing a request to the PLAAVI backend: " + e.getMessage();
			PlaUtils.sendJsonResponse(response, 995, errorMsg);
		}
	}

	/**
	 * Request all the plaavi user jobs via plaavi back end api  using the result query
	 * @throws IOException in case sending the http response raise a failure
	 * @throws ServletException
	 */
	private void doRequestAllPlaaviUserJobsAction(HttpServletRequest request, HttpServletResponse response, UserTO userTO) throws ServletException, IOException {
		LOG.debug("Into PlaaviProxyHandler.doRequestAllPlaaviUserJobsAction()");
		// Computed before the try block because REQUEST_ADMIN_JOBS and REQUEST_JOBS share this
		// method and differ only in this flag.
		final boolean adminRequest = "REQUEST_ADMIN_JOBS".equalsIgnoreCase(request.getParameter("PLAAVI_API"));

		try {
			// Both a null and an empty user name are rejected before any backend call is made.
			if(userTO.getUserName() == null || userTO.getUserName().isEmpty()) {
				throw new IllegalArgumentException("[doRequestAllPlaaviUserJobsAction] User name can't be null");
			}

			final String page = request.getParameter("PAGE");
			final String pageSize =  request.getParameter("PAGE_SIZE");
			// The parameter key contains a space, so a client must send exactly "ORDER BY" for an
			// ordering column to reach the query.
			final String order_by = request.getParameter("ORDER BY");
			final String order_criteria = request.getParameter("ORDER_CRITERIA");

			// A missing page defaults to "1" and a missing page size to "100". The ascending flag
			// is true only for "ASC" in any case, so "asc" gives true, while "DESC" or no value
			// gives false.
			final String queryString = PlaaviUtils.createUserJobsPlaaviQueryString( (page == null) ? "1" : page,
					(pageSize == null) ? "100": pageSize,
					userTO.getUserName(), adminRequest, order_by, ("ASC".equalsIgnoreCase(order_criteria)));
			PlaaviUtils.invokePlaaviGetRequest(queryString, response, true);
			LOG.debug("Into PlaaviProxyHandler.doRequestAllPlaaviUserJobsAction() done!");
			PlaBackEndUtils.logUserAction(userTO, "PLAAVI_JOBS", request);
		} catch (Exception e) {
			final String errorMsg = "Error performing a request to the PLAAVI backend: " + e.getMessage();
			PlaUtils.sendJsonResponse(response, 995, errorMsg);
		}
	}

	/**
	 * Request Details relevant to a specific plaavi job id using the result query
	 * @throws IOException in case sending the http response raise a failure
	 * @throws ServletException
	 */
	private void doRequestPlaaviUserJobDetailsAction(HttpServletRequest request, HttpServletResponse response, UserTO userTO) throws ServletException, IOException {
		LOG.debug("Into PlaaviProxyHandler.doRequestPlaaviUserJobAction()");

		try {
			final String jobId = request.getParameter("JOB_ID");
			if(jobId == null) {
				throw new IllegalStateException("[doRequestPlaaviUserJobAction]Input parameter JOB_ID can't be null");
			}

			// Passing null as the second argument requests the plain job details, whereas the PSM
			// config handler passes a list holding "psmConfig".
			final String queryString = PlaaviUtils.createUserJobPlaaviQueryString(jobId, null);
			PlaaviUtils.invokePlaaviGetRequest(queryString, response, true);
			LOG.debug("Into PlaaviProxyHandler.doRequestPlaaviUserJobAction() done!");
			PlaBackEndUtils.logUserAction(userTO, "PLAAVI_JOB_DETAILS", request);
		} catch (Exception e) {
			final String errorMsg = "Error performing a request to the PLAAVI backend: " + e.getMessage();
			PlaUtils.sendJsonResponse(response, 995, errorMsg);
		}
	}	

	/**
	 * Download a Plaavi PSM configuration file for the related plaavi job
	 * @throws IOException in case sending the http response raise a failure
	 * @throws ServletException
	 */
	private void doRequestPlaaviPSMJobConfigFileAction(HttpServletRequest request, HttpServletResponse response, UserTO userTO) throws ServletException, IOException {
		LOG.debug("Into PlaaviProxyHandler.doRequestPlaaviPSMJobConfigFileAction()");

		try {
			final String jobId = request.getParameter("JOB_ID");
			if(jobId == null) {
				throw new IllegalStateException("[doRequestPlaaviUserJobAction]Input parameter JOB_ID can't be null");
			}

			final String queryString = PlaaviUtils.createUserJobPlaaviQueryString(jobId, Arrays.asList("psmConfig"));
			// A dedicated PlaaviUtils call handles the config response here, instead of the
			// generic invokePlaaviGetRequest used for job details.
			PlaaviUtils.invokePlaaviGetPSMConfigRequest(queryString, response);
			LOG.debug("Into PlaaviProxyHandler.doRequestPlaaviUserJobAction() done!");
			PlaBackEndUtils.logUserAction(userTO, "PLAAVI_PSM_JOB_CONFIG", request);
		} catch (Exception e) {
			final String errorMsg = "Error performing a request to the PLAAVI backend: " + e.getMessage();
			PlaUtils.sendJsonResponse(response, 995, errorMsg);
		}
	}

	/**
	 * Resubmit a plaavi job
	 * @throws IOException in case sending the http response raise a failure
	 * @throws ServletException
	 */
	private void doRequestPlaaviUserJobResubmitAction(HttpServletRequest request, HttpServletResponse response, UserTO userTO) throws ServletException, IOException {
		LOG.debug("Into PlaaviProxyHandler.doRequestPlaaviUserJobResubmitAction()");

		try {
			final String jobId = request.getParameter("JOB_ID");
			if(jobId == null) {
				throw new IllegalStateException("[doRequestPlaaviUserJobResubmitAction]Input parameter JOB_ID can't be null");
			}

			// Only the job id goes into the resubmit query; the user's identity is used just for
			// the action log.
			final String queryString = PlaaviUtils.createResubmitPlaaviJobQuery(jobId);
			PlaaviUtils.invokePlaaviGetRequest(queryString, response, true);
			LOG.debug("Into PlaaviProxyHandler.doRequestPlaaviUserJobResubmitAction() done!");
			PlaBackEndUtils.logUserAction(userTO, "PLAAVI_JOB_RESUBMIT", request);
		} catch (Exception e) {
			final String errorMsg = "Error performing a request to the PLAAVI backend: " + e.getMessage();
			PlaUtils.sendJsonResponse(response, 995, errorMsg);
		}
	}
	
	/**
	 * Download a plaavi job execution example in the form of a postcard Png
	 * inputs for the query sent to plaavi backend:
	 *  -- postcardId of the postcard to download
	 * @throws IOException in case sending the http response raise a failure
	 * @throws ServletException
	 */
	private void doRequestPlaaviUserJobPostcardAction(HttpServletRequest request, HttpServletResponse response, UserTO userTO) throws ServletException, IOException {
		LOG.debug("Into PlaaviProxyHandler.doRequestPlaaviUserJobPostcardAction()");

		try {
			final String postcardId = request.getParameter("POSTCARD_ID");
			if(postcardId == null) {
				throw new IllegalStateException("[doRequestPlaaviUserJobPostcardAction]Input parameter POSTCARD_ID can't be null");
			}

			final String queryString = PlaaviUtils.createPostcardPlaaviJobQuery(postcardId);
			// The backend address is the PLAAVI_SERVER_URL constant with the query string appended
			// directly, so the query must already begin with whatever separator that URL expects.
			final String plaaviUrl = PlaConstants.PLAAVI_SERVER_URL + queryString;
			// dumpURL streams the fetched content to the client under the image/png content type.
			PlaUtils.dumpURL(plaaviUrl, response, PLAAVI_POSTCARD_CONTENT_TYPE);			
			LOG.debug("Into PlaaviProxyHandler.doRequestPlaaviUserJobPostcardAction() done!");
			PlaBackEndUtils.logUserAction(userTO, "PLAAVI_JOB_POSTCARD", request);
		} catch (Exception e) {
			final String errorMsg = "Error performing a request to the PLAAVI backend: " + e.getMessage();
			PlaUtils.sendJsonResponse(response, 995, errorMsg);
		}
	}
	
	/**
	 * Request to terminate a specific plaavi job id
	 * @throws IOException in case sending the http response raise a failure
	 * @throws ServletException
	 */
	private void doRequestPlaaviUserJobCancelAction(HttpServletRequest request, HttpServletResponse response, UserTO userTO) throws ServletException, IOException {
		LOG.debug("Into PlaaviProxyHandler.doRequestPlaaviUserJobCancelAction()");

		try {
			final String jobId = request.getParameter("JOB_ID");
			if(jobId == null) {
				throw new IllegalStateException("[doRequestPlaaviUserJobCancelAction]Input parameter JOB_ID can't be null");
			}

			final String queryString = PlaaviUtils.createCancelPlaaviJobQuery(jobId);
			// The last argument is false here, unlike every other call to invokePlaaviGetRequest
			// in this class.
			PlaaviUtils.invokePlaaviGetRequest(queryString, response, false);
			LOG.debug("Into PlaaviProxyHandler.doRequestPlaaviUserJobCancelAction() done!");
			PlaBackEndUtils.logUserAction(userTO, "PLAAVI_JOB_KILL", request);
		} catch (Exception e) {
			final String errorMsg = "Error performing a request to the PLAAVI backend: " + e.getMessage();
			PlaUtils.sendJsonResponse(response, 995, errorMsg);
		}
	}

	/**
	 * Create and send to plaavi the json representation of the Hpr Map Making expected fields
	 * @throws IOException
	 * @throws ServletException
	 */
	private void doRequestPlaaviHprMapMaking(HttpServletRequest request, HttpServletResponse response, UserTO userTO) throws ServletException, IOException {
		LOG.debug("Into PlaaviProxyHandler.doRequestPlaaviHprMapMaking()");

		try {
			final String plaaviFilters = request.getParameter("PLAAVI_FILTERS");
			if(plaaviFilters == null) {
				throw new IllegalStateException("Input parameter PLAAVI_FILTERS can't be null");
			}

			final String decPlaaviFilters = URLDecoder.decode(plaaviFilters, "UTF-8");
			// Same forwarding as the generic job post; only the logged action name differs.
			PlaaviUtils.doSendPostJobToPlaaviBackend(decPlaaviFilters, response, userTO);
			LOG.debug("Into PlaaviProxyHandler.doRequestPlaaviHprMapMaking() done!");
			PlaBackEndUtils.logUserAction(userTO, "PLAAVI_HPR_MM", request);
		} catch (Exception e) {
			LOG.debug("Into PlaaviProxyHandler.doRequestPlaaviHprMapMaking() Exception ", e);
			final String errorMsg = "Error performing a request to the PLAAVI backend: " + e.getMessage();
			PlaUtils.sendJsonResponse(response, 995, errorMsg);
		}
	}

	/**
	 * Create and send to plaavi the json representation of the TOI Map Maker expected fields
	 */
	private void doRequestPlaaviToiMapMaking(HttpServletRequest request, HttpServletResponse response, UserTO userTO) throws ServletException, IOException {
		LOG.debug("Into PlaaviProxyHandler.doRequestPlaaviToiMapMaking()");

		try {
			final String plaaviFilters = request.getParameter("PLAAVI_FILTERS");
			if(plaaviFilters == null) {
				throw new IllegalStateException("Input parameter PLAAVI_FILTERS can't be null");
			}

			final String decPlaaviFilters = URLDecoder.decode(plaaviFilters, "UTF-8");
			// org.json throws JSONException for malformed text or for a missing or mistyped key
			// read below, and the catch block turns it into a 995 error.
			final JSONObject jsonFilters = new JSONObject(decPlaaviFilters);

			// Get the ordered sci toi lists associated to the input
			final List<String> sciToisList = PlaUtils.convertJSONArrayToArray(jsonFilters.getJSONArray("mmSmmScienceTimelines"));
			// getBoolean throws if the key is absent, so mmSmmOffsetsRinghalf is mandatory even
			// though it is only a flag.
			final Boolean ringHalfOffset = jsonFilters.getBoolean("mmSmmOffsetsRinghalf");
			// Only the exact, case-sensitive string "HFI" sets this flag; any other instrument
			// value leaves it false.
			final Boolean isHFI = "HFI".equals(jsonFilters.getString("mmSmmInstrument"));

			// These three lists start empty and are filled only by the retrieval call below, after
			// which the reformat call reads them; they must not be reused across requests.
			final ArrayList<String> ptgToiOids = new ArrayList <String> ();
			final ArrayList<String> offToiOids = new ArrayList <String> ();
			final ArrayList<String> orderedSciToiOids = new ArrayList <String> ();
			PlaaviUtils.retrievePtgAndOffToisAssociatedToSci(sciToisList, userTO, orderedSciToiOids,
					ptgToiOids, offToiOids, ringHalfOffset, isHFI);
			// reformat the json input accordingly so to be sent to plaavi
			final JSONObject reFormatedJsonFilters = PlaaviUtils.reformatJsonObjectForToiMM(jsonFilters, 
					orderedSciToiOids,
					ptgToiOids, offToiOids,
					isHFI);
			// The reformatted object, not the client's original JSON, is what reaches the backend.
			PlaaviUtils.doSendPostJobToPlaaviBackend(reFormatedJsonFilters.toString(), response, userTO);
			LOG.debug("Into PlaaviProxyHandler.doRequestPlaaviToiMapMaking() done! " + reFormatedJsonFilters.toString());
			PlaBackEndUtils.logUserAction(userTO, "PLAAVI_TOIS_MM", request);
		} catch (Exception e) {
			LOG.debug("Into PlaaviProxyHandler.doRequestPlaaviToiMapMaking() Exception ", e);
			final String errorMsg = "Error performing a request to the PLAAVI backend: " + e.getMessage();
			PlaUtils.sendJsonResponse(response, 995, errorMsg);
		}
	}

	/**
	 * Create and send to plaavi the json representation of the Beams Average Maker expected fields
	 */
	private void doRequestPlaaviBeamsAverage(HttpServletRequest request, HttpServletResponse response, UserTO userTO) throws ServletException, IOException {
		LOG.debug("Into PlaaviProxyHandler.doRequestPlaaviBeamsAverage()");

		try {
			// partial json representation of the beam average request
			final String plaaviFilters = request.getParameter("PLAAVI_FILTERS");
			// channel-detector settings
			final String settings = request.getParameter("SETTINGS");
			// Both parameters are required, and neither is decoded until the three lookups below
			// have succeeded.
			if(plaaviFilters == null || settings == null) {
				throw new IllegalStateException("Input parameter PLAAVI_FILTERS, SETTINGS can't be null");
			}

			// => Gets the related Detector Beams via a data retrieval
			final RetrievalBean retrievalBean = PlaaviUtils.createRetrievalBeanToRequestBeamsAverage(settings, userTO);
			// The retrieval bean is built from SETTINGS alone, and a null URL is treated as
			// failure before anything is sent to plaavi.
			final URL beamsURL = PlaaviUtils.executeDataRetrieval(retrievalBean, userTO);
			if(beamsURL == null) {
				throw new IllegalStateException("[doRequestPlaaviBeamsAverage] Unexpected error getting the beams associated to "+ settings);
			}

			// => corner hits of the Detector
			final JSONArray cornerHits = PlaaviUtils.retrieveCornerHits(retrievalBean, settings);
			if(cornerHits == null) {
				throw new IllegalStateException("[doRequestPlaaviBeamsAverage] Unexpected error getting the corner hits associated to "+ settings);
			}

			// => center pixels (healpix indexes) of the Detector
			final EffectiveBeamsQueryBean effBeamsQuery = PlaaviUtils.findEffBeamsQueryBeanIfAny(retrievalBean);
			// A null bean, a null index list or an empty index list all stop the request, since
			// the backend payload needs at least one centre pixel.
			if(effBeamsQuery == null || effBeamsQuery.getHealpixIndexes() == null || effBeamsQuery.getHealpixIndexes().isEmpty()) {
				throw new IllegalStateException("[doRequestPlaaviBeamsAverage] Unexpected error getting the healpix indexes associated to "+ settings);
			}

			// Add into the Plaavi Json input the URL of the beams file to analyze
			final String decPlaaviFilters = URLDecoder.decode(plaaviFilters, "UTF-8");
			final JSONObject jsonFilters = new JSONObject(decPlaaviFilters);
			// JSONObject.put replaces any existing value, so client-supplied ebaBeamFiles, ebaHits
			// or ebaCenterPixels entries are overwritten with the server-side results.
			jsonFilters.put("ebaBeamFiles", beamsURL.toString());
			jsonFilters.put("ebaHits", cornerHits);
			jsonFilters.put("ebaCenterPixels", PlaUtils.convertArrayToJSONArray(effBeamsQuery.getHealpixIndexes()));
			PlaaviUtils.doSendPostJobToPlaaviBackend(jsonFilters.toString(), response, userTO);
			LOG.debug("Into PlaaviProxyHandler.doRequestPlaaviBeamsAverage() done! " + jsonFilters.toString());
			PlaBackEndUtils.logUserAction(userTO, "PLAAVI_BEAMS_AVERAGE", request);
		} catch (Exception e) {
			LOG.debug("Into PlaaviProxyHandler.doRequestPlaaviBeamsAverage() Exception ", e);
			final String errorMsg = "Error performing a request to the PLAAVI backend: " + e.getMessage();
			PlaUtils.sendJsonResponse(response, 995, errorMsg);
		}
	}
	/**
	 * Create and send to plaavi the json representation of the component separation expected fields
	 */
	private void doRequestPlaaviCompSep(HttpServletRequest request, HttpServletResponse response, UserTO userTO) throws ServletException, IOException {
		LOG.debug("Into PlaaviProxyHandler.doRequestPlaaviCompSep()");

		try {
			// partial json representation of the component separation request
			final String plaaviFilters = request.getParameter("PLAAVI_FILTERS");
			if(plaaviFilters == null) {
				throw new IllegalStateException("Input parameter PLAAVI_FILTERS can't be null");
			}

			final String decPlaaviFilters = URLDecoder.decode(plaaviFilters, "UTF-8");
			JSONObject jsonFilters = new JSONObject(decPlaaviFilters);
			String userAction = "PLAAVI_MLCS_COMP_SEP";
			// Only cSepType "ilc", in any case, is reformatted and logged as ILC. Any other value
			// is sent unchanged and logged as MLCS, and a missing cSepType throws and yields a 995
			// error.
			if("ilc".equalsIgnoreCase(jsonFilters.getString("cSepType"))) {
				jsonFilters = PlaaviUtils.reformatJsonObjectForCompSep(jsonFilters);
				userAction = "PLAAVI_ILC_COMP_SEP";
			}

			PlaaviUtils.doSendPostJobToPlaaviBackend(jsonFilters.toString(), response, userTO);
			LOG.debug("Into PlaaviProxyHandler.doRequestPlaaviCompSep() done! " + jsonFilters);
			PlaBackEndUtils.logUserAction(userTO, userAction, request);
		} catch (Exception e) {
			LOG.debug("Into PlaaviProxyHandler.doRequestPlaaviCompSep() Exception ", e);
			final String errorMsg = "Error performing a request to the PLAAVI backend: " + e.getMessage();
			PlaUtils.sendJsonResponse(response, 995, errorMsg);
		}
	}

	/**
	 *  Starts an asynchronous bandpass data retrieval and returns its request id
	 */
	private void doRequestBandpassOperations(HttpServletRequest request, HttpServletResponse response, UserTO userTO) throws ServletException, IOException {
		LOG.debug("Into PlaaviProxyHandler.doRequestBandpassOperations()");

		try {
			// partial json representation of the bandpass operation request
			final String plaaviFilters = request.getParameter("PLAAVI_FILTERS");
			if(plaaviFilters == null) {
				throw new IllegalStateException("Input parameter PLAAVI_FILTERS can't be null");
			}

			final String decPlaaviFilters = URLDecoder.decode(plaaviFilters, "UTF-8");
			// Unlike the other handlers, this one sends nothing to plaavi directly; it starts an
			// asynchronous data retrieval built from the decoded filters.
			final RetrievalBean retrievalBean = PlaaviUtils.createRetrievalBeanToRequestBandpassOp(decPlaaviFilters, userTO);
			// returning the requestId so that it can be used to query the retrieval.
			final String requestId = PlaBackEndUtils.doAsyncDataRetrieval(userTO, retrievalBean);
			// The client receives the retrieval's request id wrapped by
			// createValidationPlaaviObject with status 200, and uses that id to query the
			// retrieval later.
			PlaUtils.sendJsonResponse(response, HttpServletResponse.SC_OK, PlaUtils.createValidationPlaaviObject(requestId).toString());
			PlaBackEndUtils.logUserAction(userTO, "PLAAVI_BANDPASS_OP", request);
		} catch (Exception e) {
			LOG.debug("Into PlaaviProxyHandler.doRequestPlaaviBeamsAverage() Exception ", e);
			final String errorMsg = "Error performing a request to the PLAAVI backend: " + e.getMessage();
			PlaUtils.sendJsonResponse(response, 995, errorMsg);
		}
	}

	/**
	 * POST is handled exactly like GET, because getParameter reads both query-string and
	 * form-encoded body parameters.
	 */
	public final void doPost(HttpServletRequest request,
			HttpServletResponse response) throws ServletException, IOException {
		LOG.debug("Into PlaaviProxyHandler.doPost()");
		doGet(request, response);
	}
}
