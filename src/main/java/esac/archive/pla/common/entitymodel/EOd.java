/*
 * Defines the OD entity as one shared instance with four attributes, registered in declaration
 * order. Two of them are DATE attributes bounding each row in time.
 */
package esac.archive.pla.common.entitymodel;

import esac.archive.absi.interfaces.common.entitymodel.Attribute;
import esac.archive.absi.interfaces.common.entitymodel.LiteralType;

/**
 * The OD entity: observation days.
 */
public final class EOd extends PlaEntity {

	private static final long serialVersionUID = 1L;

	private static final EOd INSTANCE = new EOd();

	/** Attributes of the entity. */
	public final Attribute OD_OID = attribute("OD_OID", LiteralType.LONG);
	public final Attribute OD_NUMBER = attribute("OD_NUMBER", LiteralType.LONG);
	public final Attribute START_TIME_UTC = attribute("START_TIME_UTC", LiteralType.DATE);
	public final Attribute END_TIME_UTC = attribute("END_TIME_UTC", LiteralType.DATE);

	private EOd() {
		// Ordered by OD_NUMBER, a LONG attribute, while OD_OID remains the primary attribute by
		// the "_OID" rule.
		super("OD", "OD_NUMBER");
	}

	/** @return the entity */
	public static EOd getInstance() {
		return INSTANCE;
	}
}
