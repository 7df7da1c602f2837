/*
 * Wraps one query run as a request-manager command: the constructor keeps the query manager, query
 * and user, and execute later passes them unchanged to the manager's authenticated query call and
 * returns its result.
 */
package esac.archive.pla.sl.server.cmd;

import esac.archive.absi.interfaces.common.resultbean.IResultBean;
import esac.archive.absi.interfaces.common.transferobjects.controls.UserTO;
import esac.archive.absi.interfaces.sl.requestmanager.cmd.IRequestManagerCommand;
import esac.archive.absi.modules.common.querybean.QueryBean;
import esac.archive.pla.ifsd.model.actions.IQueryManagerPla;

/**
 * Runs a query once the user is authenticated.
 */
public class AuthenticatedExecuteQueryCommand implements IRequestManagerCommand {

	/**
	 * Set only in the constructor, so each call to execute runs with the same inputs.
	 */
	private final IQueryManagerPla queryManager;
	private final QueryBean query;
	private final UserTO user;

	public AuthenticatedExecuteQueryCommand(final IQueryManagerPla queryManager, final QueryBean query, final UserTO user) {
		this.queryManager = queryManager;
		this.query = query;
		this.user = user;
	}

	@Override
	public IResultBean execute() throws Exception {
		return queryManager.doAuthenticatedExecuteQuery(query, user);
	}
}
