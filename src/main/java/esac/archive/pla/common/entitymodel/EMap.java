/*
 * Defines the MAP entity as one shared instance with four attributes, registered in declaration
 * order. FREQUENCY here is an INTEGER attribute, not the FREQUENCY_OID key name.
 */
package esac.archive.pla.common.entitymodel;

import esac.archive.absi.interfaces.common.entitymodel.Attribute;
import esac.archive.absi.interfaces.common.entitymodel.LiteralType;

/**
 * The MAP entity: sky maps.
 */
public final class EMap extends PlaEntity {

	private static final long serialVersionUID = 1L;

	private static final EMap INSTANCE = new EMap();

	/** Attributes of the entity. */
	public final Attribute MAP_OID = attribute("MAP_OID", LiteralType.LONG);
	public final Attribute MAP_ID = attribute("MAP_ID", LiteralType.STRING);
	public final Attribute TYPE = attribute("TYPE", LiteralType.STRING);
	public final Attribute FREQUENCY = attribute("FREQUENCY", LiteralType.INTEGER);

	private EMap() {
		// Ordered by MAP_ID, while MAP_OID is primary because it equals the entity name plus
		// "_OID".
		super("MAP", "MAP_ID");
	}

	/** @return the entity */
	public static EMap getInstance() {
		return INSTANCE;
	}
}
