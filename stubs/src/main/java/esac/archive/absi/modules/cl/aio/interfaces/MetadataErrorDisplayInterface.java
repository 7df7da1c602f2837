/* Stand-in for the archive framework: the metadata error display a servlet shows. */
package esac.archive.absi.modules.cl.aio.interfaces;

/**
 * Writes the metadata error display to the response.
 */
public interface MetadataErrorDisplayInterface {

	/** Writes the answer to the response. */
	void show() throws Exception;
}
