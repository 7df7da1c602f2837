package esac.archive.pla.ifsd.model.actions;

import esac.archive.absi.interfaces.common.transferobjects.controls.UserTO;
import esac.archive.absi.interfaces.ifsd.model.IQueryManagerIfsd;
import esac.archive.absi.modules.common.querybean.geometry.IShape;
import esac.archive.pla.common.model.transferobjects.NewsTO;
import esac.archive.pla.common.model.utils.LongRangeList;

import java.rmi.RemoteException;
import java.util.List;
import java.util.Map;

/**
 * The archive's query manager, with the calls the service layer adds to the framework's.
 */
public interface IQueryManagerPla extends IQueryManagerIfsd {

	/** Stores a news item; published ones are shown at once. */
	void doIngestNews(NewsTO news, boolean published) throws RemoteException;

	/** @return per frequency, the ODs whose sky coverage meets the region */
	Map<Integer, LongRangeList> getIntersectingODs(IShape roi, List<Integer> frequencies) throws RemoteException;

	/** @return the ODs that observed the HEALPix pixel at that frequency */
	LongRangeList getOdsPerPixel(Integer pixel, Integer frequency) throws RemoteException;

	/** Records that the user did that action. */
	void logUserAction(UserTO user, String userAction) throws RemoteException;
}
