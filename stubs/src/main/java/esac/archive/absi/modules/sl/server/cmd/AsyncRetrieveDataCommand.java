/* Stand-in for the archive framework: a retrieval command (doAsyncRetrieveData). */
package esac.archive.absi.modules.sl.server.cmd;

import esac.archive.absi.interfaces.common.transferobjects.controls.UserTO;
import esac.archive.absi.interfaces.ifsd.model.IDataDistributionIfsd;
import esac.archive.absi.interfaces.sl.requestmanager.cmd.IRequestManagerCommand;
import esac.archive.absi.modules.common.retrievalbean.RetrievalBean;

/**
 * Starts an asynchronous (basket) retrieval on the data distribution.
 */
public class AsyncRetrieveDataCommand implements IRequestManagerCommand {

	protected final IDataDistributionIfsd dataDistribution;
	protected final RetrievalBean retrievalBean;
	protected final UserTO user;

	public AsyncRetrieveDataCommand(final IDataDistributionIfsd dataDistribution, final RetrievalBean retrievalBean, final UserTO user) {
		this.dataDistribution = dataDistribution;
		this.retrievalBean = retrievalBean;
		this.user = user;
	}

	@Override
	public Object execute() throws Exception {
		return dataDistribution.doAsyncRetrieveData(retrievalBean, user);
	}
}
