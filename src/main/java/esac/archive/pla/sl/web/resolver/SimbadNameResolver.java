package esac.archive.pla.sl.web.resolver;

import cds.savot.model.SavotField;
import cds.savot.model.SavotResource;
import cds.savot.model.TRSet;
import cds.savot.pull.SavotPullEngine;
import cds.savot.pull.SavotPullParser;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * Class in charge of accessing to Simbad and parsing the response 
 *
 */
public class SimbadNameResolver {

	/**
	 * Constant defining main identifier field in VOTable response from Simbad 
	 */
	protected static final String VOTABLE_MAIN_ID_FIELD = "MAIN_ID";
	
	/**
	 * Constant defining Right Ascension field in VOTable response from Simbad 
	 */
	protected static final String VOTABLE_RA_DEG_FIELD = "RA_d";
	
	/**
	 * Constant defining Declination field in VOTable response from Simbad 
	 */
	protected static final String VOTABLE_DEC_DEG_FIELD = "DEC_d";
	
	/**
	 * Constant defining major axis of galaxy field in VOTable response from Simbad 
	 */
	protected static final String VOTABLE_GALDIM_MAJAXIS_FIELD = "GALDIM_MAJAXIS";
	
	/**
	 * Constant defining minor axis of galaxy field in VOTable response from Simbad 
	 */
	protected static final String VOTABLE_GALDIM_MINAXIS_FIELD = "GALDIM_MINAXIS";

	/**
	 * Constant defining angle of  galaxy field in VOTable response from Simbad 
	 */
	protected static final String VOTABLE_GALDIM_ANGLE_FIELD = "GALDIM_ANGLE";

	/**
	 * URL used to access Simbad
	 */
	protected String serviceUrl;

	// Constants for Connection TimeOut and Read TimeOut in milliSeconds
	/**
	 * Connection timeout
	 */
	public static final int CONNECTION_TIMEOUT = 5000; // five seconds

	/**
	 * Timeout for read operations
	 */
	public static final int READ_TIMEOUT = 5000; // five seconds
	
	/**
	 * Log4j logger object
	 */
	private static final Logger LOGGER =  Logger.getLogger(SimbadNameResolver.class);

	/**
	 * Default constructor
	 * @param url  URL to access simbad
	 */
	public SimbadNameResolver(final String url) {
		this.serviceUrl = url;
	}

	
	/**
	 * Call to service and returns response parsed and already fetched 
	 * @param name  name to resolve
	 * @return  result of call to Simbad
	 * @throws Exception  error cheking Simbad
	 */
	public SimbadResult callServiceAndParseResponse (final String name) throws Exception {
		return this.parseResponse(this.callService(name));		
	}

	/**
	 * Calls Simbad service to resolve a name
	 * @param name name to resolve
	 * @return  raw response from Simbad
	 * @throws Exception  generic error getting the response
	 */
	public String callService(final String name)  throws Exception {

		final String nameEncoded = URLEncoder.encode(name.trim(), "UTF-8");
		final URL url = new URL (this.serviceUrl + nameEncoded);
		LOGGER.debug("Calling Service at [" + url.toString() + "] ...");

		final HttpURLConnection connection = (HttpURLConnection) url.openConnection();
		connection.setConnectTimeout(CONNECTION_TIMEOUT);
		connection.setReadTimeout(READ_TIMEOUT);
		connection.setRequestMethod("GET");

		connection.connect();

		final ByteArrayOutputStream responseBody = new ByteArrayOutputStream();
		try (InputStream responseBodyStream = connection.getInputStream()) {
			byte[] buffer = new byte[8192];
			int bytes ;
			while ((bytes = responseBodyStream.read(buffer)) !=-1) {
				responseBody.write(buffer, 0, bytes);
			}
		} finally {
			connection.disconnect();
		}

		return responseBody.toString(StandardCharsets.UTF_8);
	}

	/**
	 * Parses response to get only some fields in it
	 * @param response  raw response from Simbad
	 * @return complete parsed object from Simbad response
	 */
	private SimbadResult parseResponse(final String response) {

		try {

			final byte[] bytes = response.getBytes(StandardCharsets.UTF_8);

			InputStream input = new ByteArrayInputStream(bytes);

			//Read the VOTable
			final SavotPullParser parser = new SavotPullParser(input, SavotPullEngine.SEQUENTIAL, "UTF-8");

			final SavotResource resource = parser.getNextResource();

			// A field the response lacks stays at -1, whose content is empty
			int mainIdPosition = -1;
			int raDegPosition = -1;
			int decDegPosition = -1;
			int galdimMajAxisPosition = -1;
			int galDimMinAxisPosition = -1;
			int galDimAnglePosition = -1;

			// Check for empty or to wrong responses
			if (resource == null ||
					resource.getFieldSet(0) == null){
				return null;
			}

			final List<SavotField> vector = resource.getFieldSet(0).getItems();
			for (int i = 0; i < vector.size(); i++) {
				SavotField field = vector.get(i);
				if (VOTABLE_MAIN_ID_FIELD.equals(field.getId())) {
					mainIdPosition = i;
				}
				else if (VOTABLE_RA_DEG_FIELD.equals(field.getId())) {
					raDegPosition = i;
				}
				else if (VOTABLE_DEC_DEG_FIELD.equals(field.getId())) {
					decDegPosition = i;
				}
				else if (VOTABLE_GALDIM_MAJAXIS_FIELD.equals(field.getId())) {
					galdimMajAxisPosition = i;
				}
				else if (VOTABLE_GALDIM_MINAXIS_FIELD.equals(field.getId())) {
					galDimMinAxisPosition = i;
				}
				else if (VOTABLE_GALDIM_ANGLE_FIELD.equals(field.getId())) {
					galDimAnglePosition = i;
				}

			}

			final TRSet trSet = resource.getTRSet(0);

			final SimbadResult result = new SimbadResult();

			for (int i = 0; i < trSet.getItemCount(); i++) {
				result.setName(trSet.getTDSet(i).getContent(mainIdPosition));
				result.setRaDeg(trSet.getTDSet(i).getContent(raDegPosition));
				result.setDecDeg(trSet.getTDSet(i).getContent(decDegPosition));
				result.setGaldimMajAxis(trSet.getTDSet(i).getContent(galdimMajAxisPosition));
				result.setGaldimMinAxis(trSet.getTDSet(i).getContent(galDimMinAxisPosition));
				result.setGaldimAngle(trSet.getTDSet(i).getContent(galDimAnglePosition));
			}

			return result;

		}
		catch (NullPointerException npe) {
			LOGGER.error("NullPointerException in SimbadNameResolver.parseResponse()", npe);
		}

		return null;
	}

	/**
	 * Parse right ascension coordinates
	 * @param inputRa right ascension
	 * @return  double value with equivalent  degrees for right ascension
	 */
	//CHECKSTYLE.OFF: MagicNumber
	private double parseRa(final String inputRa) {
		LOGGER.info("Into SimbadNameResolver.parseRa(" + inputRa + ")");
		final String splitString = "&&";
		String[] coordinates = null;
		final String raTrimmed = inputRa.replaceAll("\\s+",splitString);
		coordinates = raTrimmed.split(splitString);
		Double hours = 0.0;
		Double minutes = 0.0;
		Double seconds = 0.0;
		if (coordinates != null) {
			if (coordinates.length > 0) {
				hours = Double.parseDouble(coordinates[0]);
			}
			if (coordinates.length > 1) {
				minutes = Double.parseDouble(coordinates[1]);
			}
			if (coordinates.length > 2) {
				seconds = Double.parseDouble(coordinates[2]);
			}

			return (hours + minutes/60 + seconds/3600 ) * 15;
		}

		return 0.0;
	}

	/**
	 * Parse declination coordinates
	 * @param inputDec declination
	 * @return  double value with equivalent  degrees for declination
	 */
	private double parseDec(final String inputDec) {
		LOGGER.info("Into SimbadNameResolver.parseDec(" + inputDec + ")");
		final String splitString = "&&";
		String[] coordinates = null;
		final String decTrimmed = inputDec.replaceAll("\\s+",splitString);
		coordinates = decTrimmed.split(splitString);
		Double deg = 0.0;
		Double arcmin = 0.0;
		Double arcsec = 0.0;
		if (coordinates != null) {
			if (coordinates.length > 0) {
				deg = Double.parseDouble(coordinates[0]);
			}
			if (coordinates.length > 1) {
				arcmin = Double.parseDouble(coordinates[1]);
			}
			if (coordinates.length > 2) {
				arcsec = Double.parseDouble(coordinates[2]);
			}

			return deg + arcmin/60 + arcsec/3600;
		}

		return 0.0;
	}
	//CHECKSTYLE.ON: MagicNumber

}
