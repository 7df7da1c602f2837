/*
 * Defines the DOCUMENT entity as one shared instance with three attributes, registered in
 * declaration order. DOCUMENT_MAP, DOCUMENT_SOURCE_LIST and DOCUMENT_COSMOLOGY repeat these three
 * attribute names.
 */
package esac.archive.pla.common.entitymodel;

import esac.archive.absi.interfaces.common.entitymodel.Attribute;
import esac.archive.absi.interfaces.common.entitymodel.LiteralType;

/**
 * The DOCUMENT entity: documents.
 */
public final class EDocument extends PlaEntity {

	private static final long serialVersionUID = 1L;

	private static final EDocument INSTANCE = new EDocument();

	/** Attributes of the entity. */
	public final Attribute DOCUMENT_OID = attribute("DOCUMENT_OID", LiteralType.LONG);
	public final Attribute DOCUMENT_ID = attribute("DOCUMENT_ID", LiteralType.STRING);
	public final Attribute DOCUMENT_TYPE = attribute("DOCUMENT_TYPE", LiteralType.STRING);

	private EDocument() {
		// Ordered by DOCUMENT_ID rather than by the primary attribute DOCUMENT_OID.
		super("DOCUMENT", "DOCUMENT_ID");
	}

	/** @return the entity */
	public static EDocument getInstance() {
		return INSTANCE;
	}
}
