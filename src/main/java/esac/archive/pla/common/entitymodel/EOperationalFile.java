/*
 * Defines the OPERATIONAL_FILE entity as one shared instance with three attributes, registered in
 * declaration order. OPERATIONAL_FILE_TYPE_OID has the same name as EOperationalFileType's primary
 * attribute.
 */
package esac.archive.pla.common.entitymodel;

import esac.archive.absi.interfaces.common.entitymodel.Attribute;
import esac.archive.absi.interfaces.common.entitymodel.LiteralType;

/**
 * The OPERATIONAL_FILE entity: operational files.
 */
public final class EOperationalFile extends PlaEntity {

	private static final long serialVersionUID = 1L;

	private static final EOperationalFile INSTANCE = new EOperationalFile();

	/** Attributes of the entity. */
	public final Attribute OPERATIONAL_FILE_OID = attribute("OPERATIONAL_FILE_OID", LiteralType.LONG);
	public final Attribute OPERATIONAL_FILE_TYPE_OID = attribute("OPERATIONAL_FILE_TYPE_OID", LiteralType.LONG);
	public final Attribute FILE_ID = attribute("FILE_ID", LiteralType.STRING);

	private EOperationalFile() {
		// Ordered by FILE_ID. OPERATIONAL_FILE_OID is primary because it equals the entity name
		// plus "_OID".
		super("OPERATIONAL_FILE", "FILE_ID");
	}

	/** @return the entity */
	public static EOperationalFile getInstance() {
		return INSTANCE;
	}
}
