/* Stand-in for the archive framework: the project's server, retrieval conversion and displays. */
package esac.archive.absi.modules.cl.aio.factory;

import esac.archive.absi.interfaces.common.transferobjects.controls.UserTO;
import esac.archive.absi.interfaces.ifcs.remoting.IArchiveService;
import esac.archive.absi.modules.cl.aio.bean.DataContainer;
import esac.archive.absi.modules.cl.aio.interfaces.CredentialsDisplayInterface;
import esac.archive.absi.modules.cl.aio.interfaces.CredentialsErrorDisplayInterface;
import esac.archive.absi.modules.cl.aio.interfaces.DataDisplayInterface;
import esac.archive.absi.modules.cl.aio.interfaces.DataRequestErrorDisplayInterface;
import esac.archive.absi.modules.cl.aio.interfaces.MetadataDisplayInterface;
import esac.archive.absi.modules.cl.aio.interfaces.MetadataErrorDisplayInterface;
import esac.archive.absi.modules.cl.aio.interfaces.RetrievalBeanFactoryInterface;
import esac.archive.absi.modules.common.retrievalresultbean.RetrievalResultbean;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Gives the framework's servlets the project's classes; named by the context parameter project.classesFactory.
 */
public abstract class ProjectClassesFactory {

	/** @return the archive service */
	public abstract IArchiveService getServer();

	/** @return the conversion of product request rows into retrieval elements */
	public abstract RetrievalBeanFactoryInterface getRetrievalBeanFactory();

	/** @return the display of a logged-in user */
	public abstract CredentialsDisplayInterface getCredentialsDisplay(HttpServletRequest request,
			HttpServletResponse response, UserTO userTO);

	/** @return the display of a failed login */
	public abstract CredentialsErrorDisplayInterface getCredentialsErrorDisplay(HttpServletRequest request,
			HttpServletResponse response, Exception errorException);

	/** @return the display of a failed data request */
	public abstract DataRequestErrorDisplayInterface getDataErrorDisplay(HttpServlet invokingServlet,
			HttpServletRequest request, HttpServletResponse response, Exception errorException);

	/** @return the display of a metadata result */
	public abstract MetadataDisplayInterface getMetadataDisplay(HttpServletRequest request,
			HttpServletResponse response, DataContainer dataContainerOutput);

	/** @return the display of retrieved data */
	public abstract DataDisplayInterface getDataDisplay(UserTO userTO, HttpServletRequest request,
			HttpServletResponse response, RetrievalResultbean retrievalResultBean);

	/** @return the display of a failed metadata request */
	public abstract MetadataErrorDisplayInterface getMetadataErrorDisplay(HttpServletRequest request,
			HttpServletResponse response, Exception errorException, String returnType);
}
