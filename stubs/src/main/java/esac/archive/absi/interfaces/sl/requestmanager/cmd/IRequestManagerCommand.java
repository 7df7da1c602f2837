/* Stand-in for the archive framework: a command the request manager runs. */
package esac.archive.absi.interfaces.sl.requestmanager.cmd;

/**
 * One action against the back end.
 */
public interface IRequestManagerCommand {

	/** @return the action's result */
	Object execute() throws Exception;
}
