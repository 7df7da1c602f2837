/*
 * Defines the TIMELINE entity as one shared instance with five attributes, registered in
 * declaration order. OD_OID and FREQUENCY_OID repeat the primary attribute names of EOd and
 * EFrequency.
 */
package esac.archive.pla.common.entitymodel;

import esac.archive.absi.interfaces.common.entitymodel.Attribute;
import esac.archive.absi.interfaces.common.entitymodel.LiteralType;

/**
 * The TIMELINE entity: timelines (TOIs) of one OD and frequency.
 */
public final class ETimeLine extends PlaEntity {

	private static final long serialVersionUID = 1L;

	private static final ETimeLine INSTANCE = new ETimeLine();

	/** Attributes of the entity. */
	public final Attribute TIMELINE_OID = attribute("TIMELINE_OID", LiteralType.LONG);
	public final Attribute TIMELINE_ID = attribute("TIMELINE_ID", LiteralType.STRING);
	public final Attribute TYPE = attribute("TYPE", LiteralType.STRING);
	public final Attribute OD_OID = attribute("OD_OID", LiteralType.LONG);
	public final Attribute FREQUENCY_OID = attribute("FREQUENCY_OID", LiteralType.LONG);

	private ETimeLine() {
		// Ordered by TIMELINE_ID. TIMELINE_OID is primary because it equals the entity name plus
		// "_OID".
		super("TIMELINE", "TIMELINE_ID");
	}

	/** @return the entity */
	public static ETimeLine getInstance() {
		return INSTANCE;
	}
}
