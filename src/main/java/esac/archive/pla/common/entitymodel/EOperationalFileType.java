/*
 * Defines the OPERATIONAL_FILE_TYPE entity as one shared instance with two attributes, registered
 * in declaration order.
 */
package esac.archive.pla.common.entitymodel;

import esac.archive.absi.interfaces.common.entitymodel.Attribute;
import esac.archive.absi.interfaces.common.entitymodel.LiteralType;

/**
 * The OPERATIONAL_FILE_TYPE entity: types of operational files.
 */
public final class EOperationalFileType extends PlaEntity {

	private static final long serialVersionUID = 1L;

	private static final EOperationalFileType INSTANCE = new EOperationalFileType();

	/** Attributes of the entity. */
	public final Attribute OPERATIONAL_FILE_TYPE_OID = attribute("OPERATIONAL_FILE_TYPE_OID", LiteralType.LONG);
	public final Attribute NAME = attribute("NAME", LiteralType.STRING);

	private EOperationalFileType() {
		// Ordered by NAME. OPERATIONAL_FILE_TYPE_OID is primary by the "_OID" rule, and
		// EOperationalFile repeats that name.
		super("OPERATIONAL_FILE_TYPE", "NAME");
	}

	/** @return the entity */
	public static EOperationalFileType getInstance() {
		return INSTANCE;
	}
}
