/*
 * Static helpers that link this web layer to the Plaavi backend over HTTP and to the archive
 * retrieval backend. Outgoing calls use HttpURLConnection, and readJsonFromUrl turns each response
 * body into a JSONObject. That result is then relayed to the servlet response, unpacked into a
 * PlaaviFactorsContainer, or reduced to a job id. Other methods reshape client JSON filters for
 * map-making, component-separation and cut jobs by putting oids into the AIO URL templates, which
 * are read from configuration once at class load. The rest build single-element RetrievalBeans,
 * compose job query strings and send the notification email; retrievePtgAndOffToisAssociatedToSci
 * fills the lists whose sizes reformatJsonObjectForToiMM later checks.
 */
package esac.archive.pla.sl.web.util;

import esac.archive.absi.interfaces.common.transferobjects.controls.UserTO;
import esac.archive.absi.modules.common.retrievalbean.RetrievalBean;
import esac.archive.absi.modules.common.retrievalbean.RetrievalElement;
import esac.archive.absi.modules.common.retrievalresultbean.RetrievalResultbean;
import esac.archive.pla.common.constants.PlaGeneralConstants;
import esac.archive.pla.common.constants.PlaRetrievalConstants;
import esac.archive.pla.common.model.transferobjects.MapExtensionColumnTO;
import esac.archive.pla.common.model.transferobjects.MapExtensionTO;
import esac.archive.pla.common.model.transferobjects.OffTimelineTO;
import esac.archive.pla.common.model.transferobjects.SciTimelineTO;
import esac.archive.pla.common.model.utils.BandpassOpQueryBean;
import esac.archive.pla.common.model.utils.EffectiveBeamsQueryBean;
import esac.archive.pla.ifcs.query.client.QueryConstants;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class retrieve common methods to review Plaavi functionalities
 */
public class PlaaviUtils {

    private static Logger logger = Logger.getLogger(PlaaviUtils.class);

    /**
     * Second-precision timestamp pattern, for example 2000-01-31 13:05:09.
     */
    public static final SimpleDateFormat DATE_FORMAT_SS = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    /**
     * Compression name passed to every RetrievalBean built in this class.
     */
    private static final String compression = "TAR";

    public static String AIO_COMPLETE_URL_FOR_TOI = ConfigProperties.getProperty("aio.url").toString()
            + "product-action?TIMELINE.TIMELINE_OID=@oid@";
    public static String AIO_COMPLETE_URL_FOR_MAP = ConfigProperties.getProperty("aio.url").toString()
            + "product-action?MAP.MAP_OID=@oid@";

    public static final String DEF_SUBJECT_EMAILS = "Your Planck Science Archive Data request @reqId@ has been processed";
    private static final String SUBJECT_NOT_DATA_EMAILS = "Your Planck Science Archive Data request @reqId@ has not produced products";
    public static final String HEADER_EMAIL = "Dear Planck User,\n\n"
            + "Your retrieval request has been successfully processed."
            + "The data may be retrieved from the following address where they will remain for 7 days.\n\n"
            + "Please follow the instructions below to access/browse your data.\n\n";
    public static final String BODY_EMAIL = "You can access your files online from the browser at:\n\n@files@\n\n";
    public static final String FOOTER_EMAIL = "You can get more information about the Planck project by accessing "
            + "the Planck web pages from the following URL:\n\n"
            + "http://www.cosmos.esa.int/web/planck/pla\n\n"
            + "Best Regards,\n\nThe Planck Science Data Archive team\n";
    /**
     * Header used in place of HEADER_EMAIL when there is nothing to download; the body is then
     * left empty.
     */
    private static final String NO_DATA_HEADER_EMAIL = "Dear Planck User,\n\nYour retrieval request has been "
            + "successfully processed.\n\nThere are no products related to this request.\n";

    /**
     * Matches only when ROI_LON, ROI_LAT and ROI_WIDTH all appear, and in that order.
     */
    public static final String SETTINGS_PATTERN = "(.*ROI_LON.*ROI_LAT.*ROI_WIDTH.*)";

    public static final String PLAAVI_COMP_SEP_ILC = "ilc";

    /**
     * Private so the class cannot be instantiated; all members are static.
     */
    private PlaaviUtils() {
    }

    /*///////////////////////////////////////////////////////////////////
	 /// Plaavi Factor related methods
	 ///////////////////////////////////////////////////////////////////*/
    /**
     * Create a connector to retrieve the conversion factor from the Plaavi
     * backend
     * @param plaaviFilters
     * @return
     * @throws Exception
     */
    public static PlaaviFactorsContainer retrievePlaaviFactor(String plaaviFilters) throws Exception {
        try {
            // The whole filter string is URL-encoded and appended as the value of the "where="
            // parameter.
            String plaaviUrl = getPlaaviFactorRequestUrl() + URLEncoder.encode(plaaviFilters, "UTF-8");
            logger.info("[retrievePlaaviFactor] " + plaaviUrl);

            HttpURLConnection urlCon = (HttpURLConnection) new URL(plaaviUrl).openConnection();
            // Any non-2xx status reads the error stream as JSON and aborts; the catch below wraps
            // that exception again.
            if (!isHttpStatusSuccessful(urlCon)) {
                String errorMsg = readJsonFromUrl(new InputStreamReader(urlCon.getErrorStream())).toString();
                logger.warn("[retrievePlaaviFactor] Error retrieving plaavi factors: " + errorMsg);
                throw new IllegalStateException(errorMsg);
            }
            JSONObject jsonResult = readJsonFromUrl(new InputStreamReader(urlCon.getInputStream()));
            JSONArray jsonArray = jsonResult.getJSONArray("items");
            // Only the first element of "items" is used, and an empty array throws here.
            JSONObject itemsObject = jsonArray.getJSONObject(0);
            Double globalFactor = PlaaviUtils.fetchGlobalFactor(itemsObject);

            String mcMaskValue = fetchMcMaskValue(itemsObject);

            Map<PlaGeneralConstants.MapColumn, String> csMatrixValue = fetchCsMatrixValue(itemsObject);

            String errorEstimationValue = fetchErrorEstimationValue(itemsObject);

            // Disconnect is reached only on success; any exception skips it and goes to the catch.
            urlCon.disconnect();
            return new PlaaviFactorsContainer(globalFactor, mcMaskValue, errorEstimationValue, csMatrixValue);
        } catch (Exception e) {
            logger.error("[retrievePlaaviFactor] Exception", e);
            throw new IllegalStateException(
                    "[retrievePlaaviFactor] Exception getting plaavi factors (" + e.getMessage() + ")", e);
        }
    }

    /**
     * Returns the mask only when "masking" is present and true and "mcMask" is not null; otherwise
     * it returns null, which the container receives as is.
     */
    private static String fetchMcMaskValue(JSONObject itemsObject) throws JSONException {
        String mcMaskValue = null;

        if (!itemsObject.isNull("masking") && itemsObject.getBoolean("masking") && !itemsObject.isNull("mcMask")) {
            mcMaskValue = itemsObject.getString("mcMask");
            logger.info("[fetchMcMaskValue] Mask: " + mcMaskValue);
        }

        return mcMaskValue;
    }

    /**
     * Maps each non-null matrix to its column: q_pol to Q, u_pol to U, temperature to I. When
     * component subtraction is off or absent, the map is empty rather than null.
     */
    private static Map<PlaGeneralConstants.MapColumn, String> fetchCsMatrixValue(JSONObject itemsObject)
            throws JSONException {
        Map<PlaGeneralConstants.MapColumn, String> map = new HashMap<PlaGeneralConstants.MapColumn, String>();
        if (!itemsObject.isNull("componentSubtraction") && itemsObject.getBoolean("componentSubtraction")
                && !itemsObject.isNull("csMatrices")) {
            JSONObject csMatrixValue = itemsObject.getJSONObject("csMatrices");

            if (!csMatrixValue.isNull("q_pol")) {
                map.put(PlaGeneralConstants.MapColumn.Q, csMatrixValue.getString("q_pol"));
            }

            if (!csMatrixValue.isNull("u_pol")) {
                map.put(PlaGeneralConstants.MapColumn.U, csMatrixValue.getString("u_pol"));
            }

            if (!csMatrixValue.isNull("temperature")) {
                map.put(PlaGeneralConstants.MapColumn.I, csMatrixValue.getString("temperature"));
            }
        }
        return map;
    }

    /**
     * Returns the "error" string only when "errorEstimation" is true and "error" is present;
     * otherwise null.
     */
    private static String fetchErrorEstimationValue(JSONObject itemsObject) throws JSONException {
        String errorValue = null;
        if (!itemsObject.isNull("errorEstimation") && itemsObject.getBoolean("errorEstimation")
                && !itemsObject.isNull("error")) {
            errorValue = itemsObject.getString("error");
            logger.info("[fetchErrorEstimationValue] error: " + errorValue);
        }
        return errorValue;
    }

    /**
     * Starts from 1.0 and multiplies by "factor" when present, so a missing factor yields 1.0 and
     * "2.5" yields 2.5. The value is parsed from its string form, so both numeric and string JSON
     * values work.
     */
    private static Double fetchGlobalFactor(JSONObject itemsObject) throws JSONException {
        Double globalFactor = new Double(1.0);
        if (!itemsObject.isNull("factor")) {
            Double localFactor = Double.valueOf(itemsObject.get("factor").toString());
            globalFactor = globalFactor * localFactor;
        }
        logger.info("[fetchGlobalFactor] total factor: " + globalFactor);
        return globalFactor;
    }

    /**
     * Treats any status whose decimal text starts with "2" as success: 200 and 204 pass, while 302
     * and 404 do not.
     */
    private static Boolean isHttpStatusSuccessful(HttpURLConnection urlCon) throws IOException {
        Integer status = urlCon.getResponseCode();
        return status.toString().startsWith("2");
    }

    /*///////////////////////////////////////////////////////////////////
	 /// Plaavi backend invokation methods
	 ///////////////////////////////////////////////////////////////////*/
    /**
     * Invoke Plaavi backend with a 'GET' method and send the result as a json
     * response
     * @param inputPlaaviFilters Plaavi filters used to query
     * @param response Http response
     * @param jsonResponse whether the body of a successful request is sent back
     * @throws Exception
     */
    public static void invokePlaaviGetRequest(String inputPlaaviFilters, HttpServletResponse response,
            Boolean jsonResponse) throws Exception {
        try {
            // Only spaces are escaped here; every other character goes into the URL unchanged,
            // unlike retrievePlaaviFactor, which encodes the whole filter.
            String plaaviFilters = inputPlaaviFilters.replaceAll(" ", "%20");
            String plaaviUrl = PlaConstants.PLAAVI_SERVER_URL + plaaviFilters;
            logger.info("[invokePlaaviGetRequest] " + plaaviUrl);

            HttpURLConnection urlCon = (HttpURLConnection) new URL(plaaviUrl).openConnection();

            String result;
            if (PlaaviUtils.isHttpStatusSuccessful(urlCon)) {
                // When jsonResponse is false, a successful call relays an empty body and the
                // backend response is never read.
                result = (jsonResponse)
                        ? readJsonFromUrl(new InputStreamReader(urlCon.getInputStream())).toString()
                        : "";
            } else {
                // Some failures carry no error stream, so the HTTP reason phrase is relayed
                // instead.
                if (urlCon.getErrorStream() != null) {
                    result = readJsonFromUrl(new InputStreamReader(urlCon.getErrorStream())).toString();
                } else {
                    result = urlCon.getResponseMessage();
                }
            }

            // Backend success and failure are both relayed with status OK, so the client has to
            // tell them apart by the body.
            PlaUtils.sendJsonResponse(response, HttpServletResponse.SC_OK, result);
            return;
        } catch (Exception e) {
            logger.error("[invokePlaaviGetRequest] Exception ", e);
            throw new IllegalStateException("Exception invoking get request: " + e.getMessage(), e);
        }
    }

    /**
     * On success, returns the "psmConfig" string of the first item as a file download named
     * psmConfig.txt. On failure, returns the backend error or reason phrase as JSON.
     */
    public static void invokePlaaviGetPSMConfigRequest(String inputPlaaviFilters, HttpServletResponse response)
            throws Exception {
        try {
            String plaaviFilters = inputPlaaviFilters.replaceAll(" ", "%20");
            String plaaviUrl = PlaConstants.PLAAVI_SERVER_URL + plaaviFilters;
            logger.info("[invokePlaaviGetRequest] " + plaaviUrl);

            HttpURLConnection urlCon = (HttpURLConnection) new URL(plaaviUrl).openConnection();
            String resultError = null;
            if (PlaaviUtils.isHttpStatusSuccessful(urlCon)) {
                JSONObject jsonResult = readJsonFromUrl(new InputStreamReader(urlCon.getInputStream()));
                JSONArray jsonArray = jsonResult.getJSONArray("items");
                JSONObject itemsObject = jsonArray.getJSONObject(0);
                String psmConfig = itemsObject.getString("psmConfig");
                PlaUtils.sendBinaryFileResponse(response, psmConfig, "psmConfig.txt");
            } else {
                if (urlCon.getErrorStream() != null) {
                    resultError = readJsonFromUrl(new InputStreamReader(urlCon.getErrorStream())).toString();
                } else {
                    resultError = urlCon.getResponseMessage();
                }
            }
            // resultError stays null on success, so the binary response is never followed by a
            // second JSON write.
            if (resultError != null) {
                PlaUtils.sendJsonResponse(response, HttpServletResponse.SC_OK, resultError);
            }
            return;
        } catch (Exception e) {
            logger.error("[invokePlaaviGetRequest] Exception ", e);
            throw new IllegalStateException("Exception invoking get request: " + e.getMessage(), e);
        }
    }

    /**
     * Send a POST request to the Plaavi backend
     * @param plaaviFilters Plaavi filters to be parsed to JSON included with
     * the POST request
     * @param response HTTP response
     * @return id of the created job, null if the request failed
     * @throws Exception
     */
    public static String doSendPostJobToPlaaviBackend(String plaaviFilters, HttpServletResponse response,
            UserTO userTO) throws Exception {
        logger.info(" Into doSendPostJobToPlaaviBackend; JSON TO post: " + plaaviFilters);
        String jobId = null;
        try {

            URL url = new URL(PlaConstants.PLAAVI_SERVER_URL + PlaConstants.PLAAVI_JOBS_CONTEXT);
            HttpURLConnection urlCon = (HttpURLConnection) url.openConnection();
            urlCon.setRequestMethod("POST");
            urlCon.setRequestProperty("Content-Type", "application/json");

            urlCon.setDoOutput(true);
            DataOutputStream outStream = new DataOutputStream(urlCon.getOutputStream());
            // The client filters are parsed as a JSON object and given a "user" field with the
            // caller's user name; a filter string that is not a JSON object fails here.
            outStream.write(new JSONObject(plaaviFilters).put("user", userTO.getUserName()).toString().getBytes(StandardCharsets.UTF_8));
            outStream.flush();
            outStream.close();
            // Reading the response code only after the stream is closed makes sure the full body
            // has been sent.
            Integer status = urlCon.getResponseCode();
            String result = null;
            if (PlaaviUtils.isHttpStatusSuccessful(urlCon)) {
                JSONObject json = readJsonFromUrl(new InputStreamReader(urlCon.getInputStream()));
                // The backend's "_id" becomes the returned job id; on a non-2xx status jobId stays
                // null.
                jobId = json.getString("_id");
                result = json.toString();
            } else {
                if (urlCon.getErrorStream() != null) {

                    result = readJsonFromUrl(new InputStreamReader(urlCon.getErrorStream())).toString();
                } else {
                    result = urlCon.getResponseMessage();
                }

            }
            logger.info("doSendPostJobToPlaaviBackend " + urlCon.getResponseCode() + ";" + urlCon);
            // response may be null for callers that only need the job id; otherwise the backend
            // status code is passed through to the client unchanged.
            if (response != null) {
                PlaUtils.sendJsonResponse(response, status, result);
            }
            urlCon.disconnect();
            return jobId;
        } catch (Exception e) {
            logger.error("[doSendPostJobToPlaaviBackend] Exception", e);
            throw new IllegalStateException(
                    "Exception sendint POST job to the PLAAVI backend: " + e.getMessage());
        }
    }

    /**
     * Creates a JSON from a given stream reader
     *
     * @param is Stream reader
     * @return json object from the stream
     * @throws Exception
     */
    public static JSONObject readJsonFromUrl(InputStreamReader is) throws Exception {
        // Reads character by character until end of stream. The text must be a single JSON object:
        // an array or an empty body makes the JSONObject constructor throw.
        StringBuilder sb = new StringBuilder();
        // try-with-resources closes the reader, and with it the underlying connection stream, even
        // when reading fails.
        try (BufferedReader rd = new BufferedReader(is)) {
            int cp;
            while ((cp = rd.read()) != -1) {
                sb.append((char) cp);
            }
        }
        return new JSONObject(sb.toString());
    }

    /**
     * Upload either a mask/bandpass which has to be included with the
     * HttpServletRequest
     *
     * @param request request containing the mask/bandpass to upload in the form
     * of multipartForm
     * @return structure containing a json response from the URL
     * @throws Exception
     */
    public static JSONObject doUploadFileToPlaavi(HttpServletRequest request) throws Exception {
        logger.debug("Into doUploadFileToPlaavi!");

        String charset = "UTF-8";
        String requestURL = PlaaviUtils.getPlaaviUploadFileUrl();

        MultipartUtility multipart = new MultipartUtility(requestURL, charset);
        // The upload type comes from the servlet path. A path that matches neither the mask nor
        // the bandpass action sends the file without an "uploadType" field.
        if (request.getServletPath().contains(QueryConstants.HttpGetAction.PLAAVI_UPLOAD_MASK_ACTION.toString())) {
            multipart.addFormField("uploadType", "mask");
        } else if (request.getServletPath()
                .contains(QueryConstants.HttpGetAction.PLAAVI_UPLOAD_BANDPASS_ACTION.toString())) {
            multipart.addFormField("uploadType", "bandpass");
        }

        multipart.addFilePart(request);
        return multipart.finish();
    }

    /**
     * Format a Json object retrieved by the client to match the '{mission}MmParamsTO'
     *
     * Modifications: - The Sci, Pointing and Offset TOI oids are replaced by
     * their complete aio urls - The set of PointingTimelines must have the
     * same size as the set of SciTimelines - The set of OffsetTimelines is
     * only set if the mission is not Hfi - The 'mmSmmOffsetsRinghalf'
     * parameter is removed.
     *
     * @param jsonFilters Json filters to be formatted
     * @param sciToisList set of SCI toi oids which are then inserted in the
     * '{mission}MmParamsTO.mmSmmScienceTimelines' field
     * @param ptgToiOids pointing toi oids obtained from the input sci tois
     * @param offToiOids off toi oids obtained from the input sci tois (if isHFI
     * is false)
     * @param isHFI
     * @throws java.lang.Exception
     */
    public static JSONObject reformatJsonObjectForToiMM(JSONObject jsonFilters, ArrayList<String> sciToisList,
            ArrayList<String> ptgToiOids, ArrayList<String> offToiOids, Boolean isHFI) throws Exception {

        // Oids become full AIO URLs. The filters object is changed before the size checks, so it
        // is already modified if a check throws.
        jsonFilters.put("mmSmmScienceTimelines", createToiArray(sciToisList));

        jsonFilters.put("mmSmmPointingTimelines", createToiArray(ptgToiOids));
        // Every sci timeline needs its pointing timeline
        if (sciToisList.size() != ptgToiOids.size()) {
            throw new IllegalStateException(
                    "[reformatJsonObjectForToiMM] Pointing and Sci timelines do not have the same dimension "
                    + sciToisList.size() + "/" + ptgToiOids.size());
        }

        // Offset timelines are sent only for non-HFI jobs, and then there must be exactly one per
        // science timeline.
        if (!isHFI) {
            jsonFilters.put("mmSmmOffsetTimelines", createToiArray(offToiOids));
            if (sciToisList.size() != offToiOids.size()) {
                throw new IllegalStateException(
                        "[reformatJsonObjectForToiMM] Pointing, Sci timelines and Off do not have the same dimension");
            }
        }

        // The ring-half flag was already used when the offset timelines were chosen, so it is
        // removed from the payload.
        jsonFilters.remove("mmSmmOffsetsRinghalf");

        return jsonFilters;
    }

    /**
     * Format a Json object retrieved by the client to match the
     * '{mission}CompSepParamsTO'.
     *
     * The folloiwng modifications are applied to the input jsonObject:
     *   - cSepIlcMaps: Each Map parsed here is added with the aio complete url
     * address
     *   - cSepIlcPolarization: if set, replaced by the Q and U column indexes
     * of each map
     *
     * @param jsonFilters
     * @return
     * @throws Exception
     */
    public static JSONObject reformatJsonObjectForCompSep(JSONObject jsonFilters) throws Exception {
        //// Transform map oids to URLs
        List<String> mapOids = PlaUtils.convertJSONArrayToArray(jsonFilters.getJSONArray("cSepIlcMaps"));
        // mapOids keeps the raw oids for the column lookup below, while the JSON now holds their
        // AIO URLs in the same order.
        jsonFilters.put("cSepIlcMaps", createMapArray(mapOids));

        //// Transform polarization to qu matrix
        Boolean setPolColumns = jsonFilters.getBoolean("cSepIlcPolarization");
        // The boolean is removed first, so for a false flag the key is absent from the result, and
        // for a true flag it is replaced by the column array.
        jsonFilters.remove("cSepIlcPolarization");

        if (!setPolColumns) {
            return jsonFilters;
        } else {
            JSONArray arrayCols = new JSONArray();
            int mapCount = 0;

            // Builds one entry per map, in the same order as cSepIlcMaps, so positions in the two
            // arrays line up.
            for (String mapOid : mapOids) {
                MapExtensionTO extension = PlaBackEndUtils.getFirstMapExtensionByMapOid(mapOid);

                JSONArray arrayColsPerMap = new JSONArray();
                // A map with no extension or no columns still gets an empty array, which keeps
                // later maps at their correct positions.
                if (extension == null || extension.getColumns().isEmpty()) {
                    arrayCols.put(mapCount++, arrayColsPerMap);
                } else {
                    for (MapExtensionColumnTO column : extension.getColumns()) {
                        String columnName = column.getName();
                        if (PlaGeneralConstants.MapColumn.Q
                                .equals(PlaGeneralConstants.MapColumn.getColumnTypeByName(columnName))) {
                            // The stored column index is turned into a zero-based one by
                            // subtracting one: a Q column with index 2 becomes 1 in slot 0 of the
                            // pair.
                            arrayColsPerMap.put(0, column.getMapExtensionColumnIndex() - 1);
                        } else if (PlaGeneralConstants.MapColumn.U
                                .equals(PlaGeneralConstants.MapColumn.getColumnTypeByName(columnName))) {
                            // Slot 1 holds U. If only U is found, org.json fills slot 0 with null,
                            // giving [null, index].
                            arrayColsPerMap.put(1, column.getMapExtensionColumnIndex() - 1);
                        }
                    }
                    arrayCols.put(mapCount++, arrayColsPerMap);
                }
            }
            jsonFilters.put("cSepIlcPolarization", arrayCols);
        }

        return jsonFilters;
    }

    /**
     * Format a Json object retrieved by the client to match the '{mission}CutParamsTO'
     *
     * Modifications: - The specified Cut TOIs list are positioned according to
     * the iconic timeline tag: SCI, PTG, OFF
     * - The specified subpatch is removed
     *
     * @param jsonFilters Json filters to be formatted
     * @param cutTois list of timeline toi ICONIC names
     * @throws java.lang.Exception
     */
    public static JSONObject reformatJsonObjectForCutToiMM(JSONObject jsonFilters, List<URL> cutTois) throws Exception {
        List<String> sciToisList = new ArrayList<String>();
        List<String> ptgToiList = new ArrayList<String>();
        List<String> offToiList = new ArrayList<String>();

        // Each URL is sorted by path substring, in the order SCI, PTG, then OFF or _ROI; a path
        // that matches none of them is dropped.
        for (URL toi : cutTois) {
            if (toi.getPath().contains("-SCI")) {
                sciToisList.add(toi.toString());
            } else if (toi.getPath().contains("-PTG")) {
                ptgToiList.add(toi.toString());
            } else if (toi.getPath().contains("-OFF") || toi.getPath().contains("_ROI")) {
                offToiList.add(toi.toString());
            }
        }
        // Unlike reformatJsonObjectForToiMM, these lists keep the given URLs as they are and have
        // no size checks.
        jsonFilters.put("mmSmmScienceTimelines", PlaUtils.convertArrayToJSONArray(sciToisList));
        jsonFilters.put("mmSmmPointingTimelines", PlaUtils.convertArrayToJSONArray(ptgToiList));
        jsonFilters.put("mmSmmOffsetTimelines", PlaUtils.convertArrayToJSONArray(offToiList));

        // The subpatch key is removed so it is not sent to the backend.
        jsonFilters.remove("mmSmmSubpatch");

        return jsonFilters;
    }

    /**
     * Create a json array with a set of TOI AIO URLs that are generated in
     * function of each TOI oid
     * @param toiOids
     */
    private static JSONArray createToiArray(ArrayList<String> toiOids) {
        JSONArray result = new JSONArray();
        for (String toi : toiOids) {
            result.put(AIO_COMPLETE_URL_FOR_TOI.replace("@oid@", toi));
        }
        return result;
    }

    /**
     * Map counterpart of createToiArray: each oid goes into the map URL template, and input order
     * is kept.
     */
    private static JSONArray createMapArray(List<String> mapOids) {
        JSONArray result = new JSONArray();
        for (String oid : mapOids) {
            result.put(AIO_COMPLETE_URL_FOR_MAP.replace("@oid@", oid));
        }
        return result;
    }

    /**
     * Retrieve the ptg and off associated to the given sci toi oids
     * @param sciToiOids
     * @param user
     * @param orderedSciToiOids SCI_TOI_OIDS extracted from TimelineTO and
     * ordered according to the ordered inside sciTois
     * @param ptgToiOids
     * @param offToiOids
     * @param ringHalfOffset
     * @param isHFI
     * @throws java.lang.Exception
     */
    public static void retrievePtgAndOffToisAssociatedToSci(List<String> sciToiOids, UserTO user,
            ArrayList<String> orderedSciToiOids, ArrayList<String> ptgToiOids, ArrayList<String> offToiOids,
            Boolean ringHalfOffset, Boolean isHFI) throws Exception {
        // The output lists are filled in the order the backend returns the science timelines, and
        // they are appended to, not cleared.
        List<SciTimelineTO> sciTOs = PlaBackEndUtils.getSciTimelineObjects(user, new ArrayList<String>(sciToiOids));
        for (SciTimelineTO sciTO : sciTOs) {
            orderedSciToiOids.add(sciTO.getTimelineOid().toString());
            // A science timeline without pointing adds nothing to ptgToiOids, so the lists can
            // differ in length; reformatJsonObjectForToiMM then rejects them.
            if (sciTO.getPointing() != null) {
                ptgToiOids.add(sciTO.getPointing().getTimelineOid().toString());
            }
            // For non-HFI data, at most one offset per science timeline is taken: the first whose
            // ring-half flag equals ringHalfOffset.
            if (!isHFI && !sciTO.getOffTimelines().isEmpty()) {
                for (OffTimelineTO offToi : sciTO.getOffTimelines()) {
                    if (offToi.getRingHalf().equals(ringHalfOffset)) {
                        offToiOids.add(offToi.getTimelineOid().toString());
                        break;
                    }
                }
            }
        }
    }

    /**
     * Validate the set of settings in json format
     *
     * @param settingsParameter
     * @return true if the format corresponds to the correct format. false
     * otherwise.
     */
    public static Boolean isSmmSettingsValidFormat(String settingsParameter) {
        // Example: '{"ROI_LON":1,"ROI_LAT":2,"ROI_WIDTH":3}' returns true when performMatch yields
        // groups; a string missing any of the three keys returns false, and so does null.
        if (settingsParameter != null) {
            List<String> groups = PlaUtils.performMatch(SETTINGS_PATTERN, settingsParameter);
            return (!groups.isEmpty());
        }
        return false;
    }

    /**
     * Creates an email to notify the user when a MM process is done
     *
     * @param email user email
     * @param resultBean result from the retrieval
     * @param jobId id of Plaavi
     */
    public static void sendEmailToNotifyMm(String email, RetrievalResultbean resultBean, String jobId) {
        String subject;
        String header;
        String body;

        // No data locations selects the no-data subject and header with an empty body; otherwise
        // each location URL is listed on its own line in place of @files@.
        if (resultBean.getDataLocationsArray().isEmpty()) {
            subject = SUBJECT_NOT_DATA_EMAILS;
            header = NO_DATA_HEADER_EMAIL;
            body = "";
        } else {
            subject = DEF_SUBJECT_EMAILS;
            header = HEADER_EMAIL;
            body = BODY_EMAIL;
            StringBuilder filesBuilder = new StringBuilder();
            for (URL item : resultBean.getDataLocationsArray()) {
                filesBuilder.append(item.toString()).append("\n");
            }
            body = body.replace("@files@", filesBuilder.toString());
        }

        // The request id in the subject is the Plaavi job id.
        subject = subject.replace("@reqId@", jobId);

        // The SMTP host and sender address come from configuration each time an email is sent.
        String smtpHost = ConfigProperties.getProperty("smtp.host");
        String fromAddress = ConfigProperties.getProperty("helpdesk.email");

        StringBuilder builder = new StringBuilder();
        builder.append(header);
        builder.append(body);
        builder.append(FOOTER_EMAIL);

        // The message goes to the single given address.
        EmailMessage message = new EmailMessage(smtpHost, fromAddress,
                Arrays.asList(new String[] { email }), null, subject, builder.toString());
        message.send();
    }

    /**
     * Returns only the first data location, or null when the result is null or has no locations.
     */
    public static URL executeDataRetrieval(RetrievalBean retrievalBean, UserTO userTO) throws Exception {
        RetrievalResultbean result = PlaBackEndUtils.doRetrieveData(userTO, retrievalBean);

        if (result != null && !result.getDataLocationsArray().isEmpty()) {
            return result.getDataLocationsArray().get(0);
        }
        return null;
    }

    public static JSONArray retrieveCornerHits(
            RetrievalBean retrievalBean, String settings) throws Exception {

        // settings must be a JSON object with string FREQUENCY and RELEASE; FREQUENCY is parsed as
        // an int below, so "100" works and "100GHz" throws.
        String frequency = new JSONObject(settings).getString("FREQUENCY");
        String releaseName = new JSONObject(settings).getString("RELEASE");

        EffectiveBeamsQueryBean query = findEffBeamsQueryBeanIfAny(retrievalBean);
        // Returns null when the bean carries no effective-beams query; otherwise the corner hits
        // of its HEALPix indexes, as a JSON array.
        if (query != null) {
            List<String> indexes = query.getHealpixIndexes();

            return PlaUtils.convertIntArrayToJSONArray(PlaUtils.getRoiCornerHits(
                    indexes, Integer.parseInt(frequency), releaseName));
        }

        return null;
    }

    /**
     * Looks up the same "EFFECTIVE_BEAMS_QUERY_BEAN" key that
     * createRetrievalBeanToRequestBeamsAverage stores. The element set is iterated in no fixed
     * order, so if several elements hold a bean, which one is returned is not fixed.
     */
    public static EffectiveBeamsQueryBean findEffBeamsQueryBeanIfAny(RetrievalBean retrievalBean) {
        for (Iterator it = retrievalBean.getRetrievalElementSet().iterator(); it.hasNext(); ) {
            RetrievalElement retrievalElement = (RetrievalElement) it.next();

            Object effBeamsQuery
                    = retrievalElement.getHashtable().get("EFFECTIVE_BEAMS_QUERY_BEAN");

            if (effBeamsQuery != null && effBeamsQuery instanceof EffectiveBeamsQueryBean) {
                return (EffectiveBeamsQueryBean) effBeamsQuery;
            }
        }
        return null;
    }

    /**
     * Builds a bean with one element: product type BEAM, retrieval type PRODUCT, and an AVERAGE
     * effective-beams query made from the settings JSON, owned by the given user and using TAR
     * compression.
     */
    public static RetrievalBean createRetrievalBeanToRequestBeamsAverage(
            String settings, UserTO userTO) throws Exception {

        HashSet<RetrievalElement> retrievalElementSet = new HashSet<RetrievalElement>();

        Hashtable<String, Object> hashTable = new Hashtable<String, Object>();
        RetrievalElement retrievalElement = new RetrievalElement(hashTable);
        retrievalElementSet.add(retrievalElement);

        hashTable.put("ProductType", PlaRetrievalConstants.PlaProductType.BEAM);
        hashTable.put("RetrievalType", "PRODUCT");

        JSONObject settingsJson = new JSONObject(settings);

        EffectiveBeamsQueryBean effBeamsQuery
                = PlaUtils.buildEffBeamsQuery(settingsJson, EffectiveBeamsQueryBean.QueryType.AVERAGE);

        hashTable.put("EFFECTIVE_BEAMS_QUERY_BEAN", effBeamsQuery);
        return new RetrievalBean(userTO.getUserName(), compression, retrievalElementSet);
    }

    /**
     * Same one-element layout as the beams request, but for the bandpass-operation product; the
     * query bean is built from the Plaavi filters under "PLAAVI_BANDPASS_OP_QUERY_BEAN".
     */
    public static RetrievalBean createRetrievalBeanToRequestBandpassOp(
            String plaaviFilters, UserTO userTO) throws Exception {

        HashSet<RetrievalElement> retrievalElementSet = new HashSet<RetrievalElement>();

        Hashtable<String, Object> hashTable = new Hashtable<String, Object>();
        RetrievalElement retrievalElement = new RetrievalElement(hashTable);
        retrievalElementSet.add(retrievalElement);

        hashTable.put("ProductType",
                PlaRetrievalConstants.PlaProductType.PLAAVI_BANDPASS_OP);
        hashTable.put("RetrievalType", "PRODUCT");

        JSONObject plaaviFiltersJson = new JSONObject(plaaviFilters);
        hashTable.put(
                "PLAAVI_BANDPASS_OP_QUERY_BEAN",
                buildBandpassOpQuery(plaaviFiltersJson));

        return new RetrievalBean(userTO.getUserName(), compression, retrievalElementSet);
    }

    private static BandpassOpQueryBean buildBandpassOpQuery(
            JSONObject plaaviFiltersJson) throws Exception {

        // "bOpMaps" is required. "bOpMapsZodi" must also be present, since getBoolean throws when
        // it is missing. "CUTTING" is optional and adds a repeated-map query only when it is true.
        if (plaaviFiltersJson.isNull("bOpMaps")) {
            throw new IllegalArgumentException("[createRetrievalBeamToRequestBandpassOp] The input parameter "
                    + "bOpMaps can not be null");
        }

        JSONArray mapsArray = plaaviFiltersJson.getJSONArray("bOpMaps");
        BandpassOpQueryBean query = new BandpassOpQueryBean(formatBandpassOpMapOids(mapsArray));

        query.setZodiMaps(plaaviFiltersJson.getBoolean("bOpMapsZodi"));

        if (!plaaviFiltersJson.isNull("CUTTING") && plaaviFiltersJson.getBoolean("CUTTING")) {
            query.setRepMapQueryBean(PlaUtils.buildBasicRepMapQueryBean(plaaviFiltersJson, Boolean.FALSE));
        }
        return query;
    }

    /**
     * Each element must be an object with freqMap and corrMap. A repeated freqMap keeps only its
     * last corrMap, and an element that is not an object fails the cast.
     */
    private static Map<String, String> formatBandpassOpMapOids(JSONArray mapsArray) throws JSONException {
        Map<String, String> resultMap = new HashMap<String, String>();
        for (int i = 0; i < mapsArray.length(); i++) {
            JSONObject tupla = (JSONObject) mapsArray.get(i);
            if (tupla.isNull("freqMap") || tupla.isNull("corrMap")) {
                throw new IllegalArgumentException("[formatBandpassOpMapOids] The input parameter freqMap or freqMap "
                        + "can not be null");
            }
            resultMap.put(tupla.getString("freqMap"), tupla.getString("corrMap"));
        }
        return resultMap;
    }

    /**
     * The caller must append a URL-encoded filter, as retrievePlaaviFactor does.
     */
    public static String getPlaaviFactorRequestUrl() {
        return PlaConstants.PLAAVI_SERVER_URL + "/api/calculations?where=";
    }

    public static String getPlaaviUploadFileUrl() {
        return PlaConstants.PLAAVI_SERVER_URL + "/api/uploads";
    }

    /**
     * Example: page "2", pageSize "10", user "u1", admin false, order_by null, ascending false
     * gives the jobs context followed by where={"user":"u1"}, projection of status, jobType,
     * job_name and user, sort=-_created, max_results=10 and page=2, all URL-encoded.
     */
    public static String createUserJobsPlaaviQueryString(String page, String pageSize, String userName,
            Boolean admin, String order_by, Boolean asc_order_criteria) throws JSONException {
        JSONObject projJson = new JSONObject();
        projJson.put("status", 1);
        projJson.put("jobType", 1);
        projJson.put("job_name", 1);
        projJson.put("user", 1);

        JSONObject whereJson = new JSONObject();

        // Admins get an empty where object, so no user filter is added.
        if (!admin) {
            whereJson.put("user", userName);
        }

        StringBuilder builder = new StringBuilder();

        builder.append(PlaConstants.PLAAVI_JOBS_CONTEXT);
        builder.append("?where=").append(encodeQueryValue(whereJson.toString()));
        builder.append("&projection=").append(encodeQueryValue(projJson.toString()));
        // A leading "-" selects descending order; order_by defaults to "_created".
        builder.append("&sort=").append(((asc_order_criteria) ? "" : "-")).append(
                encodeQueryValue((order_by == null) ? "_created" : order_by));
        builder.append("&max_results=").append(encodeQueryValue(pageSize));
        builder.append("&page=").append(encodeQueryValue(page));

        return builder.toString();
    }

    /**
     * String.valueOf turns a null value into the text "null" rather than failing. UTF-8 is always
     * supported, so the checked exception cannot occur in practice.
     */
    private static String encodeQueryValue(String value) {
        try {
            return URLEncoder.encode(String.valueOf(value), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * URLEncoder writes spaces as "+", which a path would take literally, so they become %20: "a
     * b" becomes "a%20b". A real "+" was already encoded as %2B and is left alone.
     */
    private static String encodePathSegment(String value) {
        return encodeQueryValue(value).replace("+", "%20");
    }

    /**
     * Filters on "_id". When attributes are given, it adds a projection such as
     * {"status":1,"output":1} built from the quoted names; a null or empty list adds no
     * projection.
     */
    public static String createUserJobPlaaviQueryString(String jobId, List<String> attrs) throws JSONException {
        JSONObject whereJson = new JSONObject();
        whereJson.put("_id", jobId);

        StringBuilder builder = new StringBuilder();

        builder.append(PlaConstants.PLAAVI_JOBS_CONTEXT);
        builder.append("?where=").append(encodeQueryValue(whereJson.toString()));
        if (attrs != null && !attrs.isEmpty()) {
            StringBuilder builderProjection = new StringBuilder();
            for (String attr : attrs) {
                builderProjection.append((builderProjection.length() > 0) ? "," : "");
                builderProjection.append(JSONObject.quote(attr)).append(":1");
            }

            builder.append("&projection=").append(encodeQueryValue("{" + builderProjection.toString() + "}"));
        }
        return builder.toString();
    }

    public static String createResubmitPlaaviJobQuery(String jobId) throws JSONException {
        return PlaConstants.PLAAVI_JOBS_RESUBMIT.replace("@job@", encodePathSegment(jobId));
    }

    public static String createPostcardPlaaviJobQuery(String postcardId) throws JSONException {
        return PlaConstants.PLAAVI_JOBS_POSTCARD.replace("@postcard@", encodePathSegment(postcardId));
    }

    public static String createCancelPlaaviJobQuery(String jobId) throws JSONException {
        return PlaConstants.PLAAVI_JOBS_CANCEL.replace("@job@", encodePathSegment(jobId));
    }
}
