/*
 * Wraps one query-log insert as a request-manager command: execute() turns the held user into a
 * QueryLogTO through PlaSlUtils, with the user name passed through doDecrypt, and passes it to
 * insertQueryLog.
 */
package esac.archive.pla.sl.server.cmd;

import esac.archive.absi.interfaces.common.transferobjects.controls.UserTO;
import esac.archive.absi.interfaces.sl.requestmanager.cmd.IRequestManagerCommand;
import esac.archive.pla.ifsd.model.actions.IQueryManagerPla;
import esac.archive.pla.sl.server.util.PlaSlUtils;

import java.rmi.RemoteException;

public class InsertQueryLogCommand implements IRequestManagerCommand {

	protected IQueryManagerPla queryManager;
	protected UserTO user;
	
	public InsertQueryLogCommand(IQueryManagerPla queryManager, UserTO user){
		this.queryManager = queryManager;
		this.user = user;
	}
	
	/**
	 * Always returns null, and a RemoteException from the insert reaches the caller unchanged.
	 */
	@Override
	public Object execute() throws RemoteException {
		this.queryManager.insertQueryLog(PlaSlUtils.createQueryLogTO(this.user));
		return null;
	}

}
