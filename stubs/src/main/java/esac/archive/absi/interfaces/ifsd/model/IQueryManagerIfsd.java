/* Stand-in for the archive framework: a remote back-end interface. */
package esac.archive.absi.interfaces.ifsd.model;

import esac.archive.absi.interfaces.common.entitymodel.IEntity;
import esac.archive.absi.interfaces.common.model.exceptions.AuthorizationException;
import esac.archive.absi.interfaces.common.model.exceptions.InvalidPasswordException;
import esac.archive.absi.interfaces.common.model.exceptions.RemoteServiceException;
import esac.archive.absi.interfaces.common.model.exceptions.UnknownUserException;
import esac.archive.absi.interfaces.common.resultbean.IResultBean;
import esac.archive.absi.interfaces.common.transferobjects.controls.AccessLogTO;
import esac.archive.absi.interfaces.common.transferobjects.controls.QueryLogTO;
import esac.archive.absi.interfaces.common.transferobjects.controls.UserTO;
import esac.archive.absi.modules.common.querybean.QueryBean;

import java.rmi.RemoteException;

/**
 * The archive's query manager: queries, logins and logs.
 */
public interface IQueryManagerIfsd {

	/** @return the rows the query selects */
	IResultBean doExecuteQuery(QueryBean query, UserTO user) throws RemoteException, RemoteServiceException, AuthorizationException;

	/** @return the rows the query selects, once the user is authenticated */
	IResultBean doAuthenticatedExecuteQuery(QueryBean query, UserTO user) throws RemoteException, RemoteServiceException, AuthorizationException;

	/** @return the rows of the query, first selecting the core entity's rows and then their details */
	IResultBean doExecuteTwoStepsQuery(QueryBean query, IEntity coreEntity, UserTO user) throws RemoteException, RemoteServiceException, AuthorizationException;

	/** @return as doExecuteTwoStepsQuery, once the user is authenticated */
	IResultBean doAuthenticatedExecuteTwoStepsQuery(QueryBean query, IEntity coreEntity, UserTO user) throws RemoteException, RemoteServiceException, AuthorizationException;

	/** @return the user's details, once name and password are checked */
	UserTO doLogin(UserTO user) throws RemoteException, UnknownUserException, InvalidPasswordException;

	/** stores an access log entry */
	void insertAccessLog(AccessLogTO accessLog) throws RemoteException;

	/** stores a query log entry */
	void insertQueryLog(QueryLogTO queryLog) throws RemoteException;
}
