/*
 * Defines the DETECTOR_SET entity as one shared instance with two attributes, registered in
 * declaration order.
 */
package esac.archive.pla.common.entitymodel;

import esac.archive.absi.interfaces.common.entitymodel.Attribute;
import esac.archive.absi.interfaces.common.entitymodel.LiteralType;

/**
 * The DETECTOR_SET entity: detector sets.
 */
public final class EDetectorSet extends PlaEntity {

	private static final long serialVersionUID = 1L;

	private static final EDetectorSet INSTANCE = new EDetectorSet();

	/** Attributes of the entity. */
	public final Attribute DETECTOR_SET_OID = attribute("DETECTOR_SET_OID", LiteralType.LONG);
	public final Attribute NAME = attribute("NAME", LiteralType.STRING);

	private EDetectorSet() {
		// Ordered by NAME. DETECTOR_SET_OID is picked as primary because it equals the entity name
		// plus "_OID".
		super("DETECTOR_SET", "NAME");
	}

	/** @return the entity */
	public static EDetectorSet getInstance() {
		return INSTANCE;
	}
}
