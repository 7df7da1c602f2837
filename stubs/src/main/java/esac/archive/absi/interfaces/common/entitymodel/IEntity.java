/* Stand-in for the archive framework: an entity of the archive's data model. */
package esac.archive.absi.interfaces.common.entitymodel;

import java.io.Serializable;
import java.util.List;

/**
 * An entity of the data model: a name and its attributes.
 */
public interface IEntity extends Serializable {

	/** @return the entity name, as used in queries */
	String getEntityName();

	/** @return the attribute of that name (without the entity prefix), or null */
	Attribute getAttribute(String attributeName);

	/** @return every attribute of the entity, in declaration order */
	List<Attribute> getAttributes();

	/** @return the attribute that identifies a row (its OID) */
	Attribute getPrimaryAttribute();

	/** @return the attribute rows are ordered by */
	Attribute getOrderByAttribute();
}
