/*
 * Defines the DOCUMENT_MAP entity as one shared instance: the three DOCUMENT attribute names plus
 * MAP_OID, the name of EMap's primary attribute.
 */
package esac.archive.pla.common.entitymodel;

import esac.archive.absi.interfaces.common.entitymodel.Attribute;
import esac.archive.absi.interfaces.common.entitymodel.LiteralType;

/**
 * The DOCUMENT_MAP entity: documents of a map.
 */
public final class EDocumentMap extends PlaEntity {

	private static final long serialVersionUID = 1L;

	private static final EDocumentMap INSTANCE = new EDocumentMap();

	/** Attributes of the entity. */
	public final Attribute DOCUMENT_OID = attribute("DOCUMENT_OID", LiteralType.LONG);
	public final Attribute DOCUMENT_ID = attribute("DOCUMENT_ID", LiteralType.STRING);
	public final Attribute DOCUMENT_TYPE = attribute("DOCUMENT_TYPE", LiteralType.STRING);
	public final Attribute MAP_OID = attribute("MAP_OID", LiteralType.LONG);

	private EDocumentMap() {
		// Ordered by DOCUMENT_ID. DOCUMENT_MAP_OID does not exist, so the primary attribute is the
		// first field declared, DOCUMENT_OID, and that field must stay first.
		super("DOCUMENT_MAP", "DOCUMENT_ID");
	}

	/** @return the entity */
	public static EDocumentMap getInstance() {
		return INSTANCE;
	}
}
