/*
 * Defines the POSH entity as one shared instance with three attributes, registered in declaration
 * order.
 */
package esac.archive.pla.common.entitymodel;

import esac.archive.absi.interfaces.common.entitymodel.Attribute;
import esac.archive.absi.interfaces.common.entitymodel.LiteralType;

/**
 * The POSH entity: pointing history files.
 */
public final class EPosh extends PlaEntity {

	private static final long serialVersionUID = 1L;

	private static final EPosh INSTANCE = new EPosh();

	/** Attributes of the entity. */
	public final Attribute POSH_OID = attribute("POSH_OID", LiteralType.LONG);
	public final Attribute TYPE = attribute("TYPE", LiteralType.STRING);
	public final Attribute FILE_ID = attribute("FILE_ID", LiteralType.STRING);

	private EPosh() {
		// Ordered by FILE_ID rather than TYPE. POSH_OID is primary by the entity name plus "_OID"
		// rule.
		super("POSH", "FILE_ID");
	}

	/** @return the entity */
	public static EPosh getInstance() {
		return INSTANCE;
	}
}
