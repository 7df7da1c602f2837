/*
 * Defines the COSMOLOGY_TYPE entity as one shared instance whose two attributes are registered in
 * declaration order.
 */
package esac.archive.pla.common.entitymodel;

import esac.archive.absi.interfaces.common.entitymodel.Attribute;
import esac.archive.absi.interfaces.common.entitymodel.LiteralType;

/**
 * The COSMOLOGY_TYPE entity: types of cosmology products.
 */
public final class ECosmologyType extends PlaEntity {

	private static final long serialVersionUID = 1L;

	private static final ECosmologyType INSTANCE = new ECosmologyType();

	/** Attributes of the entity. */
	public final Attribute COSMOLOGY_TYPE_OID = attribute("COSMOLOGY_TYPE_OID", LiteralType.LONG);
	public final Attribute NAME = attribute("NAME", LiteralType.STRING);

	private ECosmologyType() {
		// Ordered by NAME. COSMOLOGY_TYPE_OID is the primary attribute by the "_OID" suffix rule,
		// and ECosmology repeats that attribute name.
		super("COSMOLOGY_TYPE", "NAME");
	}

	/** @return the entity */
	public static ECosmologyType getInstance() {
		return INSTANCE;
	}
}
