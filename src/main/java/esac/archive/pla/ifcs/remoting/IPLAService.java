package esac.archive.pla.ifcs.remoting;

import esac.archive.absi.interfaces.common.entitymodel.Attribute;
import esac.archive.absi.interfaces.common.model.exceptions.AuthorizationException;
import esac.archive.absi.interfaces.common.model.exceptions.QuotaExceededException;
import esac.archive.absi.interfaces.common.model.exceptions.RemoteServiceException;
import esac.archive.absi.interfaces.common.resultbean.IResultBean;
import esac.archive.absi.interfaces.common.transferobjects.controls.UserTO;
import esac.archive.absi.interfaces.ifcs.remoting.IArchiveService;
import esac.archive.absi.modules.common.querybean.QueryBean;
import esac.archive.absi.modules.common.querybean.geometry.IShape;
import esac.archive.absi.modules.common.querybean.geometry.coordinatesystems.EquatorialCoordinates;
import esac.archive.absi.modules.common.retrievalbean.RetrievalBean;
import esac.archive.pla.common.model.utils.ExtendedQueryBean;
import esac.archive.pla.common.model.utils.LongRangeList;
import esac.archive.pla.ifsd.model.actions.IDataDistributionPla;
import esac.archive.pla.ifsd.model.actions.IQueryManagerPla;

import java.util.List;
import java.util.Map;

/**
 * The archive's service facade: the framework's calls plus the archive's own.
 */
public interface IPLAService extends IArchiveService {

	/** @return the rows of the query, which is not logged */
	IResultBean doExecuteQueryWithNoLog(QueryBean query, UserTO user) throws RemoteServiceException, AuthorizationException;

	/** @return the rows of the extended query */
	IResultBean doExecuteExtendedQuery(ExtendedQueryBean extendedQuery, UserTO user) throws RemoteServiceException, AuthorizationException;

	/** @return the rows of the extended query, per value of the grouping attribute */
	Map<Object, IResultBean> doExecuteGroupedExtendedQuery(ExtendedQueryBean extendedQuery, UserTO user, Attribute groupingAttr)
			throws RemoteServiceException, AuthorizationException;

	/** @return the position of the named target, by that resolver service */
	EquatorialCoordinates doResolveTarget(String targetName, String service) throws RemoteServiceException;

	/** @return per frequency, the ODs whose coverage meets the region */
	Map<Integer, LongRangeList> doGetIntersectingODs(IShape roi, List<Integer> frequencies, UserTO user)
			throws RemoteServiceException, AuthorizationException;

	/** @return the ODs that observed the pixel at that frequency */
	LongRangeList doGetOdsPerPixel(Integer pixel, Integer frequency, UserTO user) throws RemoteServiceException, AuthorizationException;

	/** @return the size in bytes of the products the retrieval names */
	Float doGetDataSizeRetrieval(RetrievalBean retrievalBean, UserTO user)
			throws RemoteServiceException, QuotaExceededException, AuthorizationException;

	/** @return the data distribution service */
	IDataDistributionPla getDataDistribution() throws RemoteServiceException;

	/** @return the query manager service */
	IQueryManagerPla getQueryManager() throws RemoteServiceException;
}
