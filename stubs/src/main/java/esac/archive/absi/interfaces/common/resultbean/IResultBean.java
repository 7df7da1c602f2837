/* Stand-in for the archive framework: the result of a query. */
package esac.archive.absi.interfaces.common.resultbean;

import esac.archive.absi.modules.common.resultbean.PaginationRB;

import java.io.Serializable;
import java.util.List;

/**
 * The rows a query answered, with their pagination and a cursor over them.
 */
public interface IResultBean extends Serializable {

	/** @return number of rows */
	int size();

	/** @return the rows */
	List<IResultBeanItem> getResultBeanItems();

	/** @param item row to append */
	void addItem(IResultBeanItem item);

	/** @return whether the cursor has a row left */
	boolean hasNextItem();

	/** @return the row at the cursor, moving it on */
	IResultBeanItem nextItem();

	/** @return the page these rows are */
	PaginationRB getPaginationRB();
}
