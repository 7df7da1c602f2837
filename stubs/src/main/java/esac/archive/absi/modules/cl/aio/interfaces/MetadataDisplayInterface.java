/* Stand-in for the archive framework: the metadata display a servlet shows. */
package esac.archive.absi.modules.cl.aio.interfaces;

/**
 * Writes the metadata display to the response.
 */
public interface MetadataDisplayInterface {

	/** Writes the answer to the response. */
	void show() throws Exception;
}
