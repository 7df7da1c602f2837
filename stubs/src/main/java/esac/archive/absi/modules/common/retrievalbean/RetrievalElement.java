/* Stand-in for the archive framework: a data retrieval request or its answer. */
package esac.archive.absi.modules.common.retrievalbean;

import java.io.Serializable;
import java.util.Hashtable;

/**
 * One product to retrieve, described by its keys and values.
 */
public class RetrievalElement implements Serializable {

	private static final long serialVersionUID = 1L;

	private final Hashtable<String, Object> hashtable;

	/** @param hashtable the keys and values that describe the product */
	public RetrievalElement(final Hashtable<String, Object> hashtable) {
		this.hashtable = hashtable;
	}

	/** @return the value under that key */
	public Object getValue(final String key) {
		return hashtable.get(key);
	}

	/** @return the keys and values */
	public Hashtable<String, Object> getHashtable() {
		return hashtable;
	}

	@Override
	public String toString() {
		return hashtable.toString();
	}
}
