/* Stand-in for the archive framework: an attribute of an entity of the data model. */
package esac.archive.absi.interfaces.common.entitymodel;

import java.io.Serializable;

/**
 * An attribute of an entity; two attributes are equal when their complete names are.
 */
public class Attribute implements Serializable {

	private static final long serialVersionUID = 1L;

	private final IEntity entity;
	private final String attributeName;
	private final LiteralType literalType;

	/**
	 * @param entity entity the attribute belongs to
	 * @param attributeName name without the entity prefix
	 * @param literalType type of its values
	 */
	public Attribute(final IEntity entity, final String attributeName, final LiteralType literalType) {
		this.entity = entity;
		this.attributeName = attributeName;
		this.literalType = literalType;
	}

	/** @return the entity the attribute belongs to */
	public IEntity getEntity() {
		return entity;
	}

	/** @return the name without the entity prefix */
	public String getAttributeName() {
		return attributeName;
	}

	/** @return ENTITY.ATTRIBUTE */
	public String getCompleteName() {
		return entity.getEntityName() + "." + attributeName;
	}

	/** @return the type of its values */
	public LiteralType getLiteralType() {
		return literalType;
	}

	@Override
	public boolean equals(final Object other) {
		return other instanceof Attribute && ((Attribute) other).getCompleteName().equals(getCompleteName());
	}

	@Override
	public int hashCode() {
		return getCompleteName().hashCode();
	}

	@Override
	public String toString() {
		return getCompleteName();
	}
}
