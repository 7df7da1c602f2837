/*
 * Exposes the archive's remote operations as one facade over ArchiveService: login, simple,
 * two-step and extended queries, target resolution, OD lookups per region or pixel, and retrieval
 * size estimates. Each public call builds a command from the lazily created PlaCommandFactory,
 * wraps it in a RequestManager and returns the cast result of process(). Query-side commands get
 * the query manager and size estimates get the data distribution service. Both are looked up once
 * from a Spring application context that is created on first need and kept in a static field
 * shared by all instances. Declared checked exceptions pass through, RemoteException becomes
 * RemoteServiceException, and anything else is wrapped in RuntimeArchiveNestedException.
 */
package esac.archive.pla.sl.server;

import esac.archive.absi.interfaces.common.entitymodel.Attribute;
import esac.archive.absi.interfaces.common.entitymodel.IEntity;
import esac.archive.absi.interfaces.common.model.exceptions.AuthorizationException;
import esac.archive.absi.interfaces.common.model.exceptions.InvalidPasswordException;
import esac.archive.absi.interfaces.common.model.exceptions.QuotaExceededException;
import esac.archive.absi.interfaces.common.model.exceptions.RemoteServiceException;
import esac.archive.absi.interfaces.common.model.exceptions.RuntimeArchiveNestedException;
import esac.archive.absi.interfaces.common.model.exceptions.UnknownUserException;
import esac.archive.absi.interfaces.common.resultbean.IResultBean;
import esac.archive.absi.interfaces.common.transferobjects.controls.UserTO;
import esac.archive.absi.interfaces.sl.requestmanager.IRequestManager;
import esac.archive.absi.modules.common.querybean.QueryBean;
import esac.archive.absi.modules.common.querybean.geometry.IShape;
import esac.archive.absi.modules.common.querybean.geometry.coordinatesystems.EquatorialCoordinates;
import esac.archive.absi.modules.common.retrievalbean.RetrievalBean;
import esac.archive.absi.modules.sl.requestmanager.RequestManager;
import esac.archive.absi.modules.sl.server.ArchiveService;
import esac.archive.pla.common.model.transferobjects.controls.PlaUserTO;
import esac.archive.pla.common.model.utils.ExtendedQueryBean;
import esac.archive.pla.common.model.utils.LongRangeList;
import esac.archive.pla.ifcs.remoting.IPLAService;
import esac.archive.pla.ifsd.model.actions.IDataDistributionPla;
import esac.archive.pla.ifsd.model.actions.IQueryManagerPla;
import esac.archive.pla.sl.server.cmd.IPlaCommandFactory;
import esac.archive.pla.sl.server.cmd.InsertAccessLogCommand;
import esac.archive.pla.sl.server.cmd.InsertQueryLogCommand;
import esac.archive.pla.sl.server.cmd.PlaCommandFactory;
import esac.archive.pla.sl.server.util.PlaSlUtils;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URL;
import java.rmi.ConnectException;
import java.rmi.RemoteException;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;
import org.springframework.beans.BeansException;
import org.springframework.context.ApplicationContext;
import org.springframework.context.support.ClassPathXmlApplicationContext;

/**
  * This class acts as facade between security, user management, query, data distribution, and other 
  * modules        
  *     
  */
public class PLAService extends ArchiveService implements IPLAService {
	
	/** Logging variable */
	private static Logger logger = Logger.getLogger(PLAService.class);

    /** Attribute that contains the application context */
    private static ApplicationContext appContext;
    
	/** QueryManager as a singleton attribute of the class */
	private static IQueryManagerPla queryManagerService;

	/** DataDistribution as a singleton attribute of the class */
	private static IDataDistributionPla dataDistributionService;
	
	
	/** Indicates if the facade authenticates the query or not */
	private static Boolean AUTHENTICATED_QUERY = true;
	
	/** Command Factory as a singleton attribute of the class. It allows to create all
	 *  specific commands 
	 *  */
	private static IPlaCommandFactory commandFactory; 


	/**
	 * Performs the user authentication. Additionally returns the logged user.
	 * @param user
	 * @return user with additional data
	 * @throws UnknownUserException
	 * @throws RemoteServiceException
	 * @throws InvalidPasswordException
	 */
	private PlaUserTO doExtendedLogin(UserTO user) throws UnknownUserException, RemoteServiceException, InvalidPasswordException{

	
		logger.info("[doExtendedLogin] about to perform doLogin for "+user.getUserName());
		try {
			
			// The login command receives the query manager, so the first login also triggers the
			// Spring context lookup in getQueryManager. A RemoteServiceException from that lookup
			// is rethrown unchanged by the catch below.
			IRequestManager invoker = new RequestManager(getCmdFactory().getLoginCmd(
				getQueryManager(), 
				user
			));

			// The cast assumes the login command returns a PlaUserTO. Any other type raises
			// ClassCastException, which the final catch wraps in RuntimeArchiveNestedException.
			PlaUserTO result = (PlaUserTO) invoker.process();
			new RequestManager(new InsertAccessLogCommand(getQueryManager(), user)).process();
			
			logger.info("[doExtendedLogin] Login performed for "+result.getUserName());
			return result;
		} catch (RemoteException e) {
			// A plain RMI failure becomes the service-level RemoteServiceException declared by the
			// method, while the three declared exceptions below keep their type for the caller.
			throw new RemoteServiceException(e);
		} catch (RemoteServiceException e){
			throw e;
		} catch (UnknownUserException e) {
			throw e;
		} catch (InvalidPasswordException e){
			throw e;
		} catch (Exception e) {
			throw new RuntimeArchiveNestedException(e);
		}
	}




	/**
	 * Performs the login of the user passed as function parameter.
	 */
	public final UserTO doLogin(UserTO user) throws UnknownUserException, RemoteServiceException, 
	InvalidPasswordException{
		// Converts the incoming user into a PlaUserTO before login, so callers of the generic
		// interface still receive the extended user object returned by the login command.
		return doExtendedLogin(new PlaUserTO(user));
	}

	/**
	 * Runs a query through the authenticated query command built from the factory and the query
	 * manager; the user travels with the query into the command, and access failures surface here
	 * as AuthorizationException.
	 */
	private IResultBean doAuthenticatedExecuteQuery(QueryBean query, UserTO user, Boolean writeLog)
	  throws RemoteServiceException,
	         AuthorizationException {
	      logger.info("[doAuthenticatedExecuteQuery] About to perform query "+query);
	      try {
	          IRequestManager invoker = new RequestManager(getCmdFactory().getAuthenticatedExecuteQueryCmd(getQueryManager(), query, user));
	         
	          Object result = invoker.process();
	          if (writeLog) {
	              new RequestManager(new InsertQueryLogCommand(getQueryManager(), user)).process();
	          }
	          // The size is read from the result before it is returned, so a null result fails
	          // here with NullPointerException, which the generic catch wraps.
	          logger.info("[doAuthenticatedExecuteQuery] Query Done. Number of results: "+((IResultBean) result).size() );
	         
	          return (IResultBean) result;
	      } catch (AuthorizationException e){
	          logger.error("[doAuthenticatedExecuteQuery] AuthorizationException", e);
	          throw e;
	      } catch (RemoteServiceException e){
	          logger.error("[doAuthenticatedExecuteQuery] RemoteServiceException", e);
	          throw e;
	      } catch (Exception e){
	          logger.error("[doAuthenticatedExecuteQuery] Exception", e);
	          throw new RuntimeArchiveNestedException(e);
	      }
	  }

	private IResultBean doAuthenticatedExecuteTwoStepsQuery(QueryBean query, IEntity coreEntity, UserTO user)
	  throws RemoteServiceException,
	         AuthorizationException {
	        logger.info("[doAuthenticatedExecuteTwoStepsQuery] About to perform query "+query);
	        try {
	            // Same flow as the single query, but the core entity is also handed to the
	            // two-step command.
	            IRequestManager invoker = new RequestManager(getCmdFactory().getAuthenticatedExecuteTwoStepsQueryCmd(getQueryManager(), query, coreEntity, user));
	        
	            Object result = invoker.process();
	            logger.info("[doAuthenticatedExecuteTwoStepsQuery] Query Done. Number of results: "+((IResultBean) result).size());
	            return (IResultBean) result;
	        } catch (AuthorizationException e){
	            logger.error("[doAuthenticatedExecuteTwoStepsQuery] AuthorizationException", e);
	            throw e;
	        } catch (RemoteServiceException e){
	            logger.error("[doAuthenticatedExecuteTwoStepsQuery] RemoteServiceException", e);
	            throw e;
	        } catch (Exception e){
	            logger.error("[doAuthenticatedExecuteTwoStepsQuery] Exception", e);
	            throw new RuntimeArchiveNestedException(e);
	        }
	    }


	/**
	 * Perform a query through a specific facade method authenticating the query.
	 */
	@Override
	public final IResultBean doExecuteQuery(QueryBean query, UserTO user)
	throws RemoteServiceException, AuthorizationException  {
		
		// The user name is passed through PlaSlUtils.doDecrypt only for this log line; a null user
		// logs the text null and skips the call.
		logger.info("===>[doExecuteQuery] for user "+ (user == null ? null : PlaSlUtils.doDecrypt(user.getUserName())));
		
		// With the flag as initialised to true, every query takes the authenticated command path;
		// the else branch falls back to the inherited ArchiveService query and only adds logging
		// around it.
		if (AUTHENTICATED_QUERY){
			return doAuthenticatedExecuteQuery(query,user,true);
		}else{
			logger.info("[doExecuteQuery] About to perform query "+query);
			IResultBean resultBean =super.doExecuteQuery(query, user);
			logger.info("[doExecuteQuery] finished, number of results: "+resultBean.size());
			return resultBean;
		}
	}




	/**
	 * Two-step counterpart of doExecuteQuery, routed the same way by AUTHENTICATED_QUERY.
	 */
	@Override
	public IResultBean doExecuteTwoStepsQuery(QueryBean query, IEntity coreEntity, UserTO user)
			throws RemoteServiceException, AuthorizationException {

		if (AUTHENTICATED_QUERY) {
			return doAuthenticatedExecuteTwoStepsQuery(query, coreEntity, user);
		}else {
			logger.info("[doExecuteTwoStepsQuery] About to perform doExecuteTwoStepsQuery "+query.toString());
			IResultBean resultBean = super.doExecuteTwoStepsQuery(query, coreEntity, user);
			logger.info("[doExecuteTwoStepsQuery] finished");
			return resultBean;
		}
	}	

	
	/**
	 * Shared by the plain and grouped extended queries. The return type depends on groupingAttr: a
	 * single IResultBean when it is null and a map of IResultBean otherwise, and each public
	 * caller casts accordingly.
	 */
	private Object doGenericExecuteExtendedQuery(
			ExtendedQueryBean extendedQuery, 
			UserTO user, 
			Attribute groupingAttr
	) throws RemoteServiceException, AuthorizationException {

		logger.info("[doExecuteExtendedQuery] About to perform query "+extendedQuery.toString());

		try {	
			// The authentication flag is handed to the command rather than branched on here, so
			// the extended query command itself receives the choice of whether to authenticate.
			IRequestManager invoker = new RequestManager(
					getCmdFactory().getExecuteExtendedQueryCommand(
							getQueryManager(),
							extendedQuery, 
							user,
							groupingAttr,
							AUTHENTICATED_QUERY
					)
			);

			Object result = invoker.process();			
			logger.info("[doExecuteExtendedQuery] Query Done!");			
			return result;

		} catch (AuthorizationException e){
			logger.error("[doExecuteExtendedQuery] AuthorizationException", e);
			throw e;
		} catch (RemoteServiceException e){
			logger.error("[doExecuteExtendedQuery] RemoteServiceException", e);
			throw e;
		} catch (Exception e){
			logger.error("[doExecuteExtendedQuery] Exception", e);
			throw new RuntimeArchiveNestedException(e);
		}
	}	

	public final IResultBean doExecuteExtendedQuery(
			ExtendedQueryBean extendedQuery, 
			UserTO user
	) throws RemoteServiceException, AuthorizationException {
		// Passing a null grouping attribute selects the ungrouped result.
		return (IResultBean) doGenericExecuteExtendedQuery(
				extendedQuery, 
				user,
				null
		);
	}

	public final Map<Object,IResultBean> doExecuteGroupedExtendedQuery(
			ExtendedQueryBean extendedQuery, 
			UserTO user,
			Attribute groupingAttr
	) throws RemoteServiceException, AuthorizationException {
		// The cast only checks at run time that the result is a Map; its key and value types are
		// not verified at this point.
		return (Map<Object,IResultBean>) doGenericExecuteExtendedQuery(
				extendedQuery, 
				user,
				groupingAttr
		);		
	}	

	/**
	 * Resolves a target name to equatorial coordinates, passing the name and the service string
	 * unchanged to the resolve command.
	 */
	public final EquatorialCoordinates doResolveTarget(final String targetName,final String service)
			throws RemoteServiceException{

		logger.info("[doResolveTarget] about to perform doResolveTarget: "+targetName+" for "+service);

		// Neither service lookup nor a user is needed here. The command is built outside the try,
		// so only failures from process() are translated.
		IRequestManager invoker = new RequestManager(getCmdFactory().getResolveTargetCmd(targetName,service));
		try {
			return (EquatorialCoordinates) invoker.process();
		} catch (RemoteServiceException e){
			throw e;
		} catch (Exception e) {
			throw new RuntimeArchiveNestedException(e);
		}
	}

	@SuppressWarnings("unchecked")
	public final Map<Integer,LongRangeList> doGetIntersectingODs(
			IShape roi,
			List<Integer> frequencies,
			UserTO user
	) throws RemoteServiceException, AuthorizationException  {

		// roi must be non-null, because it is logged before the command is built.
		logger.info("[doGetIntersectingODs] about to get Intersecting ODs of : "+roi.toString());

		// getQueryManager() runs before the try, so its RemoteServiceException reaches the caller
		// directly, as declared.
		IRequestManager invoker = new RequestManager(
				getCmdFactory().getIntersectingODsCommand(
						getQueryManager(),
						roi,
						frequencies
				)
		);
		try {
			// The result maps an integer key to a LongRangeList of ODs; this unchecked generic
			// cast is the reason for the suppressed warning.
			return (Map<Integer,LongRangeList>) invoker.process();
		} catch (RemoteServiceException e){
			throw e;
		} catch (Exception e) {
			throw new RuntimeArchiveNestedException(e);
		}
	}

	public final LongRangeList doGetOdsPerPixel(
			Integer pixel, 
			Integer frequency,
			UserTO user
	) throws RemoteServiceException, AuthorizationException {

		logger.info("[doGetOdsPerPixel] about to get the Ods the pixes : "+pixel+" has been observer per frequency "+frequency);

		// Unlike the region lookup, this command receives a single pixel and frequency and yields
		// one LongRangeList.
		IRequestManager invoker = new RequestManager(getCmdFactory().getOdsPerPixelCommand(getQueryManager(), pixel, frequency));
		try {
			return (LongRangeList) invoker.process();
		} catch (RemoteServiceException e){
			throw e;
		} catch (Exception e) {
			throw new RuntimeArchiveNestedException(e);
		}
	}

	public final Float doGetDataSizeRetrieval(RetrievalBean retrievalBean, UserTO user)
			throws RemoteServiceException, QuotaExceededException, AuthorizationException {

		try {
			logger.info("[doGetDataSizeRetrieval] about to get data size of data retireval");

			// This is the only command here given the data distribution service instead of the
			// query manager, so it triggers that service's lazy lookup.
			IRequestManager invoker = new RequestManager(getCmdFactory().getDataSizeRetrievalCommand(getDataDistribution(), retrievalBean, user));
			return (Float) invoker.process();
		} catch (RemoteServiceException e){
			throw e;
		} catch (QuotaExceededException e){
			throw e;
		} catch (AuthorizationException e){
			throw e;
		} catch (RemoteException e) {
			// A failed service lookup in getDataDistribution throws RemoteServiceException, which
			// the first catch rethrows unchanged rather than reaching this branch.
			throw new RemoteServiceException(e);
		} catch (Exception e) {
			throw new RuntimeArchiveNestedException(e);
		}
	}


	/**
	 * This method returns the command factory that required to create all the command required by the 
	 * archive service
	 *     
	 * @return Command factory
	 */
	@Override
	protected final IPlaCommandFactory getCmdFactory() {
		// The factory is created on first use and kept in a static field, so all instances share
		// one factory.
		if (commandFactory == null)
			commandFactory = new PlaCommandFactory();
		
		return commandFactory;
	}  
	  
	
	/**
	 * This method returns the dataDistributionService
	 * @return the dataDistributionService
	 * @throws RemoteServiceException 
	 */
	@Override
	public final IDataDistributionPla getDataDistribution() throws RemoteServiceException{
		// The service is looked up until one lookup succeeds; if getBean throws, the field stays
		// null and the next call tries again.
		if (dataDistributionService  == null){
			try{
			    setAppContext();
			    dataDistributionService = (IDataDistributionPla) appContext.getBean("dataDistributionService");
			} catch (BeansException e){
			    // Only a bean failure caused by ConnectException is reported as
			    // RemoteServiceException; other BeansExceptions propagate unchanged.
			    if (e.getCause() instanceof ConnectException){
				    logger.error("[dataDistributionService] ConnectException: ", e);
				    throw new RemoteServiceException(e);
			    }else{
			        throw e;
			    }
			}
		}
		return dataDistributionService;
	}



	/**
	 * This method returns the queryManagerService
	 * @return the queryManagerService
	 * @throws RemoteServiceException 
	 */
	@Override
	public final IQueryManagerPla getQueryManager() throws RemoteServiceException{
		// Uses the same lazy lookup as the data distribution service and shares the single
		// application context built by setAppContext.
		if (queryManagerService  == null){
			try {
     		    setAppContext();
			    queryManagerService = (IQueryManagerPla) appContext.getBean("queryManagerService"); 
			} catch (BeansException e) {
			    if (e.getCause() instanceof ConnectException){
				    logger.error("[getQueryManagerService] ConnectException: ", e);
				    throw new RemoteServiceException(e);
			    }else{
			        throw e;
			    }
			}				
		}
		return queryManagerService;
	}

	/**
	 * Set the necessary application context where the connection classes are defined to the services
	 */
	private static synchronized void setAppContext(){
	    // The context is built only once; later calls from either service getter reuse it.
	    if (appContext == null){
	        String appContextLocation = getDefaultAppConfFile();
	        if (appContextLocation == null){
	            // This fallback applies when the property URL is absent, unreadable or has an
	            // empty body.
	            appContextLocation = "classpath:services-config.xml";
	        }
	        logger.debug("[ServiceHelper.setAppContext] Application Context File: "+ appContextLocation);
	        // A URL string from getDefaultAppConfFile is loaded by Spring as a URL resource, and
	        // the fallback is loaded through its classpath: prefix, so one constructor serves
	        // both.
	        appContext = new ClassPathXmlApplicationContext(appContextLocation); 
	    }		
	}

	/**
	 * Retrieves a URL where the application context can be loaded. This URL is stored at value indicated 
	 * from "app.context.url" property.
	 * @return the URL if it can be read and has content, null otherwise
	 */
    private static String getDefaultAppConfFile() {
        try {
            String urlAppCont = PlaSlUtils.getPropertyAsString("app.context.url");
            // A missing property or a malformed URL throws here and ends in the catch, which
            // returns null.
            URL url = new URL(urlAppCont);
            String str;
            StringBuffer sbuffer = new StringBuffer();
            
            // The whole body is read only to test that it has content; the text is discarded, and
            // the URL string itself is what gets returned.
            try (BufferedReader in = new BufferedReader(new InputStreamReader(url.openStream()))) {
                while ( (str = in.readLine()) != null) {
                    sbuffer.append(str);
                }
            }
            return (sbuffer.length() > 0 ? urlAppCont : null);
        } catch (Exception e) { 
            // Failures are logged at debug level only, since a null result simply selects the
            // classpath default.
            logger.debug("[ServiceHelper.getDefaultAppConfFile] "+e.getMessage());
            return null;
        } 
    }


	/**
	 * This method allows performing a query without logging
	 */
	public final IResultBean doExecuteQueryWithNoLog(QueryBean query, UserTO user)
			throws RemoteServiceException, AuthorizationException {
		// Takes the same authenticated path as doExecuteQuery, but passes false as the writeLog
		// argument.
		if (AUTHENTICATED_QUERY){
			return doAuthenticatedExecuteQuery(query,user,false);
		}else{
			logger.info("[doExecuteQueryWithNoLog] About to perform query "+query);
			IResultBean resultBean =super.doExecuteQuery(query, user);
			logger.info("[doExecuteQueryWithNoLog] finished, number of results: "+resultBean.size());
			return resultBean;
		}
	}

}
