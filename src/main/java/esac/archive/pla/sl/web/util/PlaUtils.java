package esac.archive.pla.sl.web.util;

import esac.archive.absi.interfaces.common.transferobjects.controls.UserTO;
import esac.archive.absi.modules.cl.aio.bean.ProjectDetails;
import esac.archive.absi.modules.cl.aio.util.EnvironmentDefs;
import esac.archive.absi.modules.cl.aio.util.Utils;
import esac.archive.absi.modules.common.querybean.Condition;
import esac.archive.absi.modules.common.querybean.Conjunction;
import esac.archive.absi.modules.common.querybean.Disjunction;
import esac.archive.absi.modules.common.querybean.geometry.GeometricalCondition;
import esac.archive.absi.modules.common.querybean.geometry.coordinatesystems.Angle;
import esac.archive.absi.modules.common.querybean.geometry.coordinatesystems.EquatorialCoordinates;
import esac.archive.absi.modules.common.querybean.geometry.coordinatesystems.GalacticCoordinates;
import esac.archive.absi.modules.common.retrievalbean.RetrievalBean;
import esac.archive.pla.common.constants.PlaRetrievalConstants.PlaProductType;
import esac.archive.pla.common.entitymodel.PLAModel;
import esac.archive.pla.common.model.transferobjects.controls.PlaUserTO;
import esac.archive.pla.common.model.utils.EffectiveBeamsQueryBean;
import esac.archive.pla.common.model.utils.LongRangeList;
import esac.archive.pla.common.model.utils.RepMapQueryBean;
import esac.archive.pla.sl.server.util.PlaSlUtils;
import esac.archive.pla.sl.web.resolver.SimbadResult;

import healpix.essentials.HealpixBase;
import healpix.essentials.Pointing;
import healpix.essentials.RangeSet;
import healpix.essentials.Scheme;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Cipher;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.codec.binary.Base64;
import org.apache.commons.io.FilenameUtils;
import org.apache.log4j.Logger;
import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONParserConfiguration;
import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;

/**
 * Helpers of the web layer: responses, the user of a request (login cookie), decryption, regular
 * expressions, JSON conversions, sky geometry and the query beans of cut products.
 */
public final class PlaUtils {

	private static final Logger LOG = Logger.getLogger(PlaUtils.class);

	/** Project of the requests the handlers run. */
	public static ProjectDetails projectDetails = new ProjectDetails(EnvironmentDefs.getPROJECT());

	/** Login cookie: Base64 of the RSA-encrypted "name\npassword". */
	public static final String USER_COOKIE = "ARCHIVE_USER";
	/** Key of a plain message in a JSON answer. */
	public static final String MSG_KEY = "msg";
	/** Key of the data in a JSON data answer. */
	public static final String DATA_KEY = "data";
	/** HEALPix resolution (RING scheme) of the pixels of effective beams and of ODs per pixel. */
	public static final int HEALPIX_NSIDE = 1024;

	/** SETTINGS keys: region (galactic degrees), frequency, release, detector, maps and timelines to cut. */
	public static final String ROI_LON = "ROI_LON", ROI_LAT = "ROI_LAT", ROI_WIDTH = "ROI_WIDTH", FREQUENCY = "FREQUENCY",
			RELEASE = "RELEASE", DETECTOR = "DETECTOR", MAPS = "MAPS", MAP_OID = "MAP_OID", COLUMNS = "COLUMNS",
			TIMELINES = "TIMELINES";

	private static final String PRIVATE_KEY = "/esac/archive/pla/common/model/privateKey.der";
	private static final JSONParserConfiguration STRICT = new JSONParserConfiguration().withStrictMode();
	/** Precession angles from B1950 to J2000 (radians). */
	private static final double ZETA = Math.toRadians(1152.8425 / 3600), Z = Math.toRadians(1153.0406 / 3600),
			THETA = Math.toRadians(1002.2612 / 3600);

	private PlaUtils() {
	}

	/** Sends a message, as {"msg": message} unless it already is a JSON object or array; status null is 200. */
	public static void sendJsonResponse(final HttpServletResponse response, final Integer status, final String message) throws IOException {
		send(response, status, PlaConstants.CONTENT_TYPE_JSON,
				isJson(message) ? message : new JSONObject().put(MSG_KEY, message == null ? JSONObject.NULL : message).toString());
	}

	/** Sends the map as a JSON object; status null is 200. */
	public static void sendJsonResponse(final HttpServletResponse response, final Integer status, final Map<String, String> data) throws IOException {
		send(response, status, PlaConstants.CONTENT_TYPE_JSON, new JSONObject(data).toString());
	}

	/** Sends {"data": [values]} when the text is a list of quoted JSON strings (data locations), else {"data": "text"}. */
	public static void sendJsonDataResponse(final HttpServletResponse response, final Integer status, final String data) throws IOException {
		Object value = data;
		if (data.startsWith("\"")) {
			value = new JSONArray("[" + data + "]", STRICT);
		}
		send(response, status, PlaConstants.CONTENT_TYPE_JSON, new JSONObject().put(DATA_KEY, value).toString());
	}

	/** Sends the text as HTML; status null is 200. */
	public static void sendHtmlResponse(final HttpServletResponse response, final Integer status, final String html) throws IOException {
		send(response, status, PlaConstants.CONTENT_TYPE_HTML, html);
	}

	/** Sends the text as a file to save. */
	public static void sendBinaryFileResponse(final HttpServletResponse response, final String content, final String fileName) throws IOException {
		response.setContentType(PlaConstants.CONTENT_TYPE_BINARY);
		response.setHeader(PlaConstants.CONTENT_DISPOSITION_HEADER, String.format(PlaConstants.CONTENT_DISPOSITION_FILE, fileName));
		response.getOutputStream().write(content.getBytes(StandardCharsets.UTF_8));
	}

	private static void send(final HttpServletResponse response, final Integer status, final String contentType, final String body) throws IOException {
		response.setStatus(status == null ? HttpServletResponse.SC_OK : status);
		response.setContentType(contentType);
		response.setCharacterEncoding("UTF-8");
		response.getWriter().print(body);
	}

	private static boolean isJson(final String text) {
		try {
			new JSONObject(text, STRICT);
			return true;
		} catch (Exception e) {
			try {
				new JSONArray(text, STRICT);
				return true;
			} catch (Exception e2) {
				return false;
			}
		}
	}

	/** Logs the parameters of the request. */
	public static void dumpRequestMap(final HttpServletRequest request, final Logger logger, final Class<?> caller) {
		for (Map.Entry<String, String[]> entry : request.getParameterMap().entrySet()) {
			logger.debug("[" + caller.getSimpleName() + "] " + entry.getKey() + " = " + Arrays.toString(entry.getValue()));
		}
	}

	/** @return the user of the login cookie, else the guest user */
	public static UserTO getPlaUserDetails(final HttpServletRequest request) {
		return getPlaUserDetails(request, getOrigin(request));
	}

	/** @return the user of the login cookie, else the guest user, with the request's statistics */
	public static UserTO getPlaUserDetails(final HttpServletRequest request, final String origin) {
		UserTO user = getUserFromCookies(request, origin);
		if (user == null) {
			user = new UserTO(EnvironmentDefs.getDEFAULT_USERNAME(), EnvironmentDefs.getDEFAULT_AIOPASSWORD());
			user.setOrigin(origin);
			addUserStatisticsInfoFromRequest(request, user);
		}
		return user;
	}

	/** @return the user of the login cookie, or null when there is no readable one */
	public static PlaUserTO getUserFromCookies(final HttpServletRequest request, final String origin) {
		final Cookie cookie = findUserCookie(request);
		if (cookie == null) {
			return null;
		}
		try {
			final String[] credentials = decodeAndDecryptData(cookie.getValue()).split("\n", 2);
			final PlaUserTO user = new PlaUserTO(new UserTO(credentials[0], credentials[1]));
			user.setOrigin(origin);
			addUserStatisticsInfoFromRequest(request, user);
			return user;
		} catch (Exception e) {
			LOG.warn("[getUserFromCookies] unreadable user cookie", e);
			return null;
		}
	}

	private static Cookie findUserCookie(final HttpServletRequest request) {
		for (Cookie cookie : request.getCookies() == null ? new Cookie[0] : request.getCookies()) {
			if (USER_COOKIE.equals(cookie.getName())) {
				return cookie;
			}
		}
		return null;
	}

	/** @return whether the user is the guest */
	public static boolean isAnonymousUser(final UserTO user) {
		return user == null || PlaUserUtils.isGuestUser(user.getUserName());
	}

	/**
	 * Fills the request statistics of the user from the current request and, when the user is the
	 * guest but the request carries the login cookie, makes it that user.
	 */
	public static void populateUserTO(final UserTO user) {
		final HttpServletRequest request = ((ServletRequestAttributes) RequestContextHolder.getRequestAttributes()).getRequest();
		addUserStatisticsInfoFromRequest(request, user);
		final PlaUserTO cookieUser = isAnonymousUser(user) ? getUserFromCookies(request, user.getOrigin()) : null;
		if (cookieUser != null) {
			user.setUserName(cookieUser.getUserName());
			user.setPassword(cookieUser.getPassword());
		}
	}

	/** Sets where the request comes from: address, host and browser. */
	public static void addUserStatisticsInfoFromRequest(final HttpServletRequest request, final UserTO user) {
		user.setInternetSite(request.getRemoteAddr());
		user.setDnsName(request.getRemoteHost());
		user.setEnvironment(request.getHeader("User-Agent"));
	}

	/** @return UI when the request carries the login cookie (the web interface), else AIO */
	public static String getOrigin(final HttpServletRequest request) {
		return findUserCookie(request) == null ? PlaConstants.AIO_ORIGIN : PlaConstants.UI_ORIGIN;
	}

	/** @return the login cookie of the user */
	public static Cookie createUserCookie(final String username, final String password) {
		final Cookie cookie = new Cookie(USER_COOKIE, PlaSlUtils.encrypt(username + "\n" + password));
		cookie.setPath("/");
		return cookie;
	}

	/** @return the login cookie of the guest user */
	public static Cookie createGuestUserCookie() {
		return createUserCookie(EnvironmentDefs.getDEFAULT_USERNAME(), EnvironmentDefs.getDEFAULT_AIOPASSWORD());
	}

	/** @return the text of Base64 data encrypted (RSA, PKCS#1) with the archive's public key */
	public static String decodeAndDecryptData(final String data) throws Exception {
		final byte[] key;
		try (InputStream in = PlaUtils.class.getResourceAsStream(PRIVATE_KEY)) {
			key = in.readAllBytes();
		}
		final Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
		cipher.init(Cipher.DECRYPT_MODE, KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(key)));
		return new String(cipher.doFinal(Base64.decodeBase64(data)), StandardCharsets.UTF_8);
	}

	/** @return the groups of the whole text matching the expression, or null when it does not (or text is null) */
	public static List<String> performMatch(final String regex, final String text) {
		if (text == null) {
			return null;
		}
		final Matcher matcher = Pattern.compile(regex).matcher(text);
		if (!matcher.matches()) {
			return null;
		}
		final List<String> groups = new ArrayList<String>();
		for (int i = 1; i <= matcher.groupCount(); i++) {
			groups.add(matcher.group(i));
		}
		return groups;
	}

	/** @return the items of the array as text */
	public static List<String> convertJSONArrayToArray(final JSONArray array) {
		final List<String> list = new ArrayList<String>();
		for (int i = 0; i < array.length(); i++) {
			list.add(array.get(i).toString());
		}
		return list;
	}

	/** @return the list as a JSON array */
	public static JSONArray convertArrayToJSONArray(final List<String> list) {
		return new JSONArray(list);
	}

	/** @return the numbers as a JSON array */
	public static JSONArray convertIntArrayToJSONArray(final int[] array) {
		return new JSONArray(array);
	}

	/** @return the pixels whose centres lie in the circle */
	public static RangeSet getPixelsInRoi(final int nside, final Scheme scheme, final GalacticCoordinates center,
			final Angle radius) throws Exception {
		return new HealpixBase(nside, scheme).queryDisc(pointing(center.getLongitude().getDegrees(), center.getLatitude().getDegrees()),
				Math.toRadians(radius.getDegrees()));
	}

	private static Pointing pointing(final double lon, final double lat) {
		return new Pointing(Math.toRadians(90 - Math.max(-90, Math.min(90, lat))), Math.toRadians(lon));
	}

	/** @return the galactic coordinates of the position (B1950 positions are precessed to J2000 first) */
	public static GalacticCoordinates equatorialToGalactic(final EquatorialCoordinates coordinates) {
		double ra = Math.toRadians(coordinates.getRa().getDegrees());
		double dec = Math.toRadians(coordinates.getDec().getDegrees());
		if (coordinates.getEpoch() == EquatorialCoordinates.Epoch.B1950) {
			final double a = Math.cos(dec) * Math.sin(ra + ZETA);
			final double b = Math.cos(THETA) * Math.cos(dec) * Math.cos(ra + ZETA) - Math.sin(THETA) * Math.sin(dec);
			final double c = Math.sin(THETA) * Math.cos(dec) * Math.cos(ra + ZETA) + Math.cos(THETA) * Math.sin(dec);
			ra = Math.atan2(a, b) + Z;
			dec = Math.asin(c);
		}
		final esac.archive.absi.modules.common.skycoords.GalacticCoordinates galactic =
				new esac.archive.absi.modules.common.skycoords.EquatorialCoordinates(Math.toDegrees(ra), Math.toDegrees(dec)).toGalactic();
		return new GalacticCoordinates(new Angle(galactic.getLongitude(), Angle.Unit.DEGREES),
				new Angle(galactic.getLatitude(), Angle.Unit.DEGREES));
	}

	/** @return per pixel, the number of ODs that observed it at that frequency (all ODs, whatever the release) */
	public static int[] getRoiCornerHits(final List<String> healpixIndexes, final int frequency, final String release) throws Exception {
		LOG.debug("[getRoiCornerHits] pixels " + healpixIndexes + " frequency " + frequency + " release " + release);
		final int[] hits = new int[healpixIndexes.size()];
		for (int i = 0; i < hits.length; i++) {
			final LongRangeList ods = PlaBackEndUtils.getQueryManager().getOdsPerPixel(Integer.valueOf(healpixIndexes.get(i)), frequency);
			for (long[] range : ods.getRanges()) {
				hits[i] += (int) (range[1] - range[0] + 1);
			}
		}
		return hits;
	}

	/** @return whether the product type is a map cut */
	public static boolean isRepMapProductType(final PlaProductType type) {
		return PlaProductType.REP_MAP.equals(type) || PlaProductType.REP_MAP_ALL.equals(type);
	}

	/** @return whether the resource class names the map entity */
	public static boolean isMapEntity(final String resourceClass) {
		return PLAModel.getInstance().MAP.getEntityName().equalsIgnoreCase(resourceClass);
	}

	/** @return whether the resource class names the source entity */
	public static boolean isSourceEntity(final String resourceClass) {
		return PLAModel.getInstance().SOURCE.getEntityName().equalsIgnoreCase(resourceClass);
	}

	/** @return whether the resource class names the timeline entity */
	public static boolean isToiEntity(final String resourceClass) {
		return PLAModel.getInstance().TIMELINE.getEntityName().equalsIgnoreCase(resourceClass);
	}

	/** @return whether the text is null or blank */
	public static boolean isEmpty(final String text) {
		return text == null || text.trim().isEmpty();
	}

	/** @return the retrieval as text */
	public static String dumpRetrievalBean(final RetrievalBean retrievalBean) {
		return String.valueOf(retrievalBean);
	}

	/** Copies the URL (read as that user) to the response, as a file to save when saveAs is set. */
	public static void dumpURL(final String user, final String password, final String url, final HttpServletResponse response,
			final boolean saveAs) throws Exception {
		if (saveAs) {
			response.setHeader(PlaConstants.CONTENT_DISPOSITION_HEADER,
					String.format(PlaConstants.CONTENT_DISPOSITION_FILE, FilenameUtils.getName(new URL(url).getPath())));
		}
		Utils.dumpURL(user, password, url, response);
	}

	/** Copies the URL to the response with that content type. */
	public static void dumpURL(final String url, final HttpServletResponse response, final String contentType) throws IOException {
		response.setContentType(contentType);
		try (InputStream in = new URL(url).openStream()) {
			in.transferTo(response.getOutputStream());
		}
	}

	/** @return the answer of the map-making service for a request it accepted */
	public static JSONObject createValidationPlaaviObject(final String requestId) {
		return new JSONObject().put(PlaConstants.PLAAVI_ID_LABEL, requestId).put(PlaConstants.PLAAVI_VAL_LABEL, true);
	}

	/** @return the region of the SETTINGS and, unless for beams, the maps (with their columns per extension) to cut */
	public static RepMapQueryBean buildBasicRepMapQueryBean(final JSONObject settings, final boolean beams) {
		final RepMapQueryBean query = new RepMapQueryBean(settings.getDouble(ROI_LON), settings.getDouble(ROI_LAT),
				settings.optDouble(ROI_WIDTH, 0));
		final JSONArray maps = beams ? null : settings.optJSONArray(MAPS);
		for (int i = 0; maps != null && i < maps.length(); i++) {
			final RepMapQueryBean.MapItem map = new RepMapQueryBean.MapItem(maps.getJSONObject(i).get(MAP_OID).toString());
			final JSONObject columns = maps.getJSONObject(i).getJSONObject(COLUMNS);
			columns.keySet().stream().map(Integer::valueOf).sorted().forEach(extension -> {
				final List<RepMapQueryBean.ColumnInfoWrapper> list = new ArrayList<RepMapQueryBean.ColumnInfoWrapper>();
				final JSONArray indexes = columns.getJSONArray(extension.toString());
				for (int j = 0; j < indexes.length(); j++) {
					list.add(new RepMapQueryBean.ColumnInfoWrapper(indexes.getInt(j)));
				}
				map.getColumnsPerExtension().put(extension, list);
			});
			query.getMapList().add(map);
		}
		return query;
	}

	/** @return the beams of the SETTINGS: at the region's centre (SINGLE) or at its four corners */
	public static EffectiveBeamsQueryBean buildEffBeamsQuery(final JSONObject settings, final EffectiveBeamsQueryBean.QueryType type)
			throws Exception {
		final RepMapQueryBean roi = buildBasicRepMapQueryBean(settings, true);
		final HealpixBase base = new HealpixBase(HEALPIX_NSIDE, Scheme.RING);
		final double half = roi.getRoiWidth() / 2;
		final double[] offsets = type == EffectiveBeamsQueryBean.QueryType.SINGLE ? new double[] {0} : new double[] {-half, half};
		final List<String> indexes = new ArrayList<String>();
		for (double lonOffset : offsets) {
			for (double latOffset : offsets) {
				indexes.add(Long.toString(base.ang2pix(pointing(roi.getRoiLon() + lonOffset, roi.getRoiLat() + latOffset))));
			}
		}
		return new EffectiveBeamsQueryBean(type, Integer.valueOf(settings.get(FREQUENCY).toString()), settings.optString(DETECTOR, null),
				settings.optString(RELEASE, null), indexes);
	}

	/** @return the region of the SETTINGS with the timelines (TIMELINES) to cut as its items */
	public static RepMapQueryBean buildToiCuttingQueryBean(final JSONObject settings) {
		final RepMapQueryBean query = buildBasicRepMapQueryBean(settings, true);
		for (String oid : convertJSONArrayToArray(settings.getJSONArray(TIMELINES))) {
			query.getMapList().add(new RepMapQueryBean.MapItem(oid));
		}
		return query;
	}

	/** @return the geometrical condition in the filter (through conjunctions and disjunctions), or null */
	public static GeometricalCondition getGeometricalCond(final Condition condition) {
		if (condition instanceof GeometricalCondition) {
			return (GeometricalCondition) condition;
		}
		final List<Condition> conditions = condition instanceof Conjunction ? ((Conjunction) condition).getConditions()
				: condition instanceof Disjunction ? ((Disjunction) condition).getConditions() : Collections.<Condition>emptyList();
		for (Condition inner : conditions) {
			final GeometricalCondition found = getGeometricalCond(inner);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/** @return whether the request asks for map-making factors (PLAAVI_FILTERS) */
	public static boolean containsPlaaviRequestFactor(final HttpServletRequest request) {
		return !isEmpty(request.getParameter("PLAAVI_FILTERS"));
	}

	/** @return the resolved object as JSON: name, position and galaxy dimensions (degrees) */
	public static String generateJsonResponse(final SimbadResult result) {
		return result.toJsonString();
	}
}
