/*
 * Defines the MAP_EXTENSION entity as one shared instance with three attributes, registered in
 * declaration order. MAP_OID repeats the name of EMap's primary attribute.
 */
package esac.archive.pla.common.entitymodel;

import esac.archive.absi.interfaces.common.entitymodel.Attribute;
import esac.archive.absi.interfaces.common.entitymodel.LiteralType;

/**
 * The MAP_EXTENSION entity: extensions of a map file.
 */
public final class EMapExtension extends PlaEntity {

	private static final long serialVersionUID = 1L;

	private static final EMapExtension INSTANCE = new EMapExtension();

	/** Attributes of the entity. */
	public final Attribute MAP_EXTENSION_OID = attribute("MAP_EXTENSION_OID", LiteralType.LONG);
	public final Attribute MAP_OID = attribute("MAP_OID", LiteralType.LONG);
	public final Attribute EXTENSION_INDEX = attribute("EXTENSION_INDEX", LiteralType.INTEGER);

	private EMapExtension() {
		// No ordering name is passed, so getOrderByAttribute returns the primary attribute, which
		// is MAP_EXTENSION_OID under the "_OID" rule.
		super("MAP_EXTENSION");
	}

	/** @return the entity */
	public static EMapExtension getInstance() {
		return INSTANCE;
	}
}
