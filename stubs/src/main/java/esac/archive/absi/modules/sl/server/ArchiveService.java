/* Stand-in for the archive framework: the service facade over the query manager and data distribution. */
package esac.archive.absi.modules.sl.server;

import esac.archive.absi.interfaces.common.entitymodel.IEntity;
import esac.archive.absi.interfaces.common.model.exceptions.AuthorizationException;
import esac.archive.absi.interfaces.common.model.exceptions.InvalidPasswordException;
import esac.archive.absi.interfaces.common.model.exceptions.QuotaExceededException;
import esac.archive.absi.interfaces.common.model.exceptions.RemoteServiceException;
import esac.archive.absi.interfaces.common.model.exceptions.RuntimeArchiveNestedException;
import esac.archive.absi.interfaces.common.model.exceptions.UnknownUserException;
import esac.archive.absi.interfaces.common.resultbean.IResultBean;
import esac.archive.absi.interfaces.common.transferobjects.controls.UserTO;
import esac.archive.absi.interfaces.ifcs.remoting.IArchiveService;
import esac.archive.absi.interfaces.ifsd.model.IDataDistributionIfsd;
import esac.archive.absi.interfaces.ifsd.model.IQueryManagerIfsd;
import esac.archive.absi.interfaces.sl.requestmanager.cmd.IRequestManagerCommand;
import esac.archive.absi.modules.common.querybean.QueryBean;
import esac.archive.absi.modules.common.retrievalbean.RetrievalBean;
import esac.archive.absi.modules.common.retrievalresultbean.RetrievalResultbean;
import esac.archive.absi.modules.sl.requestmanager.RequestManager;
import esac.archive.absi.modules.sl.server.cmd.CommandFactory;
import esac.archive.absi.modules.sl.server.cmd.ICommandFactory;

import java.rmi.RemoteException;

/**
 * Runs each call as a command of the command factory through a RequestManager. Declared exceptions
 * pass, RemoteException becomes RemoteServiceException and anything else RuntimeArchiveNestedException.
 */
public abstract class ArchiveService implements IArchiveService {

	/**
	 * @return the query manager
	 * @throws RemoteServiceException when it cannot be reached
	 */
	public abstract IQueryManagerIfsd getQueryManager() throws RemoteServiceException;

	/**
	 * @return the data distribution
	 * @throws RemoteServiceException when it cannot be reached
	 */
	public abstract IDataDistributionIfsd getDataDistribution() throws RemoteServiceException;

	/** @return the factory of the commands the service runs */
	protected ICommandFactory getCmdFactory() {
		return new CommandFactory();
	}

	@Override
	public IResultBean doExecuteQuery(final QueryBean query, final UserTO user) throws RemoteServiceException, AuthorizationException {
		return (IResultBean) runQuery(getCmdFactory().getExecuteQueryCmd(getQueryManager(), query, user));
	}

	@Override
	public IResultBean doExecuteTwoStepsQuery(final QueryBean query, final IEntity coreEntity, final UserTO user)
			throws RemoteServiceException, AuthorizationException {
		return (IResultBean) runQuery(getCmdFactory().getExecuteTwoStepsQueryCommand(getQueryManager(), query, coreEntity, user));
	}

	@Override
	public RetrievalResultbean doRetrieveData(final RetrievalBean retrievalBean, final UserTO user)
			throws RemoteServiceException, QuotaExceededException, AuthorizationException {
		return (RetrievalResultbean) run(getCmdFactory().getRetrieveDataCmd(getDataDistribution(), retrievalBean, user));
	}

	@Override
	public RetrievalResultbean doRetrievePostcards(final RetrievalBean retrievalBean, final UserTO user)
			throws RemoteServiceException, QuotaExceededException, AuthorizationException {
		return (RetrievalResultbean) run(getCmdFactory().getRetrievePostcardsCmd(getDataDistribution(), retrievalBean, user));
	}

	@Override
	public String doShoppingBasketCheckOut(final RetrievalBean retrievalBean, final UserTO user)
			throws RemoteServiceException, QuotaExceededException, AuthorizationException {
		return (String) run(getCmdFactory().getAsyncRetrieveDataCmd(getDataDistribution(), retrievalBean, user));
	}

	@Override
	public UserTO doLogin(final UserTO user) throws UnknownUserException, RemoteServiceException, InvalidPasswordException {
		try {
			return getQueryManager().doLogin(user);
		} catch (RemoteException e) {
			throw new RemoteServiceException(e);
		}
	}

	private Object runQuery(final IRequestManagerCommand command) throws RemoteServiceException, AuthorizationException {
		try {
			return run(command);
		} catch (QuotaExceededException e) {
			throw new RuntimeArchiveNestedException(e);
		}
	}

	private Object run(final IRequestManagerCommand command) throws RemoteServiceException, QuotaExceededException, AuthorizationException {
		try {
			return new RequestManager(command).process();
		} catch (RemoteServiceException | QuotaExceededException | AuthorizationException e) {
			throw e;
		} catch (RemoteException e) {
			throw new RemoteServiceException(e);
		} catch (Exception e) {
			throw new RuntimeArchiveNestedException(e);
		}
	}
}
