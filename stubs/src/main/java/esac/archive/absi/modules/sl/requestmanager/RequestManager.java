/* Stand-in for the archive framework: runs a command. */
package esac.archive.absi.modules.sl.requestmanager;

import esac.archive.absi.interfaces.sl.requestmanager.IRequestManager;
import esac.archive.absi.interfaces.sl.requestmanager.cmd.IRequestManagerCommand;

/**
 * Runs the command it was given.
 */
public class RequestManager implements IRequestManager {

	private final IRequestManagerCommand command;

	/** @param command the command to run */
	public RequestManager(final IRequestManagerCommand command) {
		this.command = command;
	}

	@Override
	public Object process() throws Exception {
		return command.execute();
	}
}
