/*
 * Defines the FREQUENCY entity as one shared instance with two attributes, registered in
 * declaration order.
 */
package esac.archive.pla.common.entitymodel;

import esac.archive.absi.interfaces.common.entitymodel.Attribute;
import esac.archive.absi.interfaces.common.entitymodel.LiteralType;

/**
 * The FREQUENCY entity: observing frequencies.
 */
public final class EFrequency extends PlaEntity {

	private static final long serialVersionUID = 1L;

	private static final EFrequency INSTANCE = new EFrequency();

	/** Attributes of the entity. */
	public final Attribute FREQUENCY_OID = attribute("FREQUENCY_OID", LiteralType.LONG);
	public final Attribute VALUE = attribute("VALUE", LiteralType.INTEGER);

	private EFrequency() {
		// Ordered by VALUE, an INTEGER attribute. FREQUENCY_OID stays primary by the "_OID" rule,
		// and ETimeLine repeats that name.
		super("FREQUENCY", "VALUE");
	}

	/** @return the entity */
	public static EFrequency getInstance() {
		return INSTANCE;
	}
}
