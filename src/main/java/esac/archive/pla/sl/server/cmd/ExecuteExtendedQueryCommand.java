package esac.archive.pla.sl.server.cmd;

import esac.archive.absi.interfaces.common.entitymodel.Attribute;
import esac.archive.absi.interfaces.common.resultbean.IResultBean;
import esac.archive.absi.interfaces.common.transferobjects.controls.UserTO;
import esac.archive.absi.interfaces.sl.requestmanager.cmd.IRequestManagerCommand;
import esac.archive.pla.common.model.utils.ExtendedQueryBean;
import esac.archive.pla.ifsd.model.actions.IQueryManagerPla;
import esac.archive.pla.sl.server.util.PlaSlUtils;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Runs an extended query: once, or once per grouping value when a grouping attribute is given
 * (then the answer maps each grouping value to its result).
 */
public class ExecuteExtendedQueryCommand implements IRequestManagerCommand {

	private final IQueryManagerPla queryManager;
	private final ExtendedQueryBean query;
	private final UserTO user;
	private final Attribute groupingAttr;
	private final Boolean authenticated;

	/**
	 * @param queryManager back end
	 * @param query query
	 * @param user user
	 * @param groupingAttr attribute to group on, or null
	 * @param authenticated whether the query is authenticated
	 */
	public ExecuteExtendedQueryCommand(final IQueryManagerPla queryManager, final ExtendedQueryBean query, final UserTO user,
			final Attribute groupingAttr, final Boolean authenticated) {
		this.queryManager = queryManager;
		this.query = query;
		this.user = user;
		this.groupingAttr = groupingAttr;
		this.authenticated = authenticated;
	}

	@Override
	public Object execute() throws Exception {
		if (groupingAttr == null) {
			return PlaSlUtils.doPerformExecuteQuery(queryManager, query, user, authenticated);
		}
		Map<Object, IResultBean> results = new LinkedHashMap<Object, IResultBean>();
		for (Object value : query.getGroupingValues()) {
			results.put(value, PlaSlUtils.doPerformExecuteQuery(queryManager,
					PlaSlUtils.getGroupBySubQuery(value, query, groupingAttr), user, authenticated));
		}
		return results;
	}
}
