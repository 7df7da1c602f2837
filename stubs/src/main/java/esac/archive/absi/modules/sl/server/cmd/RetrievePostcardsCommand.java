/* Stand-in for the archive framework: a retrieval command (doRetrievePostcards). */
package esac.archive.absi.modules.sl.server.cmd;

import esac.archive.absi.interfaces.common.transferobjects.controls.UserTO;
import esac.archive.absi.interfaces.ifsd.model.IDataDistributionIfsd;
import esac.archive.absi.interfaces.sl.requestmanager.cmd.IRequestManagerCommand;
import esac.archive.absi.modules.common.retrievalbean.RetrievalBean;

/**
 * Retrieves the products' postcards from the data distribution.
 */
public class RetrievePostcardsCommand implements IRequestManagerCommand {

	protected final IDataDistributionIfsd dataDistribution;
	protected final RetrievalBean retrievalBean;
	protected final UserTO user;

	public RetrievePostcardsCommand(final IDataDistributionIfsd dataDistribution, final RetrievalBean retrievalBean, final UserTO user) {
		this.dataDistribution = dataDistribution;
		this.retrievalBean = retrievalBean;
		this.user = user;
	}

	@Override
	public Object execute() throws Exception {
		return dataDistribution.doRetrievePostcards(retrievalBean, user);
	}
}
