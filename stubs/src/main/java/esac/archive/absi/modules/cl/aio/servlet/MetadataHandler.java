/* Stand-in for the archive framework: the metadata query servlet. */
package esac.archive.absi.modules.cl.aio.servlet;

import esac.archive.absi.interfaces.common.transferobjects.controls.UserTO;
import esac.archive.absi.modules.cl.aio.bean.DataContainer;
import esac.archive.absi.modules.cl.aio.bean.ProjectDetails;
import esac.archive.absi.modules.cl.aio.factory.ProjectClassesFactory;
import esac.archive.absi.modules.cl.aio.request.MetadataRequest;
import esac.archive.absi.modules.cl.aio.util.EnvironmentDefs;
import esac.archive.absi.modules.cl.aio.util.Translator;
import esac.archive.absi.modules.cl.aio.view.UMLDisplay;
import esac.archive.absi.modules.common.adqltoquerybean.DataModelParser;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Answers a metadata query (or, for FORMAT=METADATA, describes the entity), or shows the error.
 */
public class MetadataHandler extends AIOServlet {

	private static final long serialVersionUID = 1L;

	/** Reads the settings and sets the data model the queries name. */
	@Override
	public void init() throws ServletException {
		super.init();
		try {
			DataModelParser.setModel(EnvironmentDefs.getARCHIVE_MODEL());
		} catch (Exception e) {
			throw new ServletException("Error setting Archive Model", e);
		}
	}

	@Override
	public void doGet(final HttpServletRequest request, final HttpServletResponse response)
			throws ServletException, IOException {
		final ProjectClassesFactory factory = EnvironmentDefs.getProjectClassesFactory();
		DataContainer input = new DataContainer();
		try {
			input = Translator.getMetadataQuery(request);
			if (input.getFormat().equals("METADATA")) {
				new UMLDisplay(response, input.getResourceClass(), input.getReturnType()).show();
			} else {
				factory.getMetadataDisplay(request, response, processRequest(input,
						new ProjectDetails(EnvironmentDefs.getPROJECT()), getUserDetails(request))).show();
			}
		} catch (Exception e) {
			try {
				factory.getMetadataErrorDisplay(request, response, e, input.getReturnType()).show();
			} catch (Exception displayException) {
				throw new ServletException(displayException);
			}
		}
	}

	/** @return the query's result */
	public DataContainer processRequest(final DataContainer dataContainerInput, final ProjectDetails projectDetails,
			final UserTO userTO) throws Exception {
		final MetadataRequest metadataRequest = new MetadataRequest(dataContainerInput, projectDetails, userTO);
		metadataRequest.execute();
		return metadataRequest.getDataContainerOutput();
	}
}
