package esac.archive.pla.common.entitymodel;

import esac.archive.absi.interfaces.common.entitymodel.Attribute;
import esac.archive.absi.interfaces.common.entitymodel.LiteralType;

/**
 * The POSTCARD_MAP entity: quick-look images of a map.
 */
public final class EPostcardMap extends PlaEntity {

	private static final long serialVersionUID = 1L;

	private static final EPostcardMap INSTANCE = new EPostcardMap();

	/** Attributes of the entity. */
	public final Attribute POSTCARD_OID = attribute("POSTCARD_OID", LiteralType.LONG);
	public final Attribute MAP_OID = attribute("MAP_OID", LiteralType.LONG);
	public final Attribute ICON = attribute("ICON", LiteralType.BINARY);

	private EPostcardMap() {
		super("POSTCARD_MAP");
	}

	/** @return the entity */
	public static EPostcardMap getInstance() {
		return INSTANCE;
	}
}
