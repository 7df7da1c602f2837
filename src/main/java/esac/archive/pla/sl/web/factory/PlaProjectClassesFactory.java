/*
 * Supplies the PLA-specific objects that the shared web layer asks its ProjectClassesFactory for:
 * the archive server, the retrieval bean factory, and the display objects that render credentials,
 * data, metadata and their errors from a servlet request and response. Each getter builds a new
 * instance on every call and logs its entry at info level. The error-display getters also log the
 * causing exception with its stack trace at error level before wrapping it. Credentials displays
 * come from the base module, while data and metadata displays are PLA classes.
 */
package esac.archive.pla.sl.web.factory;

import esac.archive.absi.interfaces.common.transferobjects.controls.UserTO;
import esac.archive.absi.interfaces.ifcs.remoting.IArchiveService;
import esac.archive.absi.modules.cl.aio.bean.DataContainer;
import esac.archive.absi.modules.cl.aio.factory.ProjectClassesFactory;
import esac.archive.absi.modules.cl.aio.interfaces.CredentialsDisplayInterface;
import esac.archive.absi.modules.cl.aio.interfaces.CredentialsErrorDisplayInterface;
import esac.archive.absi.modules.cl.aio.interfaces.DataDisplayInterface;
import esac.archive.absi.modules.cl.aio.interfaces.DataRequestErrorDisplayInterface;
import esac.archive.absi.modules.cl.aio.interfaces.MetadataDisplayInterface;
import esac.archive.absi.modules.cl.aio.interfaces.MetadataErrorDisplayInterface;
import esac.archive.absi.modules.cl.aio.interfaces.RetrievalBeanFactoryInterface;
import esac.archive.absi.modules.cl.aio.view.CredentialsDisplay;
import esac.archive.absi.modules.cl.aio.view.CredentialsErrorDisplay;
import esac.archive.absi.modules.common.retrievalresultbean.RetrievalResultbean;
import esac.archive.pla.sl.server.PLAService;
import esac.archive.pla.sl.web.view.PlaDataDisplay;
import esac.archive.pla.sl.web.view.PlaDataRequestErrorDisplay;
import esac.archive.pla.sl.web.view.PlaMetadataDisplay;
import esac.archive.pla.sl.web.view.PlaMetadataErrorDisplay;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;

public class PlaProjectClassesFactory extends ProjectClassesFactory {

	/**
	 * Static, so one logger is shared by every factory instance and all getters.
	 */
	private static Logger logger = Logger.getLogger(PlaProjectClassesFactory.class);

	@Override
	public final IArchiveService getServer() {
		// A new PLAService is created on each call; this factory caches no server instance.
		return new PLAService();
	}

	@Override
	public final RetrievalBeanFactoryInterface getRetrievalBeanFactory() {
		logger.info("Info PlaProjectClassesFactory.getRetrievalBeanFactory()");
		return new PlaRetrievalBeanFactory();
	}

	/**
	 * Not PLA-specific: it returns the generic CredentialsDisplay from the base module, wrapping
	 * the request, response and user.
	 */
	public final CredentialsDisplayInterface getCredentialsDisplay(
			HttpServletRequest request, HttpServletResponse response,
			UserTO userTO) {
		logger.info("Into PlaProjectClassesFactory.getCredentialsDisplay()");
		return new CredentialsDisplay(request, response, userTO);
	}

	@Override
	public final CredentialsErrorDisplayInterface getCredentialsErrorDisplay(
			HttpServletRequest request, HttpServletResponse response,
			Exception errorException) {
		logger.info("Into PlaProjectClassesFactory.getCredentialsErrorDisplay()");
		// Logging the exception here records its stack trace before the display takes it over.
		logger.error("Exception caused the return of a CredentialsErrorDisplayInterface()", errorException);
		return new CredentialsErrorDisplay(request, response, errorException);
	}

	/**
	 * This method returns an instance of the PlaDataRequestErrorDisplay object
	 * 
	 * @param invokingServlet
	 *            HttpServlet object
	 * @param request
	 *            HttpServletRequest object
	 * @param response
	 *            HttpServletResponse object
	 * @param errorException
	 *            Exception Object
	 * @return an instance of the PlaDataRequestErrorDisplay object
	 */
	public final DataRequestErrorDisplayInterface getDataErrorDisplay(
			HttpServlet invokingServlet, HttpServletRequest request,
			HttpServletResponse response, Exception errorException) {
		logger.info("Into PlaProjectClassesFactory.getDataErrorDisplay()");
		logger.error("Exception caused the return of a DataRequestErrorDisplayInterface()", errorException);
		// The invoking servlet is passed along with the request and response, unlike the other
		// displays, which receive no servlet.
		return new PlaDataRequestErrorDisplay(invokingServlet, request,
				response, errorException);
	}

	@Override
	public final MetadataDisplayInterface getMetadataDisplay(
			HttpServletRequest request, HttpServletResponse response,
			DataContainer dataContainerOutput) {
		logger.info("Into PlaProjectClassesFactory.getMetadataDisplay()");
		// dataContainerOutput is handed to the display unchanged; this factory does no formatting
		// of its own.
		return new PlaMetadataDisplay(request, response, dataContainerOutput);
	}

	/**
	 * Not final, unlike most getters here, so a subclass may replace the data display.
	 */
	public DataDisplayInterface getDataDisplay(UserTO userTO,
			HttpServletRequest request, HttpServletResponse response,
			RetrievalResultbean retrievalResultBean) {
		logger.info("Into PlaProjectClassesFactory.getDataDisplay()");
		return new PlaDataDisplay(userTO, request, response,
				retrievalResultBean);
	}

	/**
	 * This method will return instance of the PlaMetadataErrorDisplay object
	 * 
	 * @return instance of PlaMetadataErrorDisplay object
	 */
	@Override
	public MetadataErrorDisplayInterface getMetadataErrorDisplay(
			HttpServletRequest request, HttpServletResponse response,
			Exception errorException, String returnType) {
		logger.info("Into PlaProjectClassesFactory.getMetadataErrorDisplay()");
		logger.error("Exception caused the return of a MetadataErrorDisplayInterface()", errorException);
		// returnType is forwarded unchanged to PlaMetadataErrorDisplay, together with the
		// exception already logged above.
		return new PlaMetadataErrorDisplay(request, response, errorException,
				returnType);
	}
}
