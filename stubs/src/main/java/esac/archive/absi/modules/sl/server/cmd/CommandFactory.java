/* Stand-in for the archive framework: creates the service's commands. */
package esac.archive.absi.modules.sl.server.cmd;

import esac.archive.absi.interfaces.common.entitymodel.IEntity;
import esac.archive.absi.interfaces.common.transferobjects.controls.UserTO;
import esac.archive.absi.interfaces.ifsd.model.IDataDistributionIfsd;
import esac.archive.absi.interfaces.ifsd.model.IQueryManagerIfsd;
import esac.archive.absi.interfaces.sl.requestmanager.cmd.IRequestManagerCommand;
import esac.archive.absi.modules.common.querybean.QueryBean;
import esac.archive.absi.modules.common.retrievalbean.RetrievalBean;

/**
 * Creates the framework's commands.
 */
public class CommandFactory implements ICommandFactory {

	@Override
	public IRequestManagerCommand getExecuteQueryCmd(final IQueryManagerIfsd queryManager, final QueryBean queryBean, final UserTO user) {
		return new ExecuteQueryCommand(queryManager, queryBean, user);
	}

	@Override
	public IRequestManagerCommand getExecuteTwoStepsQueryCommand(final IQueryManagerIfsd queryManager, final QueryBean queryBean,
			final IEntity coreEntity, final UserTO user) {
		return new ExecuteTwoStepsQueryCommand(queryManager, queryBean, coreEntity, user);
	}

	@Override
	public IRequestManagerCommand getRetrieveDataCmd(final IDataDistributionIfsd dataDistribution, final RetrievalBean retrievalBean, final UserTO user) {
		return new RetrieveDataCommand(dataDistribution, retrievalBean, user);
	}

	@Override
	public IRequestManagerCommand getRetrievePostcardsCmd(final IDataDistributionIfsd dataDistribution, final RetrievalBean retrievalBean, final UserTO user) {
		return new RetrievePostcardsCommand(dataDistribution, retrievalBean, user);
	}

	@Override
	public IRequestManagerCommand getAsyncRetrieveDataCmd(final IDataDistributionIfsd dataDistribution, final RetrievalBean retrievalBean, final UserTO user) {
		return new AsyncRetrieveDataCommand(dataDistribution, retrievalBean, user);
	}
}
