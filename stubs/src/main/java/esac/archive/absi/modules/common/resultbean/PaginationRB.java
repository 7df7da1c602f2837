/* Stand-in for the archive framework: which page of the matching rows a result holds. */
package esac.archive.absi.modules.common.resultbean;

import java.io.Serializable;

/**
 * Page number (from 1), page size and the total count of matching rows.
 */
public class PaginationRB implements Serializable {

	private static final long serialVersionUID = 1L;

	private final int page;
	private final int pageSize;
	private final int countItems;

	/**
	 * @param page page number, from 1
	 * @param pageSize rows per page
	 * @param countItems rows matching the query in all
	 */
	public PaginationRB(final int page, final int pageSize, final int countItems) {
		this.page = page;
		this.pageSize = pageSize;
		this.countItems = countItems;
	}

	/** @return the page number, from 1 */
	public int getPage() {
		return page;
	}

	/** @return rows matching the query in all */
	public Integer getCountItems() {
		return countItems;
	}

	/** @return the position (from 1) of the last row of this page */
	public int lastElement() {
		return Math.min(page * pageSize, countItems);
	}
}
