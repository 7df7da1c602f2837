package esac.archive.pla.sl.server.cmd;

import esac.archive.absi.interfaces.common.entitymodel.IEntity;
import esac.archive.absi.interfaces.common.resultbean.IResultBean;
import esac.archive.absi.interfaces.common.transferobjects.controls.UserTO;
import esac.archive.absi.interfaces.sl.requestmanager.cmd.IRequestManagerCommand;
import esac.archive.absi.modules.common.querybean.QueryBean;
import esac.archive.pla.ifsd.model.actions.IQueryManagerPla;

/**
 * Runs a two-step query once the user is authenticated.
 */
public class AuthenticatedExecuteTwoStepsQueryCommand implements IRequestManagerCommand {

	private final IQueryManagerPla queryManager;
	private final QueryBean query;
	private final IEntity coreEntity;
	private final UserTO user;

	/**
	 * @param queryManager back end
	 * @param query query
	 * @param coreEntity entity of the first step
	 * @param user user
	 */
	public AuthenticatedExecuteTwoStepsQueryCommand(final IQueryManagerPla queryManager, final QueryBean query,
			final IEntity coreEntity, final UserTO user) {
		this.queryManager = queryManager;
		this.query = query;
		this.coreEntity = coreEntity;
		this.user = user;
	}

	@Override
	public IResultBean execute() throws Exception {
		return queryManager.doAuthenticatedExecuteTwoStepsQuery(query, coreEntity, user);
	}
}
