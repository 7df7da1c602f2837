/* Stand-in for the archive framework: a data retrieval request or its answer. */
package esac.archive.absi.modules.common.retrievalresultbean;

import java.io.Serializable;
import java.net.URL;
import java.util.List;

/**
 * Where the retrieved data can be read.
 */
public class RetrievalResultbean implements Serializable {

	private static final long serialVersionUID = 1L;

	private final List<URL> dataLocationsArray;

	/** @param dataLocationsArray the data locations */
	public RetrievalResultbean(final List<URL> dataLocationsArray) {
		this.dataLocationsArray = dataLocationsArray;
	}

	/** @return the data locations */
	public List<URL> getDataLocationsArray() {
		return dataLocationsArray;
	}
}
