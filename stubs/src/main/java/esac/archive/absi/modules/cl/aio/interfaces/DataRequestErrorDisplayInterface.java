/* Stand-in for the archive framework: the data request error display a servlet shows. */
package esac.archive.absi.modules.cl.aio.interfaces;

/**
 * Writes the data request error display to the response.
 */
public interface DataRequestErrorDisplayInterface {

	/** Writes the answer to the response. */
	void show() throws Exception;
}
