/* Stand-in for the archive framework: turns the rows of a product request into retrieval elements. */
package esac.archive.absi.modules.cl.aio.interfaces;

import esac.archive.absi.interfaces.common.resultbean.IResultBean;
import esac.archive.absi.modules.common.retrievalbean.RetrievalElement;

import java.util.HashSet;

/**
 * The project's conversion of product request rows into retrieval elements.
 */
public interface RetrievalBeanFactoryInterface {

	/** @return one retrieval element per product the rows name */
	HashSet<RetrievalElement> getRetrievalElementSet(IResultBean resultBean);
}
