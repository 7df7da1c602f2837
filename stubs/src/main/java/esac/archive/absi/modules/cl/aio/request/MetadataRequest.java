/* Stand-in for the archive framework: a metadata query run against the archive service. */
package esac.archive.absi.modules.cl.aio.request;

import esac.archive.absi.interfaces.common.resultbean.IResultBean;
import esac.archive.absi.interfaces.common.transferobjects.controls.UserTO;
import esac.archive.absi.modules.cl.aio.bean.DataContainer;
import esac.archive.absi.modules.cl.aio.bean.ProjectDetails;
import esac.archive.absi.modules.cl.aio.util.EnvironmentDefs;
import esac.archive.absi.modules.cl.aio.util.Translator;
import esac.archive.absi.modules.common.adqltoquerybean.QueryBeanFactory;
import esac.archive.absi.modules.common.querybean.QueryBean;

import java.io.Serializable;

/**
 * Builds the query of a metadata request, runs it for the user and translates the result.
 */
public class MetadataRequest implements Serializable {

	private static final long serialVersionUID = 1L;

	private final DataContainer dataContainerInput;
	private final UserTO userTO;
	private QueryBean queryBean;
	private IResultBean resultBean;
	private DataContainer dataContainerOutput;

	/**
	 * @param dataContainerInput the request
	 * @param projectDetails the project
	 * @param userTO the user it runs for
	 */
	public MetadataRequest(final DataContainer dataContainerInput, final ProjectDetails projectDetails, final UserTO userTO) {
		this.dataContainerInput = dataContainerInput;
		this.userTO = userTO;
	}

	/** Builds the query from the request's ADQL and pagination. */
	public void prepare() throws Exception {
		queryBean = new QueryBeanFactory().getQueryBean(dataContainerInput.getAdqlQuery(),
				dataContainerInput.getPaginationQB(), dataContainerInput.getResourceClass());
	}

	/** Builds and runs the query, and translates its result to the output container. */
	public void execute() throws Exception {
		prepare();
		setResultBean(doAction(getQueryBean(), getUserTO()));
		setDataContainerOutput(Translator.translateResultBean(dataContainerInput, getResultBean()));
	}

	/** @return the rows the archive service answers to the query */
	public IResultBean doAction(final QueryBean query, final UserTO user) throws Exception {
		return EnvironmentDefs.getProjectClassesFactory().getServer().doExecuteQuery(query, user);
	}

	public QueryBean getQueryBean() {
		return queryBean;
	}

	public void setQueryBean(final QueryBean queryBean) {
		this.queryBean = queryBean;
	}

	public IResultBean getResultBean() {
		return resultBean;
	}

	public void setResultBean(final IResultBean resultBean) {
		this.resultBean = resultBean;
	}

	public DataContainer getDataContainerInput() {
		return dataContainerInput;
	}

	public DataContainer getDataContainerOutput() {
		return dataContainerOutput;
	}

	public void setDataContainerOutput(final DataContainer dataContainerOutput) {
		this.dataContainerOutput = dataContainerOutput;
	}

	public UserTO getUserTO() {
		return userTO;
	}
}
