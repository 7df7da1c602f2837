/*
 * Holds an entity's name, an optional ordering-attribute name and the attributes its subclass
 * registers by calling attribute() from field initialisers. Attribute lookups ignore case, and the
 * primary attribute is found by a naming rule. Equality, hashing and deserialisation all go by the
 * entity name.
 */
package esac.archive.pla.common.entitymodel;

import esac.archive.absi.interfaces.common.entitymodel.Attribute;
import esac.archive.absi.interfaces.common.entitymodel.IEntity;
import esac.archive.absi.interfaces.common.entitymodel.LiteralType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Base of the archive's entities: a name and the attributes the subclass registers.
 */
public abstract class PlaEntity implements IEntity {

	private static final long serialVersionUID = 1L;

	private final String entityName;
	private final String orderByName;
	/**
	 * Already exists when subclass field initialisers call attribute(), since superclass
	 * initialisation finishes first. It keeps declaration order, which decides the fallback
	 * primary attribute.
	 */
	private final List<Attribute> attributes = new ArrayList<Attribute>();

	/** @param entityName entity name, ordered by its primary attribute */
	protected PlaEntity(final String entityName) {
		this(entityName, null);
	}

	protected PlaEntity(final String entityName, final String orderByName) {
		this.entityName = entityName;
		this.orderByName = orderByName;
	}

	/** Registers an attribute of this entity. */
	protected final Attribute attribute(final String name, final LiteralType type) {
		Attribute attribute = new Attribute(this, name, type);
		attributes.add(attribute);
		return attribute;
	}

	@Override
	public String getEntityName() {
		return entityName;
	}

	@Override
	public Attribute getAttribute(final String attributeName) {
		for (Attribute attribute : attributes) {
			if (attribute.getAttributeName().equalsIgnoreCase(attributeName)) {
				return attribute;
			}
		}
		return null;
	}

	@Override
	public List<Attribute> getAttributes() {
		return Collections.unmodifiableList(attributes);
	}

	@Override
	public Attribute getPrimaryAttribute() {
		// For COSMOLOGY this finds COSMOLOGY_OID. For POSTCARD_MAP no POSTCARD_MAP_OID exists, so
		// the first registered attribute, POSTCARD_OID, is used. At least one attribute must be
		// registered, or get(0) throws.
		Attribute primary = getAttribute(entityName + "_OID");
		return primary == null ? attributes.get(0) : primary;
	}

	@Override
	public Attribute getOrderByAttribute() {
		// An ordering name that matches no registered attribute gives null here, not the primary
		// attribute.
		return orderByName == null ? getPrimaryAttribute() : getAttribute(orderByName);
	}

	@Override
	public boolean equals(final Object other) {
		// Compares names case-sensitively, unlike the lookups, and accepts any IEntity
		// implementation.
		return other instanceof IEntity && entityName.equals(((IEntity) other).getEntityName());
	}

	@Override
	public int hashCode() {
		return entityName.hashCode();
	}

	@Override
	public String toString() {
		return entityName;
	}

	/** @return the model's instance of the entity read from a stream */
	protected Object readResolve() {
		// Replaces a deserialized copy with the model's instance of that name, or with null if the
		// model lists none.
		return PLAModel.getInstance().getEntity(entityName);
	}
}
