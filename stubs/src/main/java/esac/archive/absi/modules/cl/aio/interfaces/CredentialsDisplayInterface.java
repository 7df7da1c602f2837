/* Stand-in for the archive framework: the credentials display a servlet shows. */
package esac.archive.absi.modules.cl.aio.interfaces;

/**
 * Writes the credentials display to the response.
 */
public interface CredentialsDisplayInterface {

	/** Writes the answer to the response. */
	void show() throws Exception;
}
