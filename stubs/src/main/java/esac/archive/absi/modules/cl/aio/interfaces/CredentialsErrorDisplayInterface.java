/* Stand-in for the archive framework: the credentials error display a servlet shows. */
package esac.archive.absi.modules.cl.aio.interfaces;

/**
 * Writes the credentials error display to the response.
 */
public interface CredentialsErrorDisplayInterface {

	/** Writes the answer to the response. */
	void show() throws Exception;
}
