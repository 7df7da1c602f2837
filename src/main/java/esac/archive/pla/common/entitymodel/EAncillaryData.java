/*
 * Defines the ANCILLARY_DATA entity as one shared instance with two attributes, registered into
 * PlaEntity's list in declaration order.
 */
package esac.archive.pla.common.entitymodel;

import esac.archive.absi.interfaces.common.entitymodel.Attribute;
import esac.archive.absi.interfaces.common.entitymodel.LiteralType;

/**
 * The ANCILLARY_DATA entity: ancillary data files.
 */
public final class EAncillaryData extends PlaEntity {

	private static final long serialVersionUID = 1L;

	private static final EAncillaryData INSTANCE = new EAncillaryData();

	/** Attributes of the entity. */
	public final Attribute ANCILLARY_DATA_OID = attribute("ANCILLARY_DATA_OID", LiteralType.LONG);
	public final Attribute FILE_ID = attribute("FILE_ID", LiteralType.STRING);

	private EAncillaryData() {
		// Ordered by FILE_ID. The primary attribute is ANCILLARY_DATA_OID, because it equals the
		// entity name plus "_OID".
		super("ANCILLARY_DATA", "FILE_ID");
	}

	/** @return the entity */
	public static EAncillaryData getInstance() {
		return INSTANCE;
	}
}
