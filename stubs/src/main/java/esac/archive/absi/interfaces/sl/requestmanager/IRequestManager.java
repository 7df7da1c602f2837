/* Stand-in for the archive framework: runs a command. */
package esac.archive.absi.interfaces.sl.requestmanager;

/**
 * Runs the command it was given.
 */
public interface IRequestManager {

	/** @return the command's result */
	Object process() throws Exception;
}
