/*
 * Resolves an astronomical target name to equatorial coordinates by querying a TargetResolver with
 * the service type named in the constructor. It converts the first object found into RA/Dec angles
 * with a matching epoch. When nothing matches it returns null, and it turns unavailable services
 * and invalid data into archive exceptions.
 */
package esac.archive.pla.sl.server.cmd;

import esac.archive.absi.interfaces.common.model.exceptions.RemoteServiceException;
import esac.archive.absi.interfaces.common.model.exceptions.RuntimeArchiveNestedException;
import esac.archive.absi.interfaces.sl.requestmanager.cmd.IRequestManagerCommand;
import esac.archive.absi.modules.common.querybean.geometry.coordinatesystems.Angle;
import esac.archive.absi.modules.common.querybean.geometry.coordinatesystems.EquatorialCoordinates;
import esac.archive.absi.modules.sl.targetresolver.AstronomicalObject;
import esac.archive.absi.modules.sl.targetresolver.TargetResolver;
import esac.archive.absi.modules.sl.targetresolver.exceptions.EmptyResultException;
import esac.archive.absi.modules.sl.targetresolver.exceptions.InvalidDataException;
import esac.archive.absi.modules.sl.targetresolver.exceptions.NoServicesAvailableException;

import java.util.Collection;

/**
 * Service requester command:
 * 
 * 		Uses a TargetResolver object to perform the specified query to the 
 * 		target resolver service.
 */
public class ResolveTargetCommand implements IRequestManagerCommand {
	
	protected String targetName;
	protected String service;
	
	public ResolveTargetCommand(String targetName, String service) {
		this.targetName = targetName;
		this.service = service;
	}

	@Override
	public EquatorialCoordinates execute() 
			throws RemoteServiceException {

		TargetResolver resolver;
		TargetResolver.ResolverType resolverType;
		Collection<AstronomicalObject> objects;
		try {
			resolver = new TargetResolver();
			// valueOf needs the exact enum constant name. An unknown service throws
			// IllegalArgumentException and a null one throws NullPointerException, and none of the
			// catch blocks below handle either.
			resolverType = TargetResolver.ResolverType.valueOf(service);
			objects = resolver.resolve(targetName, resolverType);
			// An empty result and an EmptyResultException both end in null, so callers must treat
			// null as "not found".
			if (objects.size() <= 0) {
				return null;
			} else {
				// Only the first object from the iterator is used; any further matches are
				// ignored.
				AstronomicalObject object = objects.iterator().next();
				// RA is read in hours and Dec in degrees. The epoch maps B1950 to B1950 and every
				// other value to J2000.
				return new EquatorialCoordinates (
							new Angle (object.getRaInHours(), Angle.Unit.HOURS),
							new Angle (object.getDecInDegrees(), Angle.Unit.DEGREES),
							object.getEpoch().equals(TargetResolver.Epoch.B1950) ? 
									EquatorialCoordinates.Epoch.B1950 : 
									EquatorialCoordinates.Epoch.J2000);
			}
		} catch (NoServicesAvailableException e) {
			throw new RemoteServiceException(e);
		} catch (InvalidDataException e) {
			// The method declares only RemoteServiceException, so RuntimeArchiveNestedException
			// must be unchecked and reaches callers without a throws clause.
			throw new RuntimeArchiveNestedException (e);
		} catch (EmptyResultException e) {
			return null;
		}
	}
}
