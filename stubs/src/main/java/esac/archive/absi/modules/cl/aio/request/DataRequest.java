/* Stand-in for the archive framework: a product retrieval run against the archive service. */
package esac.archive.absi.modules.cl.aio.request;

import esac.archive.absi.interfaces.common.transferobjects.controls.UserTO;
import esac.archive.absi.interfaces.ifcs.remoting.IArchiveService;
import esac.archive.absi.modules.cl.aio.bean.DataContainer;
import esac.archive.absi.modules.cl.aio.bean.ProjectDetails;
import esac.archive.absi.modules.cl.aio.factory.ProjectClassesFactory;
import esac.archive.absi.modules.cl.aio.util.EnvironmentDefs;
import esac.archive.absi.modules.common.retrievalbean.RetrievalBean;
import esac.archive.absi.modules.common.retrievalresultbean.RetrievalResultbean;

import java.io.Serializable;

/**
 * Turns the rows of a product request into a retrieval and runs it for the user.
 */
public class DataRequest implements Serializable {

	private static final long serialVersionUID = 1L;

	private final DataContainer dataContainerInput;
	private final UserTO userTO;
	private RetrievalResultbean retrievalResultbean;

	/**
	 * @param dataContainerInput the request
	 * @param projectDetails the project
	 * @param userTO the user it runs for
	 */
	public DataRequest(final DataContainer dataContainerInput, final ProjectDetails projectDetails, final UserTO userTO) {
		this.dataContainerInput = dataContainerInput;
		this.userTO = userTO;
	}

	/** Builds the TAR retrieval of the request's products and runs it. */
	public void execute() throws Exception {
		final ProjectClassesFactory factory = EnvironmentDefs.getProjectClassesFactory();
		final RetrievalBean retrievalBean = new RetrievalBean(userTO.getUserName(), "TAR",
				factory.getRetrievalBeanFactory().getRetrievalElementSet(dataContainerInput.getResultBean()));
		retrievalResultbean = doAction(retrievalBean, userTO, dataContainerInput.getRequestType());
	}

	/** @return where the products (or, for POSTCARD, their postcards) can be read */
	public RetrievalResultbean doAction(final RetrievalBean retrievalBean, final UserTO user, final String requestType)
			throws Exception {
		final IArchiveService server = EnvironmentDefs.getProjectClassesFactory().getServer();
		return "POSTCARD".equalsIgnoreCase(requestType) ? server.doRetrievePostcards(retrievalBean, user)
				: server.doRetrieveData(retrievalBean, user);
	}

	public RetrievalResultbean getRetrievalResultbean() {
		return retrievalResultbean;
	}

	public DataContainer getDataContainerInput() {
		return dataContainerInput;
	}

	public UserTO getUserTO() {
		return userTO;
	}
}
