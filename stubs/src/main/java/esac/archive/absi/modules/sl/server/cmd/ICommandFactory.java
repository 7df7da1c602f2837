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
 * Creates the commands the archive service runs.
 */
public interface ICommandFactory {

	/** @return a command running the query */
	IRequestManagerCommand getExecuteQueryCmd(IQueryManagerIfsd queryManager, QueryBean queryBean, UserTO user);

	/** @return a command running the two-step query on the core entity */
	IRequestManagerCommand getExecuteTwoStepsQueryCommand(IQueryManagerIfsd queryManager, QueryBean queryBean, IEntity coreEntity, UserTO user);

	/** @return a command retrieving the products */
	IRequestManagerCommand getRetrieveDataCmd(IDataDistributionIfsd dataDistribution, RetrievalBean retrievalBean, UserTO user);

	/** @return a command retrieving the postcards */
	IRequestManagerCommand getRetrievePostcardsCmd(IDataDistributionIfsd dataDistribution, RetrievalBean retrievalBean, UserTO user);

	/** @return a command starting an asynchronous (basket) retrieval */
	IRequestManagerCommand getAsyncRetrieveDataCmd(IDataDistributionIfsd dataDistribution, RetrievalBean retrievalBean, UserTO user);
}
