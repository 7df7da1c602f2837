/*
 * Wraps a data-size request as a request-manager command: the constructor keeps the distribution
 * service, retrieval and user, and execute asks that service for the size of the products the
 * retrieval names.
 */
package esac.archive.pla.sl.server.cmd;

import esac.archive.absi.interfaces.common.transferobjects.controls.UserTO;
import esac.archive.absi.interfaces.ifsd.model.IDataDistributionIfsd;
import esac.archive.absi.interfaces.sl.requestmanager.cmd.IRequestManagerCommand;
import esac.archive.absi.modules.common.retrievalbean.RetrievalBean;
import esac.archive.pla.ifsd.model.actions.IDataDistributionPla;

/**
 * Answers the size of the products a retrieval names.
 */
public class DataSizeRetrievalCommand implements IRequestManagerCommand {

	private final IDataDistributionIfsd dataDistribution;
	private final RetrievalBean retrievalBean;
	private final UserTO user;

	public DataSizeRetrievalCommand(final IDataDistributionIfsd dataDistribution, final RetrievalBean retrievalBean, final UserTO user) {
		this.dataDistribution = dataDistribution;
		this.retrievalBean = retrievalBean;
		this.user = user;
	}

	@Override
	public Float execute() throws Exception {
		// The field has the framework's type, but getDataSize is declared only on
		// IDataDistributionPla, so the object given must implement it or this cast throws
		// ClassCastException.
		return ((IDataDistributionPla) dataDistribution).getDataSize(retrievalBean, user);
	}
}
