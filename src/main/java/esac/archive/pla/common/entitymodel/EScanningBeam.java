/*
 * Defines the SCANNING_BEAM entity as one shared instance with two attributes, registered in
 * declaration order.
 */
package esac.archive.pla.common.entitymodel;

import esac.archive.absi.interfaces.common.entitymodel.Attribute;
import esac.archive.absi.interfaces.common.entitymodel.LiteralType;

/**
 * The SCANNING_BEAM entity: scanning beam files.
 */
public final class EScanningBeam extends PlaEntity {

	private static final long serialVersionUID = 1L;

	private static final EScanningBeam INSTANCE = new EScanningBeam();

	/** Attributes of the entity. */
	public final Attribute SCANNING_BEAM_OID = attribute("SCANNING_BEAM_OID", LiteralType.LONG);
	public final Attribute FILE_ID = attribute("FILE_ID", LiteralType.STRING);

	private EScanningBeam() {
		// Ordered by FILE_ID. SCANNING_BEAM_OID is primary because it equals the entity name plus
		// "_OID".
		super("SCANNING_BEAM", "FILE_ID");
	}

	/** @return the entity */
	public static EScanningBeam getInstance() {
		return INSTANCE;
	}
}
