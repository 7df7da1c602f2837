/* Stand-in for the archive framework: part of the query model (QueryBean). */
package esac.archive.absi.modules.common.querybean;

import esac.archive.absi.interfaces.common.entitymodel.IEntity;

/**
 * Selects a whole entity; equal to another item of the same entity.
 */
public class EntityItem implements SelectionItem {

	private static final long serialVersionUID = 1L;

	private final IEntity entity;

	/** @param entity the entity selected */
	public EntityItem(final IEntity entity) {
		this.entity = entity;
	}

	/** @return the entity selected */
	public IEntity getEntity() {
		return entity;
	}

	@Override
	public boolean equals(final Object other) {
		return other instanceof EntityItem && ((EntityItem) other).entity.getEntityName().equals(entity.getEntityName());
	}

	@Override
	public int hashCode() {
		return entity.getEntityName().hashCode();
	}

	@Override
	public String toString() {
		return entity.getEntityName();
	}
}
