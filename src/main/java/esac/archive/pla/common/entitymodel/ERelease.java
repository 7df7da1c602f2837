/*
 * Defines the RELEASE entity as one shared instance with three attributes, registered in
 * declaration order.
 */
package esac.archive.pla.common.entitymodel;

import esac.archive.absi.interfaces.common.entitymodel.Attribute;
import esac.archive.absi.interfaces.common.entitymodel.LiteralType;

/**
 * The RELEASE entity: data releases.
 */
public final class ERelease extends PlaEntity {

	private static final long serialVersionUID = 1L;

	private static final ERelease INSTANCE = new ERelease();

	/** Attributes of the entity. */
	public final Attribute RELEASE_OID = attribute("RELEASE_OID", LiteralType.LONG);
	public final Attribute NAME = attribute("NAME", LiteralType.STRING);
	public final Attribute DATE = attribute("DATE", LiteralType.DATE);

	private ERelease() {
		// Ordered by the DATE attribute rather than NAME. RELEASE_OID stays primary by the "_OID"
		// rule.
		super("RELEASE", "DATE");
	}

	/** @return the entity */
	public static ERelease getInstance() {
		return INSTANCE;
	}
}
