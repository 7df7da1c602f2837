/*
 * Accepts an uploaded text file of target lines and answers with JSON, embedded in an HTML
 * response, that lists resolved positions in galactic coordinates and per-line errors. doPost
 * parses the multipart request with Commons FileUpload, rejects file parts whose content type
 * names a binary or document format, and hands each accepted stream to
 * performActionWithFileContent. That method reads up to 25 distinct non-empty lines, each
 * beginning with a type keyword: a target name resolved through ResolveTargetCommand, or ecliptic,
 * galactic or equatorial coordinates converted to galactic longitude and latitude. A resolver
 * failure propagates and becomes an HTTP 500, while a bad line only adds a message to errorItems.
 */
package esac.archive.pla.sl.web.servlet;

import esac.archive.absi.interfaces.common.model.exceptions.RemoteServiceException;
import esac.archive.absi.modules.cl.aio.servlet.AIOServlet;
import esac.archive.absi.modules.common.querybean.geometry.coordinatesystems.Angle;
import esac.archive.absi.modules.common.querybean.geometry.coordinatesystems.EquatorialCoordinates;
import esac.archive.absi.modules.common.querybean.geometry.coordinatesystems.GalacticCoordinates;
import esac.archive.absi.modules.common.skycoords.EclipticCoordinates;
import esac.archive.absi.modules.sl.targetresolver.TargetResolver;
import esac.archive.pla.sl.server.cmd.ResolveTargetCommand;
import esac.archive.pla.sl.web.util.PlaUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.fileupload.FileItem;
import org.apache.commons.fileupload.disk.DiskFileItemFactory;
import org.apache.commons.fileupload.servlet.ServletFileUpload;
import org.apache.commons.io.FilenameUtils;
import org.apache.log4j.Logger;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TargetListFileUploadServlet extends AIOServlet {


    private static final long serialVersionUID = 628028460343316955L;
    private static Logger logger = Logger.getLogger(TargetListFileUploadServlet.class);

    /**
     * Line type keywords, compared case-insensitively with the first space-separated token of each
     * line.
     */
    private static final String TARGET_TYPE = "tar";
    private static final String GALACTIC_TYPE = "gal";
    private static final String ECLIPTIC_TYPE = "ecl";
    private static final String EQUATORIAL_TYPE = "eq";
    /**
     * Limit on distinct non-empty lines; blank and repeated lines do not count toward it.
     */
    private static final int MAX_ITEMS = 25;
    /**
     * A name must start with a letter or digit, end with a word character and contain only
     * letters, digits, underscores, spaces, dots, '-', '+' or '*' in between, so it has at least
     * two characters; "M 31" matches, while "M" and "-foo" do not.
     */
    public static final String TARGET_NAME_VALID_PATTERN = "[a-zA-Z0-9][-+\\* .\\w]*[\\w]";
    /**
     * Matched as substrings of the upload's content type, so "application/zip" or "image/png" is
     * refused while "text/plain" passes.
     */
    protected static final List<String> NOT_ALLOWED_CONTENT_TYPES = Arrays
            .asList("image", "tar", "pdf", "java-archive", "java-jnlp", "html", "binary", "zip", "opendocument");



    /**
     * Only logs; no body or error is written for GET.
     */
    protected final void doGet(final HttpServletRequest req, 
    						   final HttpServletResponse resp) throws ServletException, IOException {
		
		logger.debug("");
		logger.debug("=====================================================================");
		logger.debug("Inside TargetListFileUploadServlet.doGet()");                 	
		logger.debug("GET not supported");
	}

	/** http POST method handler. 
	 * @param request servlet request
	 * @param response servlet response
	 * @throws ServletException if a servlet-specific error occurs
	 * @throws IOException if an I/O error occurs
	 */
	public final void doPost(final HttpServletRequest request, 
			                 final HttpServletResponse response) throws ServletException, IOException 
	{	
		logger.debug("");
		logger.debug("=====================================================================");
		logger.debug("Inside TargetListFileUploadServlet.doPost()");  
		
		// A POST that is not multipart falls through without writing anything.
		if (ServletFileUpload.isMultipartContent(request))
		 {
  	         // Check that we have a file upload request
  
            try 
            {
                 
            	 @SuppressWarnings("unchecked")
				 List<FileItem> multiparts = new ServletFileUpload(
                                           new DiskFileItemFactory()).parseRequest(request);
                 for (FileItem item : multiparts) 
                 {                        	
        			// Only file parts are processed and plain form fields are ignored; each file
        			// part writes its own JSON response.
        			if (!item.isFormField()) 
        			{
	        			JSONObject json = new JSONObject();	 
	        			String fileName = item.getName();
	        			logger.debug("Filename = " + fileName);
	        			if (fileName != null) {
	        			    // Browsers may send a full client-side path; FilenameUtils.getName
	        			    // keeps only the last segment, e.g. "C:\dir\list.txt" becomes
	        			    // "list.txt". The name is only logged.
	        			    fileName = FilenameUtils.getName(fileName);
	        			    logger.debug("Filename = " + fileName);
	        			}
	        			
	        			logger.debug("ContentType = " + item.getContentType());
	     			
	    				// A null content type makes isAllowedType throw, and the outer catch
	    				// reports it as a 500.
	    				if (!isAllowedType(item.getContentType())){
							JSONArray errors = new JSONArray();
							errors.put("Error uploading file. "
									+ "It has to be a text file.");
							json.put("errorItems", errors);
						} else{
							try (InputStream is = item.getInputStream()) {
								json = performActionWithFileContent(is);
							} catch (RemoteServiceException e) {
								// Rethrown so a resolver outage reaches the outer catch and
								// becomes a 500 instead of being reported as a parse error.
								throw e;
							} catch (JSONException e) {
								JSONArray errors = new JSONArray();
								errors.put("Error parsing uploading file.");
								json.put("errorItems", errors);
								
							} finally {
								// Runs whether parsing succeeded or not, releasing the part's
								// temporary storage.
								item.delete();
							}
						}
						// The JSON is escaped before embedding so file content cannot open or
						// close tags in the HTML response.
						PlaUtils.sendHtmlResponse(response,null,escapeMarkupInJson(json.toString()));
					    response.setStatus(HttpServletResponse.SC_OK); 
						response.flushBuffer();
        			}
                 }
                        			
                
            } catch (Exception e) {
               // Any failure, including resolver outages and upload parsing errors, ends as a 500
               // whose message carries the exception text.
               response.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR,
            		   "An error occurred processing Target List File: " + e.getMessage());
            }

      }		
				
	}		

	
	private static String escapeMarkupInJson(final String json) {
		return json.replace("&", "\\u0026").replace("<", "\\u003c").replace(">", "\\u003e");
	}

	/**
	 * Returns false as soon as any banned substring occurs in the type; the check is
	 * case-sensitive.
	 */
	private Boolean isAllowedType(String type) {
		for (String itemType : NOT_ALLOWED_CONTENT_TYPES){
			if (type.contains(itemType)){
				return false;
			}
		}
		return true;
	}
	
	/**
	 * Reads with the platform default charset and builds an object with resolvedItems and
	 * errorItems arrays. Each counted line yields either one resolved object holding glon, glat
	 * and origin (the text after the first space) or one error message, so lines never affect each
	 * other's results. The stream is closed by the caller's try-with-resources, not here.
	 */
	protected final JSONObject performActionWithFileContent(InputStream source) throws RemoteServiceException, JSONException, IOException{
		BufferedReader in = new BufferedReader(new InputStreamReader(source));
		JSONObject json = new JSONObject();
		String line = null;
		int numLine = 0;
		JSONArray resolved = new JSONArray();
		JSONArray errors = new JSONArray();
	
		List<String> checkRepeated = new ArrayList<String>();
		//Now it is read check that is correct
		while ((line = in.readLine()) != null && numLine <= MAX_ITEMS){
			line = line.trim();
			if (line.isEmpty()){
				continue;
			}
			boolean repeated = false;
			// Duplicates are compared case-insensitively with counted lines only, so "tar M31"
			// after "TAR m31" is skipped and uses none of the 25 slots.
			for (String repeat : checkRepeated){
				if (repeat.equalsIgnoreCase(line)){
					repeated = true;
				}
			}
			// Repeated lines do not count
			if (repeated){
				continue;
			}
			numLine++;
			// The 26th distinct line is not processed; numLine stays at 26 so the check after the
			// loop adds the limit message.
			if (numLine > MAX_ITEMS){
				break;
			}
			checkRepeated.add(line);
			// Splitting on a single space means doubled spaces give empty tokens, e.g. "gal  10
			// 20" yields ["gal","","10","20"]; parsing the empty token throws and the line becomes
			// an error.
			String[] tokens = line.split(" ");
			String type = tokens[0];

			
			
			if (type.equalsIgnoreCase(TARGET_TYPE)){
				if (tokens.length >= 2 && tokens[1]!=null){

					// The whole remainder after the first space is the target, so multi-word names
					// such as "M 31" stay intact.
					String target = line.substring(line.indexOf(" ")+1);		
					Pattern p = Pattern.compile(TARGET_NAME_VALID_PATTERN);
			        Matcher m = p.matcher(target);
					
					// Only names that pass the pattern reach the remote resolver.
					if (m.matches()){
						logger.debug("Resolving: " + target);
						long t1 = System.currentTimeMillis();
						// A null result means the resolver found nothing; a RemoteServiceException
						// is not caught here and aborts the whole file.
						EquatorialCoordinates eqCoord = resolveTarget(target);
						if (eqCoord != null){
							long t2 = System.currentTimeMillis();
							long timeTakenMillis = t2 - t1; 
							logger.debug("Target resolved in " +  timeTakenMillis + " ms");				
							GalacticCoordinates galCoord = PlaUtils.equatorialToGalactic(eqCoord);
							JSONObject coord = new JSONObject();		 					 				 	
							coord.put("glon", galCoord.getLongitude().getValue());					
							coord.put("glat", galCoord.getLatitude().getValue());
							coord.put("origin", line.substring(line.indexOf(" ")+1));
							resolved.put(coord);
						} else {			
							errors.put("Error in line: '" + 
									line + "'. Target could not be resolved");
						}
					} else {
						errors.put("Error in line: '" + 
								line + "'. Target not valid");
					}
				} else {
					errors.put("Error in line: '" + 
								line + "'. '" + TARGET_TYPE + 
								"' option requires one parameter to indicate the target." 
								);
				}
			} else if (type.equalsIgnoreCase(ECLIPTIC_TYPE)){
				if (tokens.length >= 3 && tokens[1]!= null && tokens[2]!=null){
					
					try{
						double lon = Double.parseDouble(tokens[1]); 
						double lat = Double.parseDouble(tokens[2]);
						// Both bounds are inclusive, so 360 and -90 are accepted; non-numeric
						// tokens throw and reach the catch below, which reports the same range
						// message.
						if (lon < 0 || lon > 360 || lat < -90 || lat > 90) {
							errors.put("Error in line: '" + 
									line + "'. Longitude range is [0,360] and " + 
											"latitude range is [-90,90]");
						} else {
							// Ecliptic input reaches galactic through the equatorial frame of the
							// skycoords classes; unlike the other branches, longitude and latitude
							// are stored as returned, without getValue().
							EclipticCoordinates ecCenter = new EclipticCoordinates(lon, lat);
							esac.archive.absi.modules.common.skycoords.EquatorialCoordinates eqCenter = 
									ecCenter.toEquatorial();
							esac.archive.absi.modules.common.skycoords.GalacticCoordinates galCoord = 
									eqCenter.toGalactic();
							
							JSONObject coord = new JSONObject();		 				 	
							coord.put("glon", galCoord.getLongitude());
							coord.put("glat", galCoord.getLatitude());
							coord.put("origin", line.substring(line.indexOf(" ")+1));
							resolved.put(coord);
						}
					} catch (Exception ex){
						errors.put("Error in line: '" + 
									line + "'. Longitude range is [0,360] and " + 
												"latitude range is [-90,90]");
					}
				} else {
					errors.put("Error in line: '" + 
								line + "'. '" + ECLIPTIC_TYPE + 
								"' option requires two parameters to indicate longitude and latitude." 
								);
				}
			} else if (type.equalsIgnoreCase(GALACTIC_TYPE)){
				if (tokens.length >= 3 && tokens[1]!= null && tokens[2]!=null){
					try{
						double lon = Double.parseDouble(tokens[1]); 
						double lat = Double.parseDouble(tokens[2]);
					
						if (lon < 0 || lon > 360 || lat < -90 || lat > 90) {
							errors.put("Error in line: '" + 
									line + "'. Longitude range is [0,360] and " + 
											"latitude range is [-90,90]");
						} else {
							
							// Galactic input needs no conversion, so the parsed numbers are stored
							// directly.
							JSONObject coord = new JSONObject();		 				 	
							coord.put("glon", lon);
							coord.put("glat", lat);
							coord.put("origin", line.substring(line.indexOf(" ")+1));
							resolved.put(coord);
						}
					} catch (Exception ex){
						errors.put("Error in line: '" + 
									line + "'. Longitude range is [0,360] and " + 
												"latitude range is [-90,90]");
					}
				} else {
					errors.put("Error in line: '" + 
								line + "'. '" + GALACTIC_TYPE + 
								"' option requires two parameters to indicate longitude and latitude." 
								);
				}
			} else if (type.equalsIgnoreCase(EQUATORIAL_TYPE)){
				if (tokens.length >= 4 && tokens[1]!= null && tokens[2]!=null
							&& tokens[3]!=null){
					try{
						double raD = Double.parseDouble(tokens[1]); 
						double decD = Double.parseDouble(tokens[2]);
						// RA is read in hours and Dec in degrees, e.g. "eq 12.5 -30 J2000" means
						// 12.5 h and -30°.
						Angle ra = new Angle(raD, Angle.Unit.HOURS);
						Angle dec = new Angle(decD, Angle.Unit.DEGREES);
						String epoch = tokens[3];
					
						// The epoch comparison is case-sensitive against the enum constant names,
						// so "j2000" is rejected; passing this check also guarantees Epoch.valueOf
						// below succeeds.
						if (raD < 0 || raD > 24 || decD < -90 || decD > 90 || 
							(!epoch.equals(EquatorialCoordinates.Epoch.B1950.name()) && 
							 !epoch.equals(EquatorialCoordinates.Epoch.J2000.name()) ) ) {
							errors.put("Error in line: '" + 
									line + "'. RA range is [0,24], Dec range is [-90,90] " +
										"and Epoch should be J2000 or B1950");
						} else {
							EquatorialCoordinates eqCoord = new EquatorialCoordinates(ra, dec, EquatorialCoordinates.Epoch.valueOf(epoch));
							GalacticCoordinates galCoord = PlaUtils.equatorialToGalactic(eqCoord);
							JSONObject coord = new JSONObject();		 				 	
							coord.put("glon", galCoord.getLongitude().getValue());
							coord.put("glat", galCoord.getLatitude().getValue());
							coord.put("origin", line.substring(line.indexOf(" ")+1));
							resolved.put(coord);
						}
					} catch (Exception ex){
						errors.put("Error in line: '" + 
									line + "'. Longitude range is [0,360] and " + 
												"latitude range is [-90,90]");
					}
				} else {
					errors.put("Error in line: '" + 
								line + "'. 'equ" + 
								"' option requires three parameters to indicate RA, Dec and Epoch." 
								);
				}
			} else {
				errors.put("Error in line: '" + 
						line + "'." + 
						"Type should be: " + TARGET_TYPE + ", " + 
											ECLIPTIC_TYPE + ", " + 
											GALACTIC_TYPE + " or " + 
											EQUATORIAL_TYPE);
			}
		}
		
		// numLine exceeds MAX_ITEMS only when the loop stopped at a 26th distinct line, so a file
		// of exactly 25 distinct lines gets no limit message.
		if (numLine > MAX_ITEMS){
			errors.put("Max number of items is " + MAX_ITEMS +
					". They have been processed only the first " + MAX_ITEMS
								+ " lines.");
		}
		// Reached only when no line was counted, e.g. a file of blank lines, since every counted
		// line adds either a result or an error.
		if (resolved.length() == 0 && errors.length() == 0 ){
			errors.put("The file is empty");
		}
		json.put("resolvedItems", resolved);
		json.put("errorItems", errors);
		
		return json;
	}
	
	/**
	 * Always uses the SIMBAD_NED resolver type; the command's exception propagates so the caller
	 * can abort on outages.
	 */
	private EquatorialCoordinates resolveTarget(final String targetName) 
			                                         throws RemoteServiceException  {
		ResolveTargetCommand resolveTargetCommand = new ResolveTargetCommand(targetName, TargetResolver.ResolverType.SIMBAD_NED.name());	
		return resolveTargetCommand.execute();
	}
	
	

	private static final int FILE_SIZE_THRESHOLD = 1024 * 1024; // 1MB
}
