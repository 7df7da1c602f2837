/*
 * Defines the DOCUMENT_COSMOLOGY entity as one shared instance: the three DOCUMENT attribute names
 * plus COSMOLOGY_OID, a name shared with ECosmology's primary attribute.
 */
package esac.archive.pla.common.entitymodel;

import esac.archive.absi.interfaces.common.entitymodel.Attribute;
import esac.archive.absi.interfaces.common.entitymodel.LiteralType;

/**
 * The DOCUMENT_COSMOLOGY entity: documents of a cosmology product.
 */
public final class EDocumentCosmology extends PlaEntity {

	private static final long serialVersionUID = 1L;

	private static final EDocumentCosmology INSTANCE = new EDocumentCosmology();

	/** Attributes of the entity. */
	public final Attribute DOCUMENT_OID = attribute("DOCUMENT_OID", LiteralType.LONG);
	public final Attribute DOCUMENT_ID = attribute("DOCUMENT_ID", LiteralType.STRING);
	public final Attribute DOCUMENT_TYPE = attribute("DOCUMENT_TYPE", LiteralType.STRING);
	public final Attribute COSMOLOGY_OID = attribute("COSMOLOGY_OID", LiteralType.LONG);

	private EDocumentCosmology() {
		// Ordered by DOCUMENT_ID. No attribute is named DOCUMENT_COSMOLOGY_OID, so
		// getPrimaryAttribute falls back to the first registered one, DOCUMENT_OID. Reordering the
		// fields would change the primary attribute.
		super("DOCUMENT_COSMOLOGY", "DOCUMENT_ID");
	}

	/** @return the entity */
	public static EDocumentCosmology getInstance() {
		return INSTANCE;
	}
}
