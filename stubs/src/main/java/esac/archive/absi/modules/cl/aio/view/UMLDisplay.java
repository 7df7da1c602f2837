/* Stand-in for the archive framework: the description of an entity of the data model. */
package esac.archive.absi.modules.cl.aio.view;

import esac.archive.absi.interfaces.common.entitymodel.Attribute;
import esac.archive.absi.interfaces.common.entitymodel.IEntity;
import esac.archive.absi.modules.common.adqltoquerybean.DataModelParser;

import java.io.IOException;

import javax.servlet.http.HttpServletResponse;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Writes an entity's attributes with their types, as JSON or as text.
 */
public class UMLDisplay {

	private final HttpServletResponse response;
	private final String resourceClass;
	private final String returnType;

	/**
	 * @param response where the description is written
	 * @param resourceClass name of the entity
	 * @param returnType JSON, else text
	 */
	public UMLDisplay(final HttpServletResponse response, final String resourceClass, final String returnType) {
		this.response = response;
		this.resourceClass = resourceClass;
		this.returnType = returnType;
	}

	/** Writes the description; an unknown entity is answered with 400. */
	public void show() throws IOException {
		final IEntity entity = DataModelParser.getEntity(resourceClass);
		if (entity == null) {
			response.setStatus(HttpServletResponse.SC_BAD_REQUEST);
			response.setContentType("text/plain");
			response.getWriter().print("Unknown resource class: " + resourceClass);
		} else if ("JSON".equalsIgnoreCase(returnType)) {
			final JSONArray attributes = new JSONArray();
			for (final Attribute attribute : entity.getAttributes()) {
				attributes.put(new JSONObject().put("name", attribute.getCompleteName()).put("type", attribute.getLiteralType().name()));
			}
			response.setContentType("application/json");
			response.getWriter().print(new JSONObject().put("entity", entity.getEntityName()).put("attributes", attributes));
		} else {
			final StringBuilder text = new StringBuilder(entity.getEntityName()).append('\n');
			for (final Attribute attribute : entity.getAttributes()) {
				text.append('\t').append(attribute.getCompleteName()).append(' ').append(attribute.getLiteralType()).append('\n');
			}
			response.setContentType("text/plain");
			response.getWriter().print(text);
		}
	}
}
