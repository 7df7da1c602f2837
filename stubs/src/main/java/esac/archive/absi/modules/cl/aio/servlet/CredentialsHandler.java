/* Stand-in for the archive framework: the login servlet. */
package esac.archive.absi.modules.cl.aio.servlet;

import esac.archive.absi.interfaces.common.transferobjects.controls.UserTO;
import esac.archive.absi.modules.cl.aio.bean.ProjectDetails;
import esac.archive.absi.modules.cl.aio.util.EnvironmentDefs;

/**
 * Logs users in through the archive service.
 */
public class CredentialsHandler extends AIOServlet {

	private static final long serialVersionUID = 1L;

	/** @return the logged-in user's details, as the archive service gives them */
	public UserTO processRequest(final ProjectDetails projectDetails, final UserTO userTO) throws Exception {
		return EnvironmentDefs.getProjectClassesFactory().getServer().doLogin(userTO);
	}
}
