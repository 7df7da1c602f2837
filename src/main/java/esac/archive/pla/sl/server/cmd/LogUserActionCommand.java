/*
 * A request-manager command that records a user's action. The constructor only stores the query
 * manager, user and action text. The logging call to the query manager happens when execute runs.
 */
package esac.archive.pla.sl.server.cmd;

import esac.archive.absi.interfaces.common.transferobjects.controls.UserTO;
import esac.archive.absi.interfaces.sl.requestmanager.cmd.IRequestManagerCommand;
import esac.archive.pla.ifsd.model.actions.IQueryManagerPla;

/**
 * Records that a user did an action.
 */
public class LogUserActionCommand implements IRequestManagerCommand {

	private final IQueryManagerPla queryManager;
	private final UserTO user;
	private final String userAction;

	public LogUserActionCommand(final IQueryManagerPla queryManager, final UserTO user, final String userAction) {
		this.queryManager = queryManager;
		this.user = user;
		this.userAction = userAction;
	}

	@Override
	public Object execute() throws Exception {
		queryManager.logUserAction(user, userAction);
		// Returns null because the command has no result to hand back.
		return null;
	}
}
