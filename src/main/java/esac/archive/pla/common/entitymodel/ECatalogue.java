package esac.archive.pla.common.entitymodel;

import esac.archive.absi.interfaces.common.entitymodel.Attribute;
import esac.archive.absi.interfaces.common.entitymodel.LiteralType;

/**
 * The CATALOGUE entity: catalogues of source lists.
 */
public final class ECatalogue extends PlaEntity {

	private static final long serialVersionUID = 1L;

	private static final ECatalogue INSTANCE = new ECatalogue();

	/** Attributes of the entity. */
	public final Attribute CATALOGUE_OID = attribute("CATALOGUE_OID", LiteralType.LONG);
	public final Attribute NAME = attribute("NAME", LiteralType.STRING);

	private ECatalogue() {
		super("CATALOGUE", "NAME");
	}

	/** @return the entity */
	public static ECatalogue getInstance() {
		return INSTANCE;
	}
}
