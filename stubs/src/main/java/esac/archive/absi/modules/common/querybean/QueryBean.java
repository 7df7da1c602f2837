/* Stand-in for the archive framework: part of the query model (QueryBean). */
package esac.archive.absi.modules.common.querybean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A query: what to select, the search filter, the order and the page.
 */
public class QueryBean implements Serializable, Cloneable {

	private static final long serialVersionUID = 1L;

	private List<SelectionItem> selectionItems = new ArrayList<SelectionItem>();
	private Condition searchFilter;
	private List<OrderBy> orderByList = new ArrayList<OrderBy>();
	private PaginationQB pagination;

	public List<SelectionItem> getSelectionItems() {
		return selectionItems;
	}

	public void setSelectionItems(final List<SelectionItem> selectionItems) {
		this.selectionItems = selectionItems;
	}

	public Condition getSearchFilter() {
		return searchFilter;
	}

	public void setSearchFilter(final Condition searchFilter) {
		this.searchFilter = searchFilter;
	}

	public List<OrderBy> getOrderByList() {
		return orderByList;
	}

	public void setOrderByList(final List<OrderBy> orderByList) {
		this.orderByList = orderByList;
	}

	public PaginationQB getPagination() {
		return pagination;
	}

	public void setPagination(final PaginationQB pagination) {
		this.pagination = pagination;
	}

	/** @return a copy whose lists can be changed apart from this query's */
	@Override
	public Object clone() {
		try {
			QueryBean copy = (QueryBean) super.clone();
			copy.selectionItems = new ArrayList<SelectionItem>(selectionItems);
			copy.orderByList = new ArrayList<OrderBy>(orderByList);
			return copy;
		} catch (CloneNotSupportedException e) {
			throw new IllegalStateException(e);
		}
	}

	@Override
	public String toString() {
		return "SELECT " + selectionItems + " WHERE " + searchFilter + " ORDER BY " + orderByList + " " + pagination;
	}
}
