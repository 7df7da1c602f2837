/* Stand-in for the archive framework: request parameters to DataContainer, results to DataContainer. */
package esac.archive.absi.modules.cl.aio.util;

import esac.archive.absi.interfaces.common.resultbean.IResultBean;
import esac.archive.absi.modules.cl.aio.bean.DataContainer;
import esac.archive.absi.modules.common.querybean.PaginationQB;
import esac.archive.absi.modules.common.resultbean.PaginationRB;
import esac.archive.absi.modules.common.resultbean.ResultBean;
import esac.archive.absi.modules.common.resultbean.ResultBeanItem;

import java.util.Map;

import javax.servlet.http.HttpServletRequest;

/**
 * Translates requests and results into DataContainers, and steps through pages.
 */
public final class Translator {

	private Translator() {
	}

	/**
	 * @return the metadata query of RESOURCE_CLASS, SELECTED_FIELDS, QUERY (the conditions), RETURN_TYPE,
	 *         FORMAT, PAGE and PAGE_SIZE (without both: page 1 of the maximum records limit)
	 */
	public static DataContainer getMetadataQuery(final HttpServletRequest request) {
		final DataContainer container = new DataContainer();
		container.setResourceClass(getValueNotNull(request, "RESOURCE_CLASS"));
		container.setSelectedFields(getValueNotNull(request, "SELECTED_FIELDS"));
		container.setWhereQuery(getValueNotNull(request, "QUERY"));
		container.setReturnType(getValueNotNull(request, "RETURN_TYPE"));
		container.setFormat(getValueNotNull(request, "FORMAT"));
		final String page = getValueNotNull(request, "PAGE").trim();
		final String pageSize = getValueNotNull(request, "PAGE_SIZE").trim();
		container.setDefaultPagination(page.isEmpty() && pageSize.isEmpty());
		container.setPaginationQB(new PaginationQB(page.isEmpty() ? 1 : Integer.valueOf(page),
				pageSize.isEmpty() ? EnvironmentDefs.getDEFAULT_MAXIMUM_RECORDS_LIMIT() : Integer.valueOf(pageSize)));
		return container;
	}

	/**
	 * @return the product query: rows keyed by the parameter names; a repeated parameter gives one row per
	 *         value, a single one goes in every row; the request type is RetrievalType (default PRODUCT)
	 */
	public static DataContainer getProductQuery(final HttpServletRequest request) {
		final Map<String, String[]> parameters = request.getParameterMap();
		int rows = 1;
		for (final String[] values : parameters.values()) {
			rows = Math.max(rows, values.length);
		}
		final ResultBean resultBean = new ResultBean();
		for (int row = 0; row < rows; row++) {
			final ResultBeanItem item = new ResultBeanItem();
			for (final Map.Entry<String, String[]> parameter : parameters.entrySet()) {
				final String[] values = parameter.getValue();
				if (values.length == 1 || row < values.length) {
					item.setAttribute(parameter.getKey(), values[values.length == 1 ? 0 : row]);
				}
			}
			resultBean.addItem(item);
		}
		final DataContainer container = new DataContainer();
		container.setResultBean(resultBean);
		final String requestType = getValueNotNull(request, "RetrievalType");
		container.setRequestType(requestType.isEmpty() ? "PRODUCT" : requestType);
		return container;
	}

	/** @return the output of a query: the input's resource class, return type and streaming, and the result */
	public static DataContainer translateResultBean(final DataContainer input, final IResultBean result) {
		final DataContainer output = new DataContainer();
		output.setResourceClass(input.getResourceClass());
		output.setReturnType(input.getReturnType());
		output.setStreamedFormat(input.isStreamedFormat());
		output.setResultBean(result);
		output.setPaginationRB(result.getPaginationRB());
		return output;
	}

	/** @return whether rows follow the page answered */
	public static boolean areRecordsPending(final PaginationRB pagination) {
		return pagination.lastElement() < pagination.getCountItems();
	}

	/** @return the page after the given one */
	public static PaginationQB getNextPagination(final PaginationQB pagination) {
		return new PaginationQB(pagination.getPage() + 1, pagination.getPageSize());
	}

	/** @return the parameter's value, "" when absent */
	public static String getValueNotNull(final HttpServletRequest request, final String name) {
		final String value = request.getParameter(name);
		return value == null ? "" : value;
	}
}
