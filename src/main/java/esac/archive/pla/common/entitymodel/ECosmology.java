/*
 * Defines the COSMOLOGY entity as one shared instance with three attributes, registered in
 * declaration order. COSMOLOGY_TYPE_OID has the same name as the primary attribute of
 * ECosmologyType.
 */
package esac.archive.pla.common.entitymodel;

import esac.archive.absi.interfaces.common.entitymodel.Attribute;
import esac.archive.absi.interfaces.common.entitymodel.LiteralType;

/**
 * The COSMOLOGY entity: cosmology products.
 */
public final class ECosmology extends PlaEntity {

	private static final long serialVersionUID = 1L;

	private static final ECosmology INSTANCE = new ECosmology();

	/** Attributes of the entity. */
	public final Attribute COSMOLOGY_OID = attribute("COSMOLOGY_OID", LiteralType.LONG);
	public final Attribute COSMOLOGY_TYPE_OID = attribute("COSMOLOGY_TYPE_OID", LiteralType.LONG);
	public final Attribute FILE_ID = attribute("FILE_ID", LiteralType.STRING);

	private ECosmology() {
		// Ordered by FILE_ID, while getPrimaryAttribute resolves to COSMOLOGY_OID through the
		// entity name plus "_OID" rule.
		super("COSMOLOGY", "FILE_ID");
	}

	/** @return the entity */
	public static ECosmology getInstance() {
		return INSTANCE;
	}
}
