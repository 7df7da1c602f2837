/*
 * Defines the DOCUMENT_SOURCE_LIST entity as one shared instance: the three DOCUMENT attribute
 * names plus SOURCE_LIST_OID, the name of ESourceList's primary attribute.
 */
package esac.archive.pla.common.entitymodel;

import esac.archive.absi.interfaces.common.entitymodel.Attribute;
import esac.archive.absi.interfaces.common.entitymodel.LiteralType;

/**
 * The DOCUMENT_SOURCE_LIST entity: documents of a source list.
 */
public final class EDocumentSourceList extends PlaEntity {

	private static final long serialVersionUID = 1L;

	private static final EDocumentSourceList INSTANCE = new EDocumentSourceList();

	/** Attributes of the entity. */
	public final Attribute DOCUMENT_OID = attribute("DOCUMENT_OID", LiteralType.LONG);
	public final Attribute DOCUMENT_ID = attribute("DOCUMENT_ID", LiteralType.STRING);
	public final Attribute DOCUMENT_TYPE = attribute("DOCUMENT_TYPE", LiteralType.STRING);
	public final Attribute SOURCE_LIST_OID = attribute("SOURCE_LIST_OID", LiteralType.LONG);

	private EDocumentSourceList() {
		// Ordered by DOCUMENT_ID. No attribute matches DOCUMENT_SOURCE_LIST_OID, so
		// getPrimaryAttribute returns the first registered attribute, DOCUMENT_OID. Declaration
		// order therefore decides the primary attribute.
		super("DOCUMENT_SOURCE_LIST", "DOCUMENT_ID");
	}

	/** @return the entity */
	public static EDocumentSourceList getInstance() {
		return INSTANCE;
	}
}
