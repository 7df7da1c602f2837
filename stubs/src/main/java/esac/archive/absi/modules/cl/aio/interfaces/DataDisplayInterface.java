/* Stand-in for the archive framework: the data display a servlet shows. */
package esac.archive.absi.modules.cl.aio.interfaces;

/**
 * Writes the data display to the response.
 */
public interface DataDisplayInterface {

	/** Writes the answer to the response. */
	void show() throws Exception;
}
