/*
 * Defines the POSTCARD_SOURCE entity as one shared instance with three attributes, registered in
 * declaration order. ICON is a BINARY attribute.
 */
package esac.archive.pla.common.entitymodel;

import esac.archive.absi.interfaces.common.entitymodel.Attribute;
import esac.archive.absi.interfaces.common.entitymodel.LiteralType;

/**
 * The POSTCARD_SOURCE entity: quick-look images of a source.
 */
public final class EPostcardSource extends PlaEntity {

	private static final long serialVersionUID = 1L;

	private static final EPostcardSource INSTANCE = new EPostcardSource();

	/** Attributes of the entity. */
	public final Attribute POSTCARD_OID = attribute("POSTCARD_OID", LiteralType.LONG);
	public final Attribute SOURCE_OID = attribute("SOURCE_OID", LiteralType.LONG);
	public final Attribute ICON = attribute("ICON", LiteralType.BINARY);

	private EPostcardSource() {
		// No ordering name is given, and no POSTCARD_SOURCE_OID exists, so both primary and
		// ordering attribute fall back to the first declared field, POSTCARD_OID.
		super("POSTCARD_SOURCE");
	}

	/** @return the entity */
	public static EPostcardSource getInstance() {
		return INSTANCE;
	}
}
