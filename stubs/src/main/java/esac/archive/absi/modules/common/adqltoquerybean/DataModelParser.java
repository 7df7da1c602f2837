/* Stand-in for the archive framework: the data model queries are resolved against. */
package esac.archive.absi.modules.common.adqltoquerybean;

import esac.archive.absi.interfaces.common.entitymodel.Attribute;
import esac.archive.absi.interfaces.common.entitymodel.IEntity;

import java.lang.reflect.Method;

/**
 * Holds the archive's data model (a class with static getInstance() and getEntity(String)) and
 * resolves entity and attribute names in it.
 */
public final class DataModelParser {

	private static Object model;
	private static Method getEntityMethod;

	private DataModelParser() {
	}

	/**
	 * @param modelClassName class of the data model
	 * @throws Exception when the class or its members cannot be reached
	 */
	public static void setModel(final String modelClassName) throws Exception {
		Class<?> modelClass = Class.forName(modelClassName);
		getEntityMethod = modelClass.getMethod("getEntity", String.class);
		model = modelClass.getMethod("getInstance").invoke(null);
	}

	/**
	 * @param name entity name
	 * @return the entity
	 * @throws IllegalArgumentException when the model has no such entity
	 */
	public static IEntity getEntity(final String name) {
		if (model == null) {
			throw new IllegalStateException("No data model set");
		}
		IEntity entity;
		try {
			entity = (IEntity) getEntityMethod.invoke(model, name);
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
		if (entity == null) {
			throw new IllegalArgumentException("Unknown entity: " + name);
		}
		return entity;
	}

	/**
	 * @param completeName ENTITY.ATTRIBUTE
	 * @return the attribute
	 * @throws IllegalArgumentException when the model has no such entity or attribute
	 */
	public static Attribute getAttribute(final String completeName) {
		int dot = completeName.indexOf('.');
		Attribute attribute = dot < 0 ? null : getEntity(completeName.substring(0, dot)).getAttribute(completeName.substring(dot + 1));
		if (attribute == null) {
			throw new IllegalArgumentException("Unknown attribute: " + completeName);
		}
		return attribute;
	}
}
