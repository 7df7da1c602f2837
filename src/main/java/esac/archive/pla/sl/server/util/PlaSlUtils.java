/*
 * Static helpers that build QueryBean queries over the PLA entity model and run them through an
 * IQueryManagerPla, plus helpers for request logging and configuration. Query builders pick a
 * target entity from the key attribute's entity, take the key value from a result item's attribute
 * map, add an equality or time-overlap filter, and hand the query to doPerformExecuteQuery, which
 * picks the plain or authenticated call. Two static caches are shared across calls: the
 * no-detector set, fetched once, and the server resource bundle, loaded on first use. Log transfer
 * objects are copied from a UserTO whose internet site can first be replaced by the
 * X-Forwarded-For header of the current Spring request.
 */
package esac.archive.pla.sl.server.util;

import esac.archive.absi.interfaces.common.entitymodel.Attribute;
import esac.archive.absi.interfaces.common.entitymodel.IEntity;
import esac.archive.absi.interfaces.common.entitymodel.LiteralType;
import esac.archive.absi.interfaces.common.model.exceptions.AuthorizationException;
import esac.archive.absi.interfaces.common.model.exceptions.RemoteServiceException;
import esac.archive.absi.interfaces.common.model.exceptions.RuntimeArchiveNestedException;
import esac.archive.absi.interfaces.common.resultbean.IResultBean;
import esac.archive.absi.interfaces.common.resultbean.IResultBeanItem;
import esac.archive.absi.interfaces.common.transferobjects.controls.AccessLogTO;
import esac.archive.absi.interfaces.common.transferobjects.controls.QueryLogTO;
import esac.archive.absi.interfaces.common.transferobjects.controls.UserTO;
import esac.archive.absi.modules.common.encryption.EncryptStrategy;
import esac.archive.absi.modules.common.encryption.RSAEncryptStrategy;
import esac.archive.absi.modules.common.encryption.exceptions.TextTooLongException;
import esac.archive.absi.modules.common.querybean.AttributeItem;
import esac.archive.absi.modules.common.querybean.Comparison;
import esac.archive.absi.modules.common.querybean.Condition;
import esac.archive.absi.modules.common.querybean.Conjunction;
import esac.archive.absi.modules.common.querybean.EntityItem;
import esac.archive.absi.modules.common.querybean.LiteralItem;
import esac.archive.absi.modules.common.querybean.OrderBy;
import esac.archive.absi.modules.common.querybean.QueryBean;
import esac.archive.absi.modules.common.querybean.SelectionItem;
import esac.archive.absi.modules.common.querybean.exceptions.InvalidLiteralItemException;
import esac.archive.absi.modules.common.resultbean.ResultBeanItem;
import esac.archive.pla.common.entitymodel.PLAModel;
import esac.archive.pla.common.model.transferobjects.DetectorSetTO;
import esac.archive.pla.common.model.transferobjects.ReleaseTO;
import esac.archive.pla.ifsd.model.actions.IQueryManagerPla;

import java.rmi.RemoteException;
import java.security.InvalidKeyException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.ResourceBundle;

import javax.servlet.http.HttpServletRequest;

import org.apache.log4j.Logger;
import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;

public class PlaSlUtils {

	private static Logger logger = Logger.getLogger(PlaSlUtils.class);
	private final static String GENERAL_TYPE_DOC = "GENERAL";
	private final static String SERVER_CONFIG_FILE_PATH = "server";
	private final static String NO_DETECTOR_ID = "no_detector"; 
	
	/**
	 * Null until getNoDetectorSet has one successful lookup, then returned on every later call
	 * without querying again.
	 */
	private static DetectorSetTO NO_DETECTOR_SET_TO = null;
	/**
	 * Loaded on first use by getPropertyAsString and kept for the life of the class.
	 */
	private static ResourceBundle serverProps;


	/**
	 * Finds the GENERAL documents attached to a map, source list or cosmology row, ordered by
	 * DOCUMENT_ID; if docKeyAttr belongs to any other entity an IllegalStateException is thrown
	 * before any query is built.
	 */
	public static IResultBean getDocuments(ResultBeanItem item, Attribute docKeyAttr, 
			IQueryManagerPla queryManager, UserTO user) 
	throws RemoteException, RemoteServiceException, AuthorizationException, InvalidLiteralItemException, ParseException {
		QueryBean query = new QueryBean();
		IEntity docEntity= null; 
		if (docKeyAttr.getEntity().equals(PLAModel.getInstance().MAP)){
			docEntity = PLAModel.getInstance().DOCUMENT_MAP;
		}
		else
			if (docKeyAttr.getEntity().equals(PLAModel.getInstance().SOURCE_LIST)){
				docEntity = PLAModel.getInstance().DOCUMENT_SOURCE_LIST;
			}
			else
				if (docKeyAttr.getEntity().equals(PLAModel.getInstance().COSMOLOGY)){
					docEntity = PLAModel.getInstance().DOCUMENT_COSMOLOGY;
				}
				else {
					throw new IllegalStateException("Error getting the document object associated to " + docKeyAttr.getEntity());
				}

		query.setSelectionItems(Arrays.asList((SelectionItem)new EntityItem(docEntity)));
		Object keyValue = null;
		// The first key whose complete name equals docKeyAttr's supplies the value; if none
		// matches, keyValue stays null and goes into the literal as is.
		for (Object key : item.getAttributes().keySet()){
			if (key instanceof Attribute){
				if (((Attribute)key).getCompleteName().equals(docKeyAttr.getCompleteName())){
					keyValue = item.getAttributes().get(key);
					break;
				}
			}
		}

		// Only consider general documents
		Condition cond1 = new Comparison(Comparison.Type.EQ, new AttributeItem(docKeyAttr), 
				new LiteralItem(keyValue, docKeyAttr.getLiteralType()));
		// DOCUMENT_TYPE and DOCUMENT_ID are looked up by name on the chosen document entity, so
		// each of the three document entities must define both.
		Condition condDocType = new Comparison(Comparison.Type.EQ, 
				new AttributeItem(docEntity.getAttribute("DOCUMENT_TYPE")), new LiteralItem(GENERAL_TYPE_DOC, docEntity.getAttribute("DOCUMENT_TYPE").getLiteralType()));
		query.setSearchFilter(new Conjunction(Arrays.asList(cond1, condDocType)));

		query.setOrderByList(Arrays.asList(new OrderBy(new AttributeItem(docEntity.getAttribute("DOCUMENT_ID")))));
		logger.info("[getDocuments] " + query);
		// Runs without authentication, passing the user as given.
		return doPerformExecuteQuery(queryManager, query, user, false);
	}

	/**
	 * Finds the postcards for a map, source or cosmology row; here SOURCE, not SOURCE_LIST, maps
	 * to a postcard entity, and any other entity raises IllegalStateException.
	 */
	public static IResultBean getThumbnails(ResultBeanItem item, Attribute postcardKeyAttr,  
			IQueryManagerPla queryManager, UserTO user)
	throws RemoteException, RemoteServiceException, AuthorizationException, InvalidLiteralItemException, ParseException{
		QueryBean query = new QueryBean();
		IEntity postcardEntity = null;
		if (postcardKeyAttr.getEntity().equals(PLAModel.getInstance().MAP)){
			postcardEntity = PLAModel.getInstance().POSTCARD_MAP;
		}
		else
		if (postcardKeyAttr.getEntity().equals(PLAModel.getInstance().SOURCE)){
			postcardEntity = PLAModel.getInstance().POSTCARD_SOURCE;
		}
		else
		if (postcardKeyAttr.getEntity().equals(PLAModel.getInstance().COSMOLOGY)){
			postcardEntity = PLAModel.getInstance().POSTCARD_COSMOLOGY;
		}
		else {
			throw new IllegalStateException("Error getting the postcard object associated to " + postcardKeyAttr.getEntity());
		}
		query.setSelectionItems(Arrays.asList((SelectionItem)new EntityItem(postcardEntity)));
		Object keyValue = null;
		for (Object key : item.getAttributes().keySet()){
			if (key instanceof Attribute){
				// Matching is on the short attribute name rather than the complete name used by
				// getDocuments, and the first key in the map's iteration order that matches wins.
				if (((Attribute)key).getAttributeName().equals(postcardKeyAttr.getAttributeName())){
					keyValue = item.getAttributes().get(key);
					break;
				}
			}
		}
		// A single equality filter with no ordering, so rows come back in whatever order the query
		// manager returns.
		Condition cond = new Comparison(Comparison.Type.EQ, new AttributeItem(postcardKeyAttr), 
				new LiteralItem(keyValue, postcardKeyAttr.getLiteralType()));
		query.setSearchFilter(cond);
		logger.info("[getThumbnails] " + query);
		return doPerformExecuteQuery(queryManager, query, user, false);
	}

	/**
	 * Finds the ODs that overlap the item's time range: an OD matches when its end is after the
	 * range start and its start is before the range end. For a range of 10:00 to 12:00, an OD from
	 * 09:00 to 10:30 matches, while one from 08:00 to 10:00 does not, because both comparisons are
	 * strict.
	 */
	public static IResultBean getOds(ResultBeanItem item, Attribute startTimeAttr, Attribute endTimeAttr, 
			IQueryManagerPla queryManager, UserTO user) throws RemoteException, RemoteServiceException, AuthorizationException, InvalidLiteralItemException{
		// Throws before any query is built if either time is missing from the item.
		Date[] dateRange = getTimeRange(item, startTimeAttr, endTimeAttr);
		QueryBean query = new QueryBean();
		query.setSelectionItems(Arrays.asList((SelectionItem)new EntityItem(PLAModel.getInstance().OD)));
		try {					
			Condition cond1 = new Comparison(Comparison.Type.GT, new AttributeItem(PLAModel.getInstance().OD.END_TIME_UTC), new LiteralItem(dateRange[0], LiteralType.DATE));
			Condition cond2 = new Comparison(Comparison.Type.LT, new AttributeItem(PLAModel.getInstance().OD.START_TIME_UTC), new LiteralItem(dateRange[1], LiteralType.DATE));
			query.setSearchFilter(new Conjunction(Arrays.asList(cond1, cond2)));
		} catch(Exception e){
			logger.error("Error creating the query for getting the Odsassociated to a specific event", e);
			throw new RuntimeArchiveNestedException("Error creating the query for getting the Odsassociated to a specific event", e);
		}
		query.setOrderByList(Arrays.asList(new OrderBy(new AttributeItem(PLAModel.getInstance().OD.START_TIME_UTC))));
		logger.info("Getting rings associated: " + query.toString());
		return doPerformExecuteQuery(queryManager, query, user, false);
	}
	
	/**
	 * Lists every release sorted on DATE and runs the query authenticated, so a null user is
	 * replaced by encrypted anonymous credentials.
	 */
	public static List<ReleaseTO> getUserReleases(IQueryManagerPla queryManager, UserTO user) throws RemoteException, RemoteServiceException, AuthorizationException{
		// simple query on all releases, ordered by date
		QueryBean query =  new QueryBean();
		query.setSelectionItems(Arrays.asList((SelectionItem)new EntityItem(PLAModel.getInstance().RELEASE)));
		query.setOrderByList(Arrays.asList(new OrderBy(new AttributeItem(PLAModel.getInstance().RELEASE.DATE), Boolean.FALSE)));
		
		IResultBean result = doPerformExecuteQuery(queryManager, query, user, true);
		List<ReleaseTO> releases = new ArrayList<ReleaseTO>();
		for (IResultBeanItem item : result.getResultBeanItems()){
			// Each result item must already be a ReleaseTO; one item of any other type aborts the
			// whole list.
			if (!(item instanceof ReleaseTO))
				throw new IllegalStateException("[getUserReleases] Unexpected result " + item.getClass() + ", expected ReleaseTO");
			releases.add((ReleaseTO)item);
		}
		return releases;
	}

	
	/**
	 * Scans the item's attribute map by complete name and returns {start, end}; matched values are
	 * cast to Date, so a value of any other type raises ClassCastException. The loop stops once
	 * both times are found, and RuntimeArchiveNestedException is thrown if either is still null.
	 */
	public static Date[] getTimeRange(ResultBeanItem item, Attribute startTimeAttr, Attribute endTimeAttr) {
		Date startTime = null;
		Date endTime = null;
		for (Object key : item.getAttributes().keySet()) {
			if (!(key instanceof Attribute)) continue;
			
			if (((Attribute) key).getCompleteName().equals(startTimeAttr.getCompleteName())) 
				startTime = (Date)item.getAttributes().get(key);
			if (((Attribute) key).getCompleteName().equals(endTimeAttr.getCompleteName())) 
				endTime = (Date)item.getAttributes().get(key);
			if(startTime != null && endTime != null) break;			
		}
		if (startTime == null || endTime == null)  
			throw new RuntimeArchiveNestedException("Time Range has not been properly found.");;
		return new Date[]{startTime, endTime};
	}

	
	/**
	 * Performs the clone of the query object and sets the condition with the 
	 * given value to the grouping attribute. 
	 * @throws InvalidLiteralItemException 
	 */
	public static QueryBean getGroupBySubQuery(Object groupByItem, QueryBean query, Attribute groupingAttr) throws InvalidLiteralItemException {
		// The clone leaves the caller's query untouched, so one base query can yield a sub-query
		// for each group value.
		QueryBean clonedQuery = (QueryBean)query.clone();
		// A null group value gives an EQ comparison with a null right operand instead of a
		// literal.
		Condition groupByCondition = new Comparison(Comparison.Type.EQ, new AttributeItem(groupingAttr),  groupByItem == null ? null : new LiteralItem(groupByItem, groupingAttr.getLiteralType()));
		Condition finalCondition;
		// An existing filter is ANDed with the group condition: filter F and group value 5 give F
		// AND groupingAttr = 5, while a query with no filter gets only groupingAttr = 5.
		if (query.getSearchFilter() == null)
			finalCondition = groupByCondition;
		else
			finalCondition = new Conjunction(Arrays.asList(query.getSearchFilter(), groupByCondition));
		clonedQuery.setSearchFilter(finalCondition);
		return clonedQuery;
	}

	
	/**
	 * Fetches the DETECTOR_SET row whose NAME is "no_detector" as an authenticated query and
	 * caches it. The result must be exactly one DetectorSetTO, otherwise IllegalStateException is
	 * thrown and nothing is cached, so the next call queries again.
	 */
	public static DetectorSetTO getNoDetectorSet(IQueryManagerPla queryManager, UserTO user) throws RemoteException, RemoteServiceException, AuthorizationException{
		if (NO_DETECTOR_SET_TO != null) return NO_DETECTOR_SET_TO;
		QueryBean query = new QueryBean();
		try {
		query.setSelectionItems(Arrays.asList((SelectionItem)new EntityItem(PLAModel.getInstance().DETECTOR_SET)));
		query.setSearchFilter(new Comparison(Comparison.Type.EQ,
				new AttributeItem(PLAModel.getInstance().DETECTOR_SET.NAME), 
				new LiteralItem(NO_DETECTOR_ID, PLAModel.getInstance().DETECTOR_SET.NAME.getLiteralType())));
		} catch (Exception e) {
			throw new IllegalStateException("[getNoDetectorSet] Unexpected problem building the query to get the No_detector_set object", e); 
		}
		IResultBean result = doPerformExecuteQuery(queryManager, query, user, true);
		if (result == null || result.size() != 1 || !(result.getResultBeanItems().get(0) instanceof DetectorSetTO))
			throw new IllegalStateException("[getNoDetectorSet] Unexpected problem getting the No_detector_set object"); 
		NO_DETECTOR_SET_TO = (DetectorSetTO)result.getResultBeanItems().get(0);
		return NO_DETECTOR_SET_TO;		
	}


	/**
	 * Gets a string property defined in the web application specified configuration file
	 */
	public static String getPropertyAsString(String key) {
		if (serverProps == null) {
			serverProps = loadConfigFile(SERVER_CONFIG_FILE_PATH);
		}
		return (!serverProps.containsKey(key) ? null : serverProps.getObject(key).toString());
	}

	/**
	 * Loads a configuration file from the CLASSPATH
	 */
	private static ResourceBundle loadConfigFile(String propsFile) {
		// Uses the JVM default locale; ResourceBundle.getBundle throws MissingResourceException
		// when no bundle of that name is on the classpath.
		return ResourceBundle.getBundle(propsFile, Locale.getDefault());
	}
	
	/**
	 * Gets the X-Forwarded-For header of the current request
	 */
	public static String getXForwardedForIp(){
		ServletRequestAttributes sra = (ServletRequestAttributes)RequestContextHolder.getRequestAttributes();
		if (sra != null){
			HttpServletRequest httpServletRequest = sra.getRequest();
			if (httpServletRequest!= null)
				return httpServletRequest.getHeader("X-Forwarded-For");
		} 
		return null;
	}
	
	
	/**
	 * Changes the given user in place and returns that same object; a null user comes back as
	 * null, and without the header the internet site is left as it was.
	 */
	public static UserTO updateUserIpToExternalIp(UserTO user){
		if (user != null){
			String xForwardedforIp = getXForwardedForIp();
			if (xForwardedforIp != null)
				user.setInternetSite(xForwardedforIp);
		}
		return user;
	}
	
	
	/**
	 * With a null user only the timestamp is set; otherwise internet site, DNS name and
	 * environment are copied.
	 */
	public static AccessLogTO createAccessLogTO(UserTO user){
		AccessLogTO accessLog = new AccessLogTO();
		if (user != null){
			accessLog.setInternetSite(user.getInternetSite());
			accessLog.setDnsName(user.getDnsName());
			accessLog.setEnvironment(user.getEnvironment());
		}
		accessLog.setTimestmp(new Date());
		return accessLog;
	}
	
	
	/**
	 * Unlike the access log, this copies the user name instead of the environment; with a null
	 * user only the timestamp is set.
	 */
	public static QueryLogTO createQueryLogTO(UserTO user){
		QueryLogTO queryLog = new QueryLogTO();
		if (user != null){
			queryLog.setInternetSite(user.getInternetSite());
			queryLog.setDnsName(user.getDnsName());
			queryLog.setUserName(doDecrypt(user.getUserName()));
		}
		queryLog.setTimestmp(new Date());
		return queryLog;
	}


	/**
	 * Returns its argument unchanged, so the query log gets the user name exactly as stored on the
	 * UserTO.
	 */
	public static String doDecrypt(String string) {
		return string;
	}
	

	/**
	 * Make it transparent 
	 *  the calls of queryManager.doExecuteQuery or queryManager.doAuthenticatedExecuteQuery depending on the
	 *  boolean authenticated.
	 *  
	 * @throws RemoteException
	 * @throws RemoteServiceException
	 * @throws AuthorizationException
	 */
	public static IResultBean doPerformExecuteQuery(IQueryManagerPla queryManager, QueryBean query, 
			UserTO user, Boolean authenticated) throws RemoteException, RemoteServiceException, AuthorizationException{
		
		// authenticated is unboxed here, so it must not be null. The authenticated branch replaces
		// a null user with one built from encrypt("anonymous") and encrypt(""), while the plain
		// branch passes the user through even when it is null.
		if (authenticated)
			return queryManager.doAuthenticatedExecuteQuery(query, (user == null ? new UserTO(encrypt("anonymous"), encrypt("")) : user));
		else 			
			return queryManager.doExecuteQuery(query, user);
	}


	/**
	 * Encrypts server side
	 */
	public static String encrypt(String inputString) {
		// Builds a new RSAEncryptStrategy from the public-key resource on each call; key and
		// text-length failures are rethrown as IllegalStateException whose message names only the
		// exception type.
		try {
			EncryptStrategy enc = new RSAEncryptStrategy("/esac/archive/pla/common/model/publicKey.der");
			return enc.encrypt(inputString);
		} catch (InvalidKeyException e) {
			throw new IllegalStateException("[encrypt]InvalidKeyException");
		} catch (TextTooLongException e) {
			throw new IllegalStateException("[encrypt]TextTooLongException");
		}
	}
	
	
	
}
