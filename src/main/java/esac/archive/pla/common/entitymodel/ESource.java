package esac.archive.pla.common.entitymodel;

import esac.archive.absi.interfaces.common.entitymodel.Attribute;
import esac.archive.absi.interfaces.common.entitymodel.LiteralType;

/**
 * The SOURCE entity: sources of the source lists.
 */
public final class ESource extends PlaEntity {

	private static final long serialVersionUID = 1L;

	private static final ESource INSTANCE = new ESource();

	/** Attributes of the entity. */
	public final Attribute SOURCE_OID = attribute("SOURCE_OID", LiteralType.LONG);
	public final Attribute SOURCE_LIST_OID = attribute("SOURCE_LIST_OID", LiteralType.LONG);
	public final Attribute NAME = attribute("NAME", LiteralType.STRING);

	private ESource() {
		super("SOURCE", "NAME");
	}

	/** @return the entity */
	public static ESource getInstance() {
		return INSTANCE;
	}
}
