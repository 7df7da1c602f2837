/* Stand-in for the archive framework: part of the query model (QueryBean). */
package esac.archive.absi.modules.common.querybean;

import esac.archive.absi.interfaces.common.entitymodel.Attribute;

/**
 * An attribute used as a selection item or an operand.
 */
public class AttributeItem implements ScalarItem {

	private static final long serialVersionUID = 1L;

	private final Attribute attribute;

	/** @param attribute the attribute */
	public AttributeItem(final Attribute attribute) {
		this.attribute = attribute;
	}

	/** @return an item for that attribute */
	public static AttributeItem wrapAttribute(final Attribute attribute) {
		return new AttributeItem(attribute);
	}

	/** @return the attribute */
	public Attribute getAttribute() {
		return attribute;
	}

	@Override
	public String toString() {
		return attribute.getCompleteName();
	}
}
