/*
 * Defines the POSTCARD_COSMOLOGY entity as one shared instance with three attributes, registered
 * in declaration order. ICON is a BINARY attribute.
 */
package esac.archive.pla.common.entitymodel;

import esac.archive.absi.interfaces.common.entitymodel.Attribute;
import esac.archive.absi.interfaces.common.entitymodel.LiteralType;

/**
 * The POSTCARD_COSMOLOGY entity: quick-look images of a cosmology product.
 */
public final class EPostcardCosmology extends PlaEntity {

	private static final long serialVersionUID = 1L;

	private static final EPostcardCosmology INSTANCE = new EPostcardCosmology();

	/** Attributes of the entity. */
	public final Attribute POSTCARD_OID = attribute("POSTCARD_OID", LiteralType.LONG);
	public final Attribute COSMOLOGY_OID = attribute("COSMOLOGY_OID", LiteralType.LONG);
	public final Attribute ICON = attribute("ICON", LiteralType.BINARY);

	private EPostcardCosmology() {
		// Without an ordering name, ordering uses the primary attribute. No POSTCARD_COSMOLOGY_OID
		// exists, so both resolve to the first field declared, POSTCARD_OID.
		super("POSTCARD_COSMOLOGY");
	}

	/** @return the entity */
	public static EPostcardCosmology getInstance() {
		return INSTANCE;
	}
}
