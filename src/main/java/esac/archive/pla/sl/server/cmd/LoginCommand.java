/*
 * A request-manager command that logs a user in and attaches the releases that user may see.
 * execute first calls doLogin. It then asks PlaSlUtils for the releases of the user passed in, not
 * the logged-in copy, and returns the logged-in result.
 */
package esac.archive.pla.sl.server.cmd;

import esac.archive.absi.interfaces.common.transferobjects.controls.UserTO;
import esac.archive.absi.interfaces.sl.requestmanager.cmd.IRequestManagerCommand;
import esac.archive.pla.common.model.transferobjects.controls.PlaUserTO;
import esac.archive.pla.ifsd.model.actions.IQueryManagerPla;
import esac.archive.pla.sl.server.util.PlaSlUtils;

/**
 * Logs a user in and adds the releases the user can see.
 */
public class LoginCommand implements IRequestManagerCommand {

	private final IQueryManagerPla queryManager;
	private final UserTO user;

	public LoginCommand(final IQueryManagerPla queryManager, final UserTO user) {
		this.queryManager = queryManager;
		this.user = user;
	}

	@Override
	public PlaUserTO execute() throws Exception {
		// The cast expects doLogin to return a PlaUserTO; any other type throws
		// ClassCastException.
		PlaUserTO loggedUser = (PlaUserTO) queryManager.doLogin(user);
		loggedUser.setReleases(PlaSlUtils.getUserReleases(queryManager, user));
		return loggedUser;
	}
}
