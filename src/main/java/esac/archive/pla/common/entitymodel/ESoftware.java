/*
 * Defines the SOFTWARE entity as one shared instance with two attributes, registered in
 * declaration order.
 */
package esac.archive.pla.common.entitymodel;

import esac.archive.absi.interfaces.common.entitymodel.Attribute;
import esac.archive.absi.interfaces.common.entitymodel.LiteralType;

/**
 * The SOFTWARE entity: software files.
 */
public final class ESoftware extends PlaEntity {

	private static final long serialVersionUID = 1L;

	private static final ESoftware INSTANCE = new ESoftware();

	/** Attributes of the entity. */
	public final Attribute SOFTWARE_OID = attribute("SOFTWARE_OID", LiteralType.LONG);
	public final Attribute FILE_ID = attribute("FILE_ID", LiteralType.STRING);

	private ESoftware() {
		// Ordered by FILE_ID. SOFTWARE_OID is primary by the entity name plus "_OID" rule.
		super("SOFTWARE", "FILE_ID");
	}

	/** @return the entity */
	public static ESoftware getInstance() {
		return INSTANCE;
	}
}
