package esac.archive.pla.common.entitymodel;

import esac.archive.absi.interfaces.common.entitymodel.Attribute;
import esac.archive.absi.interfaces.common.entitymodel.LiteralType;

/**
 * The HPR entity: HEALPix ring files.
 */
public final class EHpr extends PlaEntity {

	private static final long serialVersionUID = 1L;

	private static final EHpr INSTANCE = new EHpr();

	/** Attributes of the entity. */
	public final Attribute HPR_OID = attribute("HPR_OID", LiteralType.LONG);
	public final Attribute FILE_ID = attribute("FILE_ID", LiteralType.STRING);

	private EHpr() {
		super("HPR", "FILE_ID");
	}

	/** @return the entity */
	public static EHpr getInstance() {
		return INSTANCE;
	}
}
