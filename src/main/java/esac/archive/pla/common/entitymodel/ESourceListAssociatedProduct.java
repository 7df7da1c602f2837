/*
 * Defines the SOURCE_LIST_ASSOCIATED_PRODUCT entity as one shared instance with three attributes,
 * registered in declaration order. SOURCE_LIST_OID has the same name as ESourceList's primary
 * attribute.
 */
package esac.archive.pla.common.entitymodel;

import esac.archive.absi.interfaces.common.entitymodel.Attribute;
import esac.archive.absi.interfaces.common.entitymodel.LiteralType;

/**
 * The SOURCE_LIST_ASSOCIATED_PRODUCT entity: products associated to a source list.
 */
public final class ESourceListAssociatedProduct extends PlaEntity {

	private static final long serialVersionUID = 1L;

	private static final ESourceListAssociatedProduct INSTANCE = new ESourceListAssociatedProduct();

	/** Attributes of the entity. */
	public final Attribute SOURCE_LIST_ASSOCIATED_PRODUCT_OID = attribute("SOURCE_LIST_ASSOCIATED_PRODUCT_OID", LiteralType.LONG);
	public final Attribute SOURCE_LIST_OID = attribute("SOURCE_LIST_OID", LiteralType.LONG);
	public final Attribute FILE_ID = attribute("FILE_ID", LiteralType.STRING);

	private ESourceListAssociatedProduct() {
		// Ordered by FILE_ID. The long SOURCE_LIST_ASSOCIATED_PRODUCT_OID still matches the entity
		// name plus "_OID", so it is the primary attribute regardless of field order.
		super("SOURCE_LIST_ASSOCIATED_PRODUCT", "FILE_ID");
	}

	/** @return the entity */
	public static ESourceListAssociatedProduct getInstance() {
		return INSTANCE;
	}
}
