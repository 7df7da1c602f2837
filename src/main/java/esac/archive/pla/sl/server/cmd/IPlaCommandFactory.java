package esac.archive.pla.sl.server.cmd;

import esac.archive.absi.interfaces.common.entitymodel.Attribute;
import esac.archive.absi.interfaces.common.entitymodel.IEntity;
import esac.archive.absi.interfaces.common.transferobjects.controls.UserTO;
import esac.archive.absi.interfaces.ifsd.model.IDataDistributionIfsd;
import esac.archive.absi.interfaces.sl.requestmanager.cmd.IRequestManagerCommand;
import esac.archive.absi.modules.common.querybean.QueryBean;
import esac.archive.absi.modules.common.querybean.geometry.IShape;
import esac.archive.absi.modules.common.retrievalbean.RetrievalBean;
import esac.archive.absi.modules.sl.server.cmd.ICommandFactory;
import esac.archive.pla.common.model.utils.ExtendedQueryBean;
import esac.archive.pla.ifsd.model.actions.IQueryManagerPla;

import java.util.List;

/**
 * The commands the archive's service facade adds to the framework's command factory.
 */
public interface IPlaCommandFactory extends ICommandFactory {

	/** @return a command running the query once the user is authenticated */
	IRequestManagerCommand getAuthenticatedExecuteQueryCmd(IQueryManagerPla queryManager, QueryBean queryBean, UserTO user);

	/** @return a command running the two-step query once the user is authenticated */
	IRequestManagerCommand getAuthenticatedExecuteTwoStepsQueryCmd(IQueryManagerPla queryManager, QueryBean queryBean, IEntity coreEntity, UserTO user);

	/** @return a command answering the size of the products a retrieval names */
	IRequestManagerCommand getDataSizeRetrievalCommand(IDataDistributionIfsd dataDistribution, RetrievalBean retrievalBean, UserTO user);

	/** @return a command recording a user action */
	IRequestManagerCommand getLogUserActionCmd(IQueryManagerPla queryManager, UserTO user, String userAction);

	/** @return a command logging the user in */
	IRequestManagerCommand getLoginCmd(IQueryManagerPla queryManager, UserTO user);

	/** @return a command resolving a target name */
	IRequestManagerCommand getResolveTargetCmd(String targetName, String service);

	/** @return a command answering, per frequency, the ODs whose coverage meets the region */
	IRequestManagerCommand getIntersectingODsCommand(IQueryManagerPla queryManager, IShape roi, List<Integer> frequencies);

	/** @return a command answering the ODs that observed a pixel */
	IRequestManagerCommand getOdsPerPixelCommand(IQueryManagerPla queryManager, Integer pixel, Integer frequency);

	/** @return a command running an extended query, grouped when a grouping attribute is given */
	IRequestManagerCommand getExecuteExtendedQueryCommand(IQueryManagerPla queryManager, ExtendedQueryBean extendedQuery,
			UserTO user, Attribute groupingAttr, Boolean authenticatedQuery);
}
