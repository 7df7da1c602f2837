/*
 * Defines the SIMULATED_MAP entity as one shared instance with two attributes, registered in
 * declaration order.
 */
package esac.archive.pla.common.entitymodel;

import esac.archive.absi.interfaces.common.entitymodel.Attribute;
import esac.archive.absi.interfaces.common.entitymodel.LiteralType;

/**
 * The SIMULATED_MAP entity: simulated maps.
 */
public final class ESimulatedMap extends PlaEntity {

	private static final long serialVersionUID = 1L;

	private static final ESimulatedMap INSTANCE = new ESimulatedMap();

	/** Attributes of the entity. */
	public final Attribute SIMULATED_MAP_OID = attribute("SIMULATED_MAP_OID", LiteralType.LONG);
	public final Attribute FILE_ID = attribute("FILE_ID", LiteralType.STRING);

	private ESimulatedMap() {
		// Ordered by FILE_ID. SIMULATED_MAP_OID is primary because it equals the entity name plus
		// "_OID".
		super("SIMULATED_MAP", "FILE_ID");
	}

	/** @return the entity */
	public static ESimulatedMap getInstance() {
		return INSTANCE;
	}
}
