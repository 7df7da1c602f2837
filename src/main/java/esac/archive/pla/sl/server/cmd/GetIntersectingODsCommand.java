/*
 * Wraps a region-coverage lookup as a request-manager command: the constructor keeps the query
 * manager, region and frequencies, and execute forwards them to getIntersectingODs, returning for
 * each frequency its ODs as merged ranges.
 */
package esac.archive.pla.sl.server.cmd;

import esac.archive.absi.interfaces.sl.requestmanager.cmd.IRequestManagerCommand;
import esac.archive.absi.modules.common.querybean.geometry.IShape;
import esac.archive.pla.common.model.utils.LongRangeList;
import esac.archive.pla.ifsd.model.actions.IQueryManagerPla;

import java.util.List;
import java.util.Map;

/**
 * Answers, per frequency, the ODs whose sky coverage meets a region.
 */
public class GetIntersectingODsCommand implements IRequestManagerCommand {

	private final IQueryManagerPla queryManager;
	private final IShape roi;
	private final List<Integer> frequencies;

	public GetIntersectingODsCommand(final IQueryManagerPla queryManager, final IShape roi, final List<Integer> frequencies) {
		this.queryManager = queryManager;
		this.roi = roi;
		this.frequencies = frequencies;
	}

	/**
	 * Declared to throw Exception, though the call inside declares only RemoteException.
	 */
	@Override
	public Map<Integer, LongRangeList> execute() throws Exception {
		return queryManager.getIntersectingODs(roi, frequencies);
	}
}
