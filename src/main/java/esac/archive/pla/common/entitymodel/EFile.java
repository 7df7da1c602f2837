/*
 * Defines the FILE entity as one shared instance with two attributes, registered in declaration
 * order.
 */
package esac.archive.pla.common.entitymodel;

import esac.archive.absi.interfaces.common.entitymodel.Attribute;
import esac.archive.absi.interfaces.common.entitymodel.LiteralType;

/**
 * The FILE entity: generic files.
 */
public final class EFile extends PlaEntity {

	private static final long serialVersionUID = 1L;

	private static final EFile INSTANCE = new EFile();

	/** Attributes of the entity. */
	public final Attribute FILE_OID = attribute("FILE_OID", LiteralType.LONG);
	public final Attribute FILE_ID = attribute("FILE_ID", LiteralType.STRING);

	private EFile() {
		// Ordered by FILE_ID. FILE_OID is primary by the entity name plus "_OID" rule.
		super("FILE", "FILE_ID");
	}

	/** @return the entity */
	public static EFile getInstance() {
		return INSTANCE;
	}
}
