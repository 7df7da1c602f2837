/*
 * Handles login state for the web client through one SUBMIT parameter: CHECK restores a user from
 * cookies, LOGIN authenticates submitted credentials and LOGOUT switches back to the default user.
 * Every successful path authenticates through the inherited processRequest and replies with the
 * JSON map built by getMapUserDetails. doGet maps failures: AuthenticationException to 401,
 * IllegalArgumentException to 400, anything else to the project's credentials error display. The
 * actions are also recorded through PlaBackEndUtils.logUserAction.
 */
package esac.archive.pla.sl.web.servlet;

import esac.archive.absi.interfaces.common.transferobjects.controls.UserTO;
import esac.archive.absi.modules.cl.aio.servlet.CredentialsHandler;
import esac.archive.absi.modules.cl.aio.util.EnvironmentDefs;
import esac.archive.absi.modules.cl.aio.view.CredentialsErrorDisplay;
import esac.archive.pla.common.model.transferobjects.ReleaseTO;
import esac.archive.pla.common.model.transferobjects.controls.PlaUserTO;
import esac.archive.pla.ifcs.model.client.UserEntity;
import esac.archive.pla.sl.web.util.PlaBackEndUtils;
import esac.archive.pla.sl.web.util.PlaUtils;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Map;

import javax.naming.AuthenticationException;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;

public class PlaCredentialsHandler extends CredentialsHandler {
	private static final long serialVersionUID = -3574600158095361835L;
	private static final Logger LOG = Logger.getLogger(PlaCredentialsHandler.class);
    private static final String DATE_FORMAT = "yyyy-MM-dd";
    /**
	 * Well Know Origin strings, used to store some user statistics for specific users
	 */
    private String origin = "UI";
    
    private static Integer PLAAVI_ROLE = 4;
    private static Integer ADMIN_ROLE = 3;
    /**
	 * Initialise the servlet, logging and passing on any error raised by the parent initialisation
	 */
	@Override public final void init() throws ServletException {
		LOG.debug("Into PlaCredentialsHandler.init()");
		try{
			super.init();
		}catch(Exception e){
			LOG.error("Exception in PlaCredentialsHandler.init()", e);
			throw e;
		}
	}

	/**
	 * Handles the HTTP <code>POST</code> method.
	 * @param request servlet request
	 * @param response servlet response
	 * @throws ServletException if a servlet-specific error occurs
	 * @throws IOException if an I/O error occurs
	 */
	@Override public final void doPost(final HttpServletRequest request, final HttpServletResponse response)
			throws ServletException, IOException {
		LOG.debug("Into PlaCredentialsHandler.doPost()");
		doGet(request, response);
	}
	/**
	 * Handles the HTTP <code>GET</code> method.
	 * @param request servlet request
	 * @param response servlet response
	 * @throws ServletException if a servlet-specific error occurs
	 * @throws IOException if an I/O error occurs
	 */
	@Override public final void doGet(final HttpServletRequest request, final HttpServletResponse response)
			throws ServletException, IOException {
		LOG.info("Into PlaCredentialsHandler.doGet() ");
		try {
			PlaUtils.dumpRequestMap(request, LOG, this.getClass());
			// Decide which option we are doing (CHECK, LOGIN or LOGOUT)
			String userAction = request.getParameter("SUBMIT");
			// A request without SUBMIT is treated as a login, so it still needs USERNAME and
			// PASSWORD or it gets a 400.
			if (userAction == null) {
				userAction = "LOGIN";
			}
			// Only CHECK is matched ignoring case; "login" or "logout" in lower case fall through
			// to the unknown-option error and a 400.
			if (userAction.equalsIgnoreCase("CHECK")) {
				doCheckUserIsLoggedIn(request, response);
			} else if (userAction.equals("LOGIN")) {
				doLogin(request, response);
			} else if (userAction.equals("LOGOUT")) {
				doLogout(request, response);
			} else {
				String errMsg = "Unknown option for parameter SUBMIT: " + userAction;
				throw new IllegalArgumentException(errMsg);
			}
		} catch (AuthenticationException e) {
			PlaUtils.sendJsonResponse(response, Integer.valueOf(HttpServletResponse.SC_UNAUTHORIZED), e.getMessage());
		} catch (IllegalArgumentException e) {
			PlaUtils.sendJsonResponse(response, Integer.valueOf(HttpServletResponse.SC_BAD_REQUEST), e.getMessage());
		} catch (Throwable invokingThrowable) {
			LOG.error("[PlaCredentialsHandler.doGet] Throwable.... ");
			Exception invokingException = new Exception(invokingThrowable);
			if (invokingThrowable.getCause() != null) {
				invokingException = new Exception(invokingThrowable.getCause());
			}
			CredentialsErrorDisplay credentialsErrorDisplay = (CredentialsErrorDisplay)
					EnvironmentDefs.getProjectClassesFactory().getCredentialsErrorDisplay(request, response, invokingException);
	        	credentialsErrorDisplay.show();
		}
	}
	/**
	 * CHECK if this session is logged in with user
	 */
	private void doCheckUserIsLoggedIn(HttpServletRequest request, HttpServletResponse response) throws ServletException, Exception, IOException{
		LOG.debug("Into doCheckUserIsLoggedIn()");
		PlaUserTO userTO = PlaUtils.getUserFromCookies(request,origin);
    	// The access is logged before the null check, so it is recorded even when no user cookie
    	// is found and userTO is null.
    	PlaBackEndUtils.logUserAction(userTO, "ARCHIVE_ACCESS", request);
		if (userTO != null) {
	    	LOG.info("The following user is logged in (cookie found): " + userTO.getUserName());
	    	// The cookie user is authenticated again with the stored name and password; a failure
	    	// here is not turned into AuthenticationException and so reaches the generic error
	    	// display in doGet.
	    	PlaUserTO reLoggedUserTO = (PlaUserTO) processRequest(PlaUtils.projectDetails, new UserTO(userTO.getUserName(), userTO.getPassword()) );
	    	PlaUtils.sendJsonResponse(response, null, getMapUserDetails(reLoggedUserTO));
	    } else {
	    	doInvokeLoginAndCreateCookies(EnvironmentDefs.getDEFAULT_USERNAME(), EnvironmentDefs.getDEFAULT_AIOPASSWORD(), response);
	    }
		
	}
	
	/**
	 * LOGIN
	 */
	private void doLogin(HttpServletRequest request, HttpServletResponse response) throws ServletException, Exception, IOException{
		LOG.debug("Into doLogin()");
		String username = request.getParameter("USERNAME");
	    String inputPassword = request.getParameter("PASSWORD");
	    
		    if (username != null && inputPassword != null) {
		    	
		    	String password = null;
				try {
					// A password that cannot be decoded and decrypted is reported as a 401, not a
					// 400.
					password = PlaUtils.decodeAndDecryptData(inputPassword);
				} catch (Exception e) {
					throw new AuthenticationException("Invalid credentials: password can't been decrypted");
				}
		    	
				UserTO userTO = new UserTO(username, password);
				userTO.setOrigin(origin);
				
				// This userTO carries the origin and request statistics only for the action log;
				// authentication uses the plain name and password.
				PlaUtils.addUserStatisticsInfoFromRequest(request, userTO);
		    	// Using just UserTO ONLY for LOGIN/PASSWORD
		    	doInvokeLoginAndCreateCookies(username, password, response);
		    	
		    	// Runs after doInvokeLoginAndCreateCookies, so a failed login throws first and
		    	// leaves no LOGIN entry.
		    	PlaBackEndUtils.logUserAction(userTO, "LOGIN", request);
		    	
		    } else {
		    	throw new IllegalArgumentException("Error: USERNAME and PASSWORD params are mandatory when action is LOGIN");
		    }
	}
	
	/**
	 * Any authentication error becomes AuthenticationException, hence a 401. The cookie has to be
	 * added before sendJsonResponse writes the body, because cookies added after the response is
	 * committed are not sent.
	 */
	private void doInvokeLoginAndCreateCookies(String username, String password, HttpServletResponse response) throws Exception {
		PlaUserTO loggedUserTO = null;
		try{
    	   loggedUserTO = (PlaUserTO) processRequest(PlaUtils.projectDetails, new UserTO(username, password) );
    	}catch(Exception e){
    		throw new AuthenticationException("Invalid credentials");
    	}
		// Only an exact match with the default user name gets the guest cookie; every other user
		// gets a cookie built from the name and the decrypted password.
		if (EnvironmentDefs.getDEFAULT_USERNAME().equals(username)) {
			// Anonymous user case
			response.addCookie(PlaUtils.createGuestUserCookie());
		} else {
			response.addCookie(PlaUtils.createUserCookie(username, password));
		}
		PlaUtils.sendJsonResponse(response, null, getMapUserDetails(loggedUserTO));
	}
	
	/**
	 * LOGOUT (logs in again as the default user, replacing the user authentication cookies)
	 */
	private void doLogout(HttpServletRequest request, HttpServletResponse response) throws ServletException, Exception, IOException{
		LOG.info("Logging out user");
    	LOG.debug("Logging out user means setting the JSESSIONID cookie with DEFAULT user '" + EnvironmentDefs.getDEFAULT_USERNAME() + "'");
    	
    	// userTO may be null when no user is found, and it is still passed to the action log
    	// before the switch to the default user.
    	UserTO userTO = PlaUtils.getPlaUserDetails(request,origin);
    	if (userTO != null) {
	    	LOG.info("User currently logged in: " + userTO.getUserName());
	    	PlaUtils.addUserStatisticsInfoFromRequest(request, userTO);
    	}
    	PlaBackEndUtils.logUserAction(userTO, "LOGOUT", request);
    	doInvokeLoginAndCreateCookies(EnvironmentDefs.getDEFAULT_USERNAME(), EnvironmentDefs.getDEFAULT_AIOPASSWORD(), response);
	}
	
	/**
	 * Builds the reply with an anonymous HashMap subclass whose instance initializer fills it,
	 * keyed by UserEntity attribute ids. A missing email is sent as an empty string, releases only
	 * when the user has some, and the two flags as "true" or "false" depending on whether
	 * getAuthGroupLevels contains PLAAVI_ROLE or ADMIN_ROLE.
	 */
	private Map<String, String> getMapUserDetails(final PlaUserTO user) {
        
		return new HashMap<String, String>() {
            
			private static final long serialVersionUID = -6536431367399441528L;

			{
                put(UserEntity.USERNAME_ATTRIBUTE.getAttributeId(), user.getUserName());

                put(UserEntity.EMAIL_ATTRIBUTE.getAttributeId(), (user.getEmail() == null ? "" : user.getEmail()));

                if (user.getReleases() != null && !user.getReleases().isEmpty()) {

                    put(UserEntity.RELEASES_ATTRIBUTE.getAttributeId(), doSerializeReleases(user));
                }
                
                put(UserEntity.PLAAVI_ACTIVE_ATTRIBUTE.getAttributeId(), Boolean.toString(user.getAuthGroupLevels().contains(PLAAVI_ROLE)));
                put(UserEntity.ADMIN_ACTIVE_ATTRIBUTE.getAttributeId(), Boolean.toString(user.getAuthGroupLevels().contains(ADMIN_ROLE)));
            }
        };

    }
	/**
	 * Serializes releases as name;date pairs joined by "|": releases named A and B give "A;" plus
	 * A's date, "|B;" plus B's date, each date in yyyy-MM-dd. Returns "" for none, though
	 * getMapUserDetails only calls it with a non-empty list.
	 */
	private String doSerializeReleases(final PlaUserTO user) {
        if (user.getReleases() != null && !user.getReleases().isEmpty()) {
            StringBuffer releases = new StringBuffer();
            for (ReleaseTO release : user.getReleases()) {

                releases.append((releases.length() > 0 ? "|" : ""));
                releases.append(release.getName())
                    .append(";")
                    .append(new SimpleDateFormat(DATE_FORMAT).format(release.getDate()));
            }
            return releases.toString();
        }
        return "";
    }
}
