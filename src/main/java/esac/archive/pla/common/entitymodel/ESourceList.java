/*
 * Defines the SOURCE_LIST entity as one shared instance with four attributes, registered in
 * declaration order. CATALOGUE_OID repeats the name of ECatalogue's primary attribute, and
 * FREQUENCY is an INTEGER.
 */
package esac.archive.pla.common.entitymodel;

import esac.archive.absi.interfaces.common.entitymodel.Attribute;
import esac.archive.absi.interfaces.common.entitymodel.LiteralType;

/**
 * The SOURCE_LIST entity: source lists.
 */
public final class ESourceList extends PlaEntity {

	private static final long serialVersionUID = 1L;

	private static final ESourceList INSTANCE = new ESourceList();

	/** Attributes of the entity. */
	public final Attribute SOURCE_LIST_OID = attribute("SOURCE_LIST_OID", LiteralType.LONG);
	public final Attribute CATALOGUE_OID = attribute("CATALOGUE_OID", LiteralType.LONG);
	public final Attribute NAME = attribute("NAME", LiteralType.STRING);
	public final Attribute FREQUENCY = attribute("FREQUENCY", LiteralType.INTEGER);

	private ESourceList() {
		// Ordered by NAME. SOURCE_LIST_OID is primary because it equals the entity name plus
		// "_OID".
		super("SOURCE_LIST", "NAME");
	}

	/** @return the entity */
	public static ESourceList getInstance() {
		return INSTANCE;
	}
}
