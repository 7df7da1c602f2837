/*
 * Builds the request-manager commands that the PLA service layer returns to its callers. Each
 * factory method creates a new command object from its arguments and returns it without running
 * it, so execution is left to whoever receives the IRequestManagerCommand. Methods that take a
 * UserTO mostly pass it through PlaSlUtils.updateUserIpToExternalIp first, so the command gets
 * that call's result rather than the caller's object. Generic query and retrieval commands come
 * from the base module, while the authenticated, extended-query, login, logging, target-resolution
 * and OD lookups use classes from this package. The factory keeps no state between calls.
 */
package esac.archive.pla.sl.server.cmd;

import esac.archive.absi.interfaces.common.entitymodel.Attribute;
import esac.archive.absi.interfaces.common.entitymodel.IEntity;
import esac.archive.absi.interfaces.common.transferobjects.controls.UserTO;
import esac.archive.absi.interfaces.ifsd.model.IDataDistributionIfsd;
import esac.archive.absi.interfaces.ifsd.model.IQueryManagerIfsd;
import esac.archive.absi.interfaces.sl.requestmanager.cmd.IRequestManagerCommand;
import esac.archive.absi.modules.common.querybean.QueryBean;
import esac.archive.absi.modules.common.querybean.geometry.IShape;
import esac.archive.absi.modules.common.retrievalbean.RetrievalBean;
import esac.archive.absi.modules.sl.server.cmd.AsyncRetrieveDataCommand;
import esac.archive.absi.modules.sl.server.cmd.CommandFactory;
import esac.archive.absi.modules.sl.server.cmd.ExecuteQueryCommand;
import esac.archive.absi.modules.sl.server.cmd.ExecuteTwoStepsQueryCommand;
import esac.archive.absi.modules.sl.server.cmd.RetrieveDataCommand;
import esac.archive.absi.modules.sl.server.cmd.RetrievePostcardsCommand;
import esac.archive.pla.common.model.utils.ExtendedQueryBean;
import esac.archive.pla.ifsd.model.actions.IQueryManagerPla;
import esac.archive.pla.sl.server.util.PlaSlUtils;

import java.util.List;

public class PlaCommandFactory extends CommandFactory implements IPlaCommandFactory{
	
	/**
	 * Adds nothing to the CommandFactory constructor; the factory holds no fields of its own.
	 */
	public PlaCommandFactory(){
		super();
	}

	/**
	 * Accepts any IQueryManagerIfsd, unlike the authenticated variants below, which need the
	 * narrower IQueryManagerPla.
	 */
	public IRequestManagerCommand getExecuteQueryCmd(IQueryManagerIfsd queryManager, QueryBean queryBean, UserTO user) {
		return new ExecuteQueryCommand(queryManager, queryBean, PlaSlUtils.updateUserIpToExternalIp(user));
	}

	@Override
	public IRequestManagerCommand getAuthenticatedExecuteQueryCmd(IQueryManagerPla queryManager, QueryBean queryBean, UserTO user) {
		// Takes the same inputs as the plain query command, but the manager is typed to
		// IQueryManagerPla, which the authenticated command requires; the user is rewritten before
		// construction.
		return new AuthenticatedExecuteQueryCommand(queryManager, queryBean, PlaSlUtils.updateUserIpToExternalIp(user));
	}
	
	@Override
	public IRequestManagerCommand getAuthenticatedExecuteTwoStepsQueryCmd(IQueryManagerPla queryManager, QueryBean queryBean, IEntity coreEntity, UserTO user) {
		return new AuthenticatedExecuteTwoStepsQueryCommand(queryManager, queryBean, coreEntity, PlaSlUtils.updateUserIpToExternalIp(user));
	}

	public IRequestManagerCommand getExecuteTwoStepsQueryCommand(IQueryManagerIfsd queryManager, QueryBean queryBean, IEntity coreEntity, UserTO user) {
		// For the two-step query, coreEntity is passed to the command alongside the query bean,
		// and the manager may be any IQueryManagerIfsd.
		return new ExecuteTwoStepsQueryCommand(queryManager, queryBean, coreEntity, PlaSlUtils.updateUserIpToExternalIp(user));
	}

	public IRequestManagerCommand getRetrieveDataCmd(IDataDistributionIfsd dataDistribution, RetrievalBean retrievalBean, UserTO user) {
		return new RetrieveDataCommand(dataDistribution, retrievalBean, PlaSlUtils.updateUserIpToExternalIp(user));
	}
    
    public IRequestManagerCommand getRetrievePostcardsCmd(IDataDistributionIfsd dataDistribution, RetrievalBean retrievalBean, UserTO user) {
    	return new RetrievePostcardsCommand(dataDistribution, retrievalBean, PlaSlUtils.updateUserIpToExternalIp(user));
    }
    
    /**
     * An asynchronous request is sent to the archive.
	 * */
	public IRequestManagerCommand getAsyncRetrieveDataCmd(IDataDistributionIfsd dataDistribution, RetrievalBean retrievalBean, UserTO user) {
		// Only builds the asynchronous command; nothing is sent until the caller executes it.
		return new AsyncRetrieveDataCommand(dataDistribution, retrievalBean, PlaSlUtils.updateUserIpToExternalIp(user));
	}
    
	@Override
	public IRequestManagerCommand getDataSizeRetrievalCommand(IDataDistributionIfsd inputDataDistribution, RetrievalBean inputRetrievalBean, UserTO inputUser) {
		// Unlike the neighbouring retrieval methods, this one hands the user to the command as
		// given, without passing it through updateUserIpToExternalIp.
		return new DataSizeRetrievalCommand(inputDataDistribution, inputRetrievalBean, inputUser);
	}

	@Override
	public IRequestManagerCommand getLogUserActionCmd(IQueryManagerPla queryManager, UserTO user, String userAction) {
		return new LogUserActionCommand(queryManager, PlaSlUtils.updateUserIpToExternalIp(user), userAction);
	}
	
	@Override
	public IRequestManagerCommand getLoginCmd(IQueryManagerPla queryManager, UserTO user) {
		return new LoginCommand(queryManager, PlaSlUtils.updateUserIpToExternalIp(user));
	}

	@Override
	public IRequestManagerCommand getResolveTargetCmd(String targetName, String service) {
		// Takes no user or manager. targetName and service go straight to ResolveTargetCommand,
		// where service must name a TargetResolver.ResolverType constant.
		return new ResolveTargetCommand(targetName, service);
	}
	
	@Override
	public IRequestManagerCommand getIntersectingODsCommand(IQueryManagerPla queryManager, IShape roi, List<Integer> frequencies) {
		// The region and frequency list are passed on unchanged; no user is involved, so no IP
		// rewriting takes place.
		return new GetIntersectingODsCommand(queryManager, roi, frequencies);
	}
	
	@Override
	public IRequestManagerCommand getOdsPerPixelCommand(IQueryManagerPla queryManager, Integer pixel, Integer frequency) {
		return new GetOdsPerPixelCommand(queryManager, pixel, frequency);
	}

	@Override
	public IRequestManagerCommand getExecuteExtendedQueryCommand(IQueryManagerPla queryManager, ExtendedQueryBean extendedQuery, 
																 UserTO user, Attribute groupingAttr, Boolean authenticatedQuery) {
		// groupingAttr and the authenticatedQuery flag are forwarded unchanged to the command;
		// only the user is rewritten before construction.
		return new ExecuteExtendedQueryCommand(queryManager, extendedQuery, PlaSlUtils.updateUserIpToExternalIp(user), groupingAttr, authenticatedQuery);
	}

}
