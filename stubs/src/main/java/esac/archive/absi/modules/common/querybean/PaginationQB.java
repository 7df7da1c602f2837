/* Stand-in for the archive framework: part of the query model (QueryBean). */
package esac.archive.absi.modules.common.querybean;

import java.io.Serializable;

/**
 * The page of matching rows a query asks for; page numbers start at 1.
 */
public class PaginationQB implements Serializable {

	private static final long serialVersionUID = 1L;

	private final Integer page;
	private final Integer pageSize;

	/**
	 * @param page page number, from 1
	 * @param pageSize rows per page
	 */
	public PaginationQB(final Integer page, final Integer pageSize) {
		this.page = page;
		this.pageSize = pageSize;
	}

	public Integer getPage() {
		return page;
	}

	public Integer getPageSize() {
		return pageSize;
	}

	@Override
	public String toString() {
		return "page " + page + " of " + pageSize;
	}
}
