/* Stand-in for the archive framework: a remote back-end interface. */
package esac.archive.absi.interfaces.ifsd.model;

import esac.archive.absi.interfaces.common.model.exceptions.AuthorizationException;
import esac.archive.absi.interfaces.common.model.exceptions.QuotaExceededException;
import esac.archive.absi.interfaces.common.transferobjects.controls.UserTO;
import esac.archive.absi.modules.common.retrievalbean.RetrievalBean;
import esac.archive.absi.modules.common.retrievalresultbean.RetrievalResultbean;

import java.rmi.RemoteException;

/**
 * The archive's data distribution: products, postcards and basket requests.
 */
public interface IDataDistributionIfsd {

	/** @return where the products can be read */
	RetrievalResultbean doRetrieveData(RetrievalBean retrievalBean, UserTO user) throws RemoteException, QuotaExceededException, AuthorizationException;

	/** @return where the postcards of the products can be read */
	RetrievalResultbean doRetrievePostcards(RetrievalBean retrievalBean, UserTO user) throws RemoteException, QuotaExceededException, AuthorizationException;

	/** @return the id of the basket request that will prepare the products */
	String doAsyncRetrieveData(RetrievalBean retrievalBean, UserTO user) throws RemoteException, QuotaExceededException, AuthorizationException;
}
