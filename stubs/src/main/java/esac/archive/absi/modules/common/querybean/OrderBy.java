/* Stand-in for the archive framework: part of the query model (QueryBean). */
package esac.archive.absi.modules.common.querybean;

import java.io.Serializable;

/**
 * Orders rows by an attribute, ascending unless told otherwise.
 */
public class OrderBy implements Serializable {

	private static final long serialVersionUID = 1L;

	private final AttributeItem item;
	private final Boolean ascending;

	/** @param item attribute to order by */
	public OrderBy(final AttributeItem item) {
		this(item, Boolean.TRUE);
	}

	/**
	 * @param item attribute to order by
	 * @param ascending false for descending
	 */
	public OrderBy(final AttributeItem item, final Boolean ascending) {
		this.item = item;
		this.ascending = ascending;
	}

	public AttributeItem getItem() {
		return item;
	}

	public Boolean isAscending() {
		return ascending;
	}

	@Override
	public String toString() {
		return item + (ascending ? " ASC" : " DESC");
	}
}
