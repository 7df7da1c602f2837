/*
 * Wraps a per-pixel lookup as a request-manager command: execute forwards the stored pixel and
 * frequency to getOdsPerPixel and returns the ODs as a LongRangeList.
 */
package esac.archive.pla.sl.server.cmd;

import esac.archive.absi.interfaces.sl.requestmanager.cmd.IRequestManagerCommand;
import esac.archive.pla.common.model.utils.LongRangeList;
import esac.archive.pla.ifsd.model.actions.IQueryManagerPla;

import java.rmi.RemoteException;

/**
 * Answers the ODs that observed a HEALPix pixel at a frequency.
 */
public class GetOdsPerPixelCommand implements IRequestManagerCommand {

	private final IQueryManagerPla queryManager;
	private final Integer pixel;
	private final Integer frequency;

	public GetOdsPerPixelCommand(final IQueryManagerPla queryManager, final Integer pixel, final Integer frequency) {
		this.queryManager = queryManager;
		this.pixel = pixel;
		this.frequency = frequency;
	}

	/**
	 * Narrows the thrown type to RemoteException, the only checked exception the call declares.
	 */
	@Override
	public LongRangeList execute() throws RemoteException {
		return queryManager.getOdsPerPixel(pixel, frequency);
	}
}
