/* Stand-in for the archive framework: the rows a query answered. */
package esac.archive.absi.modules.common.resultbean;

import esac.archive.absi.interfaces.common.resultbean.IResultBean;
import esac.archive.absi.interfaces.common.resultbean.IResultBeanItem;

import java.util.ArrayList;
import java.util.List;

/**
 * The rows a query answered; an empty bean is a first page with no rows.
 */
public class ResultBean implements IResultBean {

	private static final long serialVersionUID = 1L;

	private final List<IResultBeanItem> items = new ArrayList<IResultBeanItem>();
	private PaginationRB paginationRB = new PaginationRB(1, 0, 0);
	private int cursor = 0;

	@Override
	public int size() {
		return items.size();
	}

	@Override
	public List<IResultBeanItem> getResultBeanItems() {
		return items;
	}

	@Override
	public void addItem(final IResultBeanItem item) {
		items.add(item);
	}

	@Override
	public boolean hasNextItem() {
		return cursor < items.size();
	}

	@Override
	public IResultBeanItem nextItem() {
		return items.get(cursor++);
	}

	@Override
	public PaginationRB getPaginationRB() {
		return paginationRB;
	}

	/** @param paginationRB the page these rows are */
	public void setPaginationRB(final PaginationRB paginationRB) {
		this.paginationRB = paginationRB;
	}
}
