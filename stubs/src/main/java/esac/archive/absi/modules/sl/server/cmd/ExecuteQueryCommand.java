/* Stand-in for the archive framework: the query command. */
package esac.archive.absi.modules.sl.server.cmd;

import esac.archive.absi.interfaces.common.transferobjects.controls.UserTO;
import esac.archive.absi.interfaces.ifsd.model.IQueryManagerIfsd;
import esac.archive.absi.interfaces.sl.requestmanager.cmd.IRequestManagerCommand;
import esac.archive.absi.modules.common.querybean.QueryBean;

/**
 * Runs a query on the query manager.
 */
public class ExecuteQueryCommand implements IRequestManagerCommand {

	protected final IQueryManagerIfsd queryManager;
	protected final QueryBean queryBean;
	protected final UserTO user;

	public ExecuteQueryCommand(final IQueryManagerIfsd queryManager, final QueryBean queryBean, final UserTO user) {
		this.queryManager = queryManager;
		this.queryBean = queryBean;
		this.user = user;
	}

	@Override
	public Object execute() throws Exception {
		return queryManager.doExecuteQuery(queryBean, user);
	}
}
