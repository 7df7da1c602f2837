/* Stand-in for the archive framework: a request's parameters and its result, between servlet, request and display. */
package esac.archive.absi.modules.cl.aio.bean;

import esac.archive.absi.interfaces.common.resultbean.IResultBean;
import esac.archive.absi.modules.common.querybean.PaginationQB;
import esac.archive.absi.modules.common.resultbean.PaginationRB;

import java.io.Serializable;

/**
 * What a metadata or product request asks for and, on output, what it answered.
 */
public class DataContainer implements Serializable {

	private static final long serialVersionUID = 1L;

	private String resourceClass = "";
	private String selectedFields = "";
	private String whereQuery = "";
	private String returnType = "";
	private String format = "";
	private PaginationQB paginationQB;
	private boolean defaultPagination;
	private boolean streamedFormat;
	private IResultBean resultBean;
	private PaginationRB paginationRB;
	private String requestType;

	/** @return SELECT selected fields FROM resource class [WHERE where query], from the current fields */
	public String getAdqlQuery() {
		return "SELECT " + selectedFields + " FROM " + resourceClass
				+ (whereQuery.trim().isEmpty() ? "" : " WHERE " + whereQuery);
	}

	public String getResourceClass() {
		return resourceClass;
	}

	public void setResourceClass(final String resourceClass) {
		this.resourceClass = resourceClass;
	}

	public void setSelectedFields(final String selectedFields) {
		this.selectedFields = selectedFields;
	}

	public String getWhereQuery() {
		return whereQuery;
	}

	public void setWhereQuery(final String whereQuery) {
		this.whereQuery = whereQuery;
	}

	public String getReturnType() {
		return returnType;
	}

	public void setReturnType(final String returnType) {
		this.returnType = returnType;
	}

	public String getFormat() {
		return format;
	}

	public void setFormat(final String format) {
		this.format = format;
	}

	public PaginationQB getPaginationQB() {
		return paginationQB;
	}

	public void setPaginationQB(final PaginationQB paginationQB) {
		this.paginationQB = paginationQB;
	}

	/** @return whether the request gave neither PAGE nor PAGE_SIZE */
	public boolean getDefaultPagination() {
		return defaultPagination;
	}

	public void setDefaultPagination(final boolean defaultPagination) {
		this.defaultPagination = defaultPagination;
	}

	/** @return whether the result is fetched and written page by page */
	public boolean isStreamedFormat() {
		return streamedFormat;
	}

	public void setStreamedFormat(final boolean streamedFormat) {
		this.streamedFormat = streamedFormat;
	}

	public IResultBean getResultBean() {
		return resultBean;
	}

	public void setResultBean(final IResultBean resultBean) {
		this.resultBean = resultBean;
	}

	public PaginationRB getPaginationRB() {
		return paginationRB;
	}

	public void setPaginationRB(final PaginationRB paginationRB) {
		this.paginationRB = paginationRB;
	}

	/** @return the retrieval type (PRODUCT, POSTCARD ...) */
	public String getRequestType() {
		return requestType;
	}

	public void setRequestType(final String requestType) {
		this.requestType = requestType;
	}
}
