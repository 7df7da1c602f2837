/* Stand-in for the archive framework: the service facade the web layer calls. */
package esac.archive.absi.interfaces.ifcs.remoting;

import esac.archive.absi.interfaces.common.entitymodel.IEntity;
import esac.archive.absi.interfaces.common.model.exceptions.AuthorizationException;
import esac.archive.absi.interfaces.common.model.exceptions.InvalidPasswordException;
import esac.archive.absi.interfaces.common.model.exceptions.QuotaExceededException;
import esac.archive.absi.interfaces.common.model.exceptions.RemoteServiceException;
import esac.archive.absi.interfaces.common.model.exceptions.UnknownUserException;
import esac.archive.absi.interfaces.common.resultbean.IResultBean;
import esac.archive.absi.interfaces.common.transferobjects.controls.UserTO;
import esac.archive.absi.modules.common.querybean.QueryBean;
import esac.archive.absi.modules.common.retrievalbean.RetrievalBean;
import esac.archive.absi.modules.common.retrievalresultbean.RetrievalResultbean;

/**
 * Queries, data retrieval and login, as the web layer calls them.
 */
public interface IArchiveService {

	/** @return the rows the query selects */
	IResultBean doExecuteQuery(QueryBean query, UserTO user) throws RemoteServiceException, AuthorizationException;

	/** @return the rows of a two-step query on the core entity */
	IResultBean doExecuteTwoStepsQuery(QueryBean query, IEntity coreEntity, UserTO user) throws RemoteServiceException, AuthorizationException;

	/** @return where the products can be read */
	RetrievalResultbean doRetrieveData(RetrievalBean retrievalBean, UserTO user) throws RemoteServiceException, QuotaExceededException, AuthorizationException;

	/** @return where the postcards can be read */
	RetrievalResultbean doRetrievePostcards(RetrievalBean retrievalBean, UserTO user) throws RemoteServiceException, QuotaExceededException, AuthorizationException;

	/** @return the basket request id */
	String doShoppingBasketCheckOut(RetrievalBean retrievalBean, UserTO user) throws RemoteServiceException, QuotaExceededException, AuthorizationException;

	/** @return the logged-in user's details */
	UserTO doLogin(UserTO user) throws UnknownUserException, RemoteServiceException, InvalidPasswordException;
}
