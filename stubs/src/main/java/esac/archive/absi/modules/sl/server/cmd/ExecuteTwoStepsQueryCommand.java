/* Stand-in for the archive framework: the two-step query command. */
package esac.archive.absi.modules.sl.server.cmd;

import esac.archive.absi.interfaces.common.entitymodel.IEntity;
import esac.archive.absi.interfaces.common.transferobjects.controls.UserTO;
import esac.archive.absi.interfaces.ifsd.model.IQueryManagerIfsd;
import esac.archive.absi.interfaces.sl.requestmanager.cmd.IRequestManagerCommand;
import esac.archive.absi.modules.common.querybean.QueryBean;

/**
 * Runs a two-step query on the core entity on the query manager.
 */
public class ExecuteTwoStepsQueryCommand implements IRequestManagerCommand {

	protected final IQueryManagerIfsd queryManager;
	protected final QueryBean queryBean;
	protected final IEntity coreEntity;
	protected final UserTO user;

	public ExecuteTwoStepsQueryCommand(final IQueryManagerIfsd queryManager, final QueryBean queryBean, final IEntity coreEntity, final UserTO user) {
		this.queryManager = queryManager;
		this.queryBean = queryBean;
		this.coreEntity = coreEntity;
		this.user = user;
	}

	@Override
	public Object execute() throws Exception {
		return queryManager.doExecuteTwoStepsQuery(queryBean, coreEntity, user);
	}
}
