/* Stand-in for the archive framework: a data retrieval request or its answer. */
package esac.archive.absi.modules.common.retrievalbean;

import java.io.Serializable;
import java.util.Set;

/**
 * A retrieval: the user, the compression, the products and the data medium (LOOSE for separate files).
 */
public class RetrievalBean implements Serializable {

	private static final long serialVersionUID = 1L;

	private final String user;
	private final String compression;
	private final Set<RetrievalElement> retrievalElementSet;
	private String dataMedium;

	/**
	 * @param user user name
	 * @param compression packing (TAR)
	 * @param retrievalElementSet the products
	 */
	public RetrievalBean(final String user, final String compression, final Set<RetrievalElement> retrievalElementSet) {
		this.user = user;
		this.compression = compression;
		this.retrievalElementSet = retrievalElementSet;
	}

	public String getUser() {
		return user;
	}

	public Set<RetrievalElement> getRetrievalElementSet() {
		return retrievalElementSet;
	}

	public String getDataMedium() {
		return dataMedium;
	}

	public void setDataMedium(final String dataMedium) {
		this.dataMedium = dataMedium;
	}

	@Override
	public String toString() {
		return "user=" + user + " compression=" + compression + " medium=" + dataMedium + " " + retrievalElementSet;
	}
}
