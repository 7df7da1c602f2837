/*
 * Static gateway from the web layer to the archive back end. Every call reaches the server object
 * through the project classes factory. Queries select a whole entity, filter it by a condition,
 * order it by the entity's order attribute and run for a given user. Timeline lookups batch many
 * OIDs into one OR query and match the rows back by OID. Map-extension lookups run as the default
 * user. Action logging goes through a request-manager command and never throws.
 */
package esac.archive.pla.sl.web.util;

import esac.archive.absi.interfaces.common.entitymodel.Attribute;
import esac.archive.absi.interfaces.common.entitymodel.IEntity;
import esac.archive.absi.interfaces.common.model.exceptions.RemoteServiceException;
import esac.archive.absi.interfaces.common.resultbean.IResultBean;
import esac.archive.absi.interfaces.common.resultbean.IResultBeanItem;
import esac.archive.absi.interfaces.common.transferobjects.controls.UserTO;
import esac.archive.absi.interfaces.ifcs.remoting.IArchiveService;
import esac.archive.absi.modules.cl.aio.util.EnvironmentDefs;
import esac.archive.absi.modules.common.querybean.AttributeItem;
import esac.archive.absi.modules.common.querybean.Comparison;
import esac.archive.absi.modules.common.querybean.Condition;
import esac.archive.absi.modules.common.querybean.Disjunction;
import esac.archive.absi.modules.common.querybean.EntityItem;
import esac.archive.absi.modules.common.querybean.LiteralItem;
import esac.archive.absi.modules.common.querybean.OrderBy;
import esac.archive.absi.modules.common.querybean.QueryBean;
import esac.archive.absi.modules.common.querybean.SelectionItem;
import esac.archive.absi.modules.common.retrievalbean.RetrievalBean;
import esac.archive.absi.modules.common.retrievalresultbean.RetrievalResultbean;
import esac.archive.absi.modules.sl.requestmanager.RequestManager;
import esac.archive.pla.common.entitymodel.PLAModel;
import esac.archive.pla.common.model.transferobjects.MapExtensionTO;
import esac.archive.pla.common.model.transferobjects.SciTimelineTO;
import esac.archive.pla.ifsd.model.actions.IQueryManagerPla;
import esac.archive.pla.sl.server.PLAService;
import esac.archive.pla.sl.server.cmd.PlaCommandFactory;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.apache.log4j.Logger;

/**
 * Calls from the web layer to the back end, through the service facade.
 */
public final class PlaBackEndUtils {

	private static final Logger LOG = Logger.getLogger(PlaBackEndUtils.class);

	private PlaBackEndUtils() {
	}

	private static IArchiveService getServer() {
		return EnvironmentDefs.getProjectClassesFactory().getServer();
	}

	/** @return the back end's query manager */
	public static IQueryManagerPla getQueryManager() throws RemoteServiceException {
		// The cast expects the factory's server to be a PLAService; otherwise ClassCastException
		// is thrown.
		return ((PLAService) getServer()).getQueryManager();
	}

	/** Records that the user (the request's user when null) did the action; a failure is only logged. */
	public static void logUserAction(final UserTO user, final String userAction, final HttpServletRequest request) {
		try {
			// With a null user, the user is resolved from the request's login cookie, falling back
			// to the guest. The command is then run by RequestManager.process.
			new RequestManager(new PlaCommandFactory().getLogUserActionCmd(getQueryManager(),
					user == null ? PlaUtils.getPlaUserDetails(request) : user, userAction)).process();
		} catch (Exception e) {
			// Failures are only logged, so a failed action log never breaks the caller's request.
			LOG.error("[logUserAction] cannot log " + userAction, e);
		}
	}

	/** @return where the products of the retrieval can be read */
	public static RetrievalResultbean doRetrieveData(final UserTO user, final RetrievalBean retrievalBean) throws Exception {
		return getServer().doRetrieveData(retrievalBean, user);
	}

	/** @return the id of the asynchronous (basket) request preparing the products */
	public static String doAsyncDataRetrieval(final UserTO user, final RetrievalBean retrievalBean) throws Exception {
		// The retrieval is checked out as a shopping basket, and the returned string is passed
		// back unchanged.
		return getServer().doShoppingBasketCheckOut(retrievalBean, user);
	}

	/** @return the science timelines of the OIDs, in the order asked */
	public static List<SciTimelineTO> getSciTimelineObjects(final UserTO user, final List<String> oids) throws Exception {
		final Attribute oidAttribute = PLAModel.getInstance().TIMELINE.TIMELINE_OID;
		final List<Condition> conditions = new ArrayList<Condition>();
		for (String oid : oids) {
			// Builds one equality condition per OID; the Disjunction below ORs them so all
			// timelines come back in a single query.
			conditions.add(new Comparison(Comparison.Type.EQ, new AttributeItem(oidAttribute), new LiteralItem(oid, oidAttribute.getLiteralType())));
		}
		final Map<String, SciTimelineTO> byOid = new HashMap<String, SciTimelineTO>();
		for (IResultBeanItem item : query(PLAModel.getInstance().TIMELINE, new Disjunction(conditions), user).getResultBeanItems()) {
			// Rows are keyed by the OID text so they can be matched to the requested strings.
			byOid.put(((SciTimelineTO) item).getTimelineOid().toString(), (SciTimelineTO) item);
		}
		final List<SciTimelineTO> timelines = new ArrayList<SciTimelineTO>();
		for (String oid : oids) {
			// Output follows the input order and length. For example, oids [b, a, x] with only a
			// and b found gives [Tb, Ta, null], and a repeated OID yields the same object twice.
			timelines.add(byOid.get(oid));
		}
		return timelines;
	}

	/** @return the first extension (in the entity's order) of the map, or null */
	public static MapExtensionTO getFirstMapExtensionByMapOid(final String mapOid) throws Exception {
		final IEntity entity = PLAModel.getInstance().MAP_EXTENSION;
		final Attribute mapOidAttribute = entity.getAttribute("MAP_OID");
		final IResultBean result = query(entity, new Comparison(Comparison.Type.EQ, new AttributeItem(mapOidAttribute),
				new LiteralItem(mapOid, mapOidAttribute.getLiteralType())),
				new UserTO(EnvironmentDefs.getDEFAULT_USERNAME(), EnvironmentDefs.getDEFAULT_AIOPASSWORD()));
		// Only the first row is returned; the ordering applied in query decides which row that is.
		return result.size() == 0 ? null : (MapExtensionTO) result.getResultBeanItems().get(0);
	}

	private static IResultBean query(final IEntity entity, final Condition filter, final UserTO user) throws Exception {
		final QueryBean query = new QueryBean();
		// Selects the entity itself rather than single attributes; callers cast each result item
		// to that entity's transfer object.
		query.setSelectionItems(Arrays.asList((SelectionItem) new EntityItem(entity)));
		query.setSearchFilter(filter);
		// Results are always ordered by the entity's own order-by attribute, which
		// getFirstMapExtensionByMapOid relies on to pick its row.
		query.setOrderByList(Arrays.asList(new OrderBy(new AttributeItem(entity.getOrderByAttribute()))));
		return getServer().doExecuteQuery(query, user);
	}
}
