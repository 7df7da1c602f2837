package esac.archive.pla.ifsd.model.actions;

import esac.archive.absi.interfaces.common.model.exceptions.AuthorizationException;
import esac.archive.absi.interfaces.common.model.exceptions.QuotaExceededException;
import esac.archive.absi.interfaces.common.transferobjects.controls.UserTO;
import esac.archive.absi.interfaces.ifsd.model.IDataDistributionIfsd;
import esac.archive.absi.modules.common.retrievalbean.RetrievalBean;

import java.rmi.RemoteException;

/**
 * The archive's data distribution, with the calls the service layer adds to the framework's.
 */
public interface IDataDistributionPla extends IDataDistributionIfsd {

	/** @return the size in bytes of the products the retrieval names */
	Float getDataSize(RetrievalBean retrievalBean, UserTO user) throws RemoteException, QuotaExceededException, AuthorizationException;
}
