/*
 * Static helpers for the web layer: one recognises the guest account by comparing a login name
 * with the environment's default user name, and one writes a user's action to the log.
 */
package esac.archive.pla.sl.web.util;

import esac.archive.absi.interfaces.common.transferobjects.controls.UserTO;
import esac.archive.absi.modules.cl.aio.util.EnvironmentDefs;

import javax.servlet.http.HttpServletRequest;

import org.apache.log4j.Logger;

public class PlaUserUtils {

    private static final Logger LOG = Logger.getLogger(PlaUserUtils.class);

    /**
     * Guest user is identified by the default login name
     */
    public static boolean isGuestUser(String username) {
  
        boolean isGuestUser = false;
        // A null name is never the guest, and the null check must come first because equals is
        // called on the given name.
        if (username != null && username.equals(EnvironmentDefs.getDEFAULT_USERNAME()))
            isGuestUser = true;

        return isGuestUser;
    }

    public static void logUserAction(UserTO userTO,
            String userAction,
            HttpServletRequest request) {
        // userTO must not be null here, since its user name is read directly.
        LOG.info("Logging action [" + userAction + "] for user " + userTO.getUserName());
    }
}
