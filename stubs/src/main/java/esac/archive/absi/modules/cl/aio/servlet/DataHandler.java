/* Stand-in for the archive framework: the product retrieval servlet. */
package esac.archive.absi.modules.cl.aio.servlet;

import esac.archive.absi.interfaces.common.transferobjects.controls.UserTO;
import esac.archive.absi.modules.cl.aio.bean.DataContainer;
import esac.archive.absi.modules.cl.aio.bean.ProjectDetails;
import esac.archive.absi.modules.cl.aio.factory.ProjectClassesFactory;
import esac.archive.absi.modules.cl.aio.request.DataRequest;
import esac.archive.absi.modules.cl.aio.util.EnvironmentDefs;
import esac.archive.absi.modules.cl.aio.util.Translator;
import esac.archive.absi.modules.common.retrievalresultbean.RetrievalResultbean;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Retrieves the products a request names and shows them, or the error.
 */
public class DataHandler extends AIOServlet {

	private static final long serialVersionUID = 1L;

	@Override
	public void doGet(final HttpServletRequest request, final HttpServletResponse response)
			throws ServletException, IOException {
		final ProjectClassesFactory factory = EnvironmentDefs.getProjectClassesFactory();
		try {
			final UserTO user = getUserDetails(request);
			final RetrievalResultbean result = processRequest(Translator.getProductQuery(request),
					new ProjectDetails(EnvironmentDefs.getPROJECT()), user);
			factory.getDataDisplay(user, request, response, result).show();
		} catch (Exception e) {
			try {
				factory.getDataErrorDisplay(this, request, response, e).show();
			} catch (Exception displayException) {
				throw new ServletException(displayException);
			}
		}
	}

	/** @return where the requested products can be read */
	public RetrievalResultbean processRequest(final DataContainer dataContainerInput, final ProjectDetails projectDetails,
			final UserTO userTO) throws Exception {
		final DataRequest dataRequest = new DataRequest(dataContainerInput, projectDetails, userTO);
		dataRequest.execute();
		return dataRequest.getRetrievalResultbean();
	}
}
