/* Stand-in for the archive back end: the small archive data set (standin/archive.json) and queries evaluated on it. */
package standin;

import esac.archive.absi.interfaces.common.entitymodel.Attribute;
import esac.archive.absi.interfaces.common.entitymodel.IEntity;
import esac.archive.absi.interfaces.common.entitymodel.LiteralType;
import esac.archive.absi.interfaces.common.resultbean.IResultBean;
import esac.archive.absi.modules.common.querybean.AttributeItem;
import esac.archive.absi.modules.common.querybean.Between;
import esac.archive.absi.modules.common.querybean.Comparison;
import esac.archive.absi.modules.common.querybean.Condition;
import esac.archive.absi.modules.common.querybean.Conjunction;
import esac.archive.absi.modules.common.querybean.Disjunction;
import esac.archive.absi.modules.common.querybean.EntityItem;
import esac.archive.absi.modules.common.querybean.LiteralItem;
import esac.archive.absi.modules.common.querybean.OrderBy;
import esac.archive.absi.modules.common.querybean.QueryBean;
import esac.archive.absi.modules.common.querybean.ScalarItem;
import esac.archive.absi.modules.common.querybean.SelectionItem;
import esac.archive.absi.modules.common.querybean.geometry.Circle;
import esac.archive.absi.modules.common.querybean.geometry.GeometricalCondition;
import esac.archive.absi.modules.common.resultbean.PaginationRB;
import esac.archive.absi.modules.common.resultbean.ResultBean;
import esac.archive.absi.modules.common.resultbean.ResultBeanItem;
import esac.archive.pla.common.entitymodel.PLAModel;
import esac.archive.pla.common.model.transferobjects.DetectorSetTO;
import esac.archive.pla.common.model.transferobjects.MapExtensionColumnTO;
import esac.archive.pla.common.model.transferobjects.MapExtensionTO;
import esac.archive.pla.common.model.transferobjects.OffTimelineTO;
import esac.archive.pla.common.model.transferobjects.ReleaseTO;
import esac.archive.pla.common.model.transferobjects.SciTimelineTO;
import esac.archive.pla.common.model.transferobjects.TimelineTO;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Rows per entity, keyed by attribute name. A row's *_OID column links it to the row of that entity, so an attribute
 * of another entity (e.g. FREQUENCY.VALUE on a TIMELINE row) is read from the linked row.
 */
final class ArchiveData {

	private final Map<String, List<Map<String, Object>>> rows = new HashMap<String, List<Map<String, Object>>>();
	private final Map<String, JSONObject> users = new LinkedHashMap<String, JSONObject>();

	/** Loads the data set and makes one OD row per day of the OD range. */
	ArchiveData() throws IOException, ParseException {
		JSONObject json = new JSONObject(resource("/standin/archive.json"));
		JSONObject entities = json.getJSONObject("rows");
		for (String entity : entities.keySet()) {
			List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
			for (Object row : entities.getJSONArray(entity).toList()) {
				list.add(new LinkedHashMap<String, Object>((Map<String, Object>) row));
			}
			rows.put(entity, list);
		}
		JSONObject range = json.getJSONObject("odRange");
		long start = date(range.getString("firstStart")).getTime();
		List<Map<String, Object>> ods = new ArrayList<Map<String, Object>>();
		for (int od = range.getInt("first"); od <= range.getInt("last"); od++) {
			Map<String, Object> row = new LinkedHashMap<String, Object>();
			row.put("OD_OID", range.getInt("oidOffset") + od);
			row.put("OD_NUMBER", od);
			row.put("START_TIME_UTC", new Date(start + (od - range.getInt("first")) * 86400000L));
			row.put("END_TIME_UTC", new Date(start + (od - range.getInt("first") + 1) * 86400000L - 1000));
			ods.add(row);
		}
		rows.put("OD", ods);
		JSONArray list = json.getJSONArray("users");
		for (int i = 0; i < list.length(); i++) {
			users.put(list.getJSONObject(i).getString("NAME"), list.getJSONObject(i));
		}
	}

	/** @return the text of a class path resource */
	static String resource(final String name) throws IOException {
		try (InputStream in = ArchiveData.class.getResourceAsStream(name)) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	/** @return the date of "yyyy-MM-dd[ HH:mm:ss]" in UTC */
	static Date date(final String text) throws ParseException {
		SimpleDateFormat format = new SimpleDateFormat(text.length() > 10 ? "yyyy-MM-dd HH:mm:ss" : "yyyy-MM-dd");
		format.setTimeZone(TimeZone.getTimeZone("UTC"));
		return format.parse(text);
	}

	/** @return the user of that name, or null */
	JSONObject user(final String name) {
		return name == null ? null : users.get(name);
	}

	/** @return the rows of an entity */
	List<Map<String, Object>> rows(final String entity) {
		List<Map<String, Object>> list = rows.get(entity);
		return list == null ? new ArrayList<Map<String, Object>>() : list;
	}

	/** @return the rows of an entity whose column has that value (compared as text) */
	List<Map<String, Object>> find(final String entity, final String column, final Object value) {
		List<Map<String, Object>> found = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> row : rows(entity)) {
			if (row.get(column) != null && String.valueOf(row.get(column)).equals(String.valueOf(value))) {
				found.add(row);
			}
		}
		return found;
	}

	/** @return the row of the target entity this row is, or links to through its *_OID columns, or null */
	Map<String, Object> linked(final String entity, final Map<String, Object> row, final String target, final int depth) {
		if (entity.equals(target)) {
			return row;
		}
		for (Map.Entry<String, Object> column : row.entrySet()) {
			String next = column.getKey().replaceFirst("_OID$", "");
			if (depth < 3 && column.getKey().endsWith("_OID") && !next.equals(entity) && rows.containsKey(next)) {
				List<Map<String, Object>> nextRows = find(next, column.getKey(), column.getValue());
				Map<String, Object> found = nextRows.isEmpty() ? null : linked(next, nextRows.get(0), target, depth + 1);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** @return the value of an attribute, of the row's entity or of an entity it links to, in the attribute's type */
	Object value(final String entity, final Map<String, Object> row, final Attribute attribute) {
		Map<String, Object> target = linked(entity, row, attribute.getEntity().getEntityName(), 0);
		return target == null ? null : typed(target.get(attribute.getAttributeName()), attribute.getLiteralType());
	}

	private static Object typed(final Object raw, final LiteralType type) {
		if (raw == null || raw == JSONObject.NULL) {
			return null;
		}
		try {
			switch (type) {
			case LONG: return raw instanceof Number ? (Object) ((Number) raw).longValue() : Long.valueOf(raw.toString());
			case INTEGER: return raw instanceof Number ? (Object) ((Number) raw).intValue() : Integer.valueOf(raw.toString());
			case DOUBLE: return raw instanceof Number ? (Object) ((Number) raw).doubleValue() : Double.valueOf(raw.toString());
			case BOOLEAN: return raw instanceof Boolean ? raw : Boolean.valueOf(raw.toString());
			case DATE: return raw instanceof Date ? raw : date(raw.toString());
			case BINARY: return raw;
			default: return raw.toString();
			}
		} catch (ParseException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Runs a query: the rows of the main entity (the core entity, else the selected entity the others link from) that
	 * match the filter, ordered and paged, each answered as the selection asks.
	 */
	IResultBean execute(final QueryBean query, final IEntity core) {
		List<SelectionItem> items = query.getSelectionItems();
		final String main = core != null ? core.getEntityName() : mainEntity(items);
		List<Map<String, Object>> matching = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> row : rows(main)) {
			if (matches(main, row, query.getSearchFilter())) {
				matching.add(row);
			}
		}
		List<OrderBy> order = new ArrayList<OrderBy>(query.getOrderByList() == null ? new ArrayList<OrderBy>() : query.getOrderByList());
		IEntity mainEntity = PLAModel.getInstance().getEntity(main);
		if (order.isEmpty() && mainEntity != null && mainEntity.getOrderByAttribute() != null) {
			order.add(new OrderBy(new AttributeItem(mainEntity.getOrderByAttribute())));
		}
		for (int i = order.size() - 1; i >= 0; i--) {
			final OrderBy by = order.get(i);
			Comparator<Map<String, Object>> comparator = Comparator.<Map<String, Object>, Object>comparing(
				row -> value(main, row, by.getItem().getAttribute()), Comparator.nullsLast(ArchiveData::compare));
			matching.sort(Boolean.FALSE.equals(by.isAscending()) ? comparator.reversed() : comparator);
		}
		int total = matching.size();
		int page = 1;
		int pageSize = total;
		if (query.getPagination() != null && query.getPagination().getPageSize() != null) {
			page = query.getPagination().getPage() == null ? 1 : query.getPagination().getPage();
			pageSize = query.getPagination().getPageSize();
			matching = matching.subList(Math.min(total, (page - 1) * pageSize), Math.min(total, page * pageSize));
		}
		ResultBean result = new ResultBean();
		for (Map<String, Object> row : matching) {
			if (items.size() == 1 && items.get(0) instanceof EntityItem) {
				IEntity entity = ((EntityItem) items.get(0)).getEntity();
				result.addItem(entityRow(entity, linked(main, row, entity.getEntityName(), 0)));
				continue;
			}
			ResultBeanItem item = new ResultBeanItem();
			for (SelectionItem selected : items) {
				if (selected instanceof EntityItem) {
					IEntity entity = ((EntityItem) selected).getEntity();
					Map<String, Object> target = linked(main, row, entity.getEntityName(), 0);
					item.setAttribute(selected, target == null ? null : entityRow(entity, target));
				} else if (selected instanceof AttributeItem) {
					item.setAttribute(((AttributeItem) selected).getAttribute(), value(main, row, ((AttributeItem) selected).getAttribute()));
				}
			}
			result.addItem(item);
		}
		result.setPaginationRB(new PaginationRB(page, pageSize, total));
		return result;
	}

	private String mainEntity(final List<SelectionItem> items) {
		List<String> entities = new ArrayList<String>();
		for (SelectionItem item : items) {
			IEntity entity = item instanceof EntityItem ? ((EntityItem) item).getEntity()
				: item instanceof AttributeItem ? ((AttributeItem) item).getAttribute().getEntity() : null;
			if (entity != null && !entities.contains(entity.getEntityName())) {
				entities.add(entity.getEntityName());
			}
		}
		if (entities.isEmpty()) {
			throw new IllegalArgumentException("The query selects nothing");
		}
		for (String candidate : entities) {
			boolean linksAll = !rows(candidate).isEmpty();
			for (String other : entities) {
				linksAll = linksAll && linked(candidate, rows(candidate).get(0), other, 0) != null;
			}
			if (linksAll) {
				return candidate;
			}
		}
		return entities.get(0);
	}

	/** @return a row of an entity keyed by its attributes, as the model's transfer object where it has one */
	ResultBeanItem entityRow(final IEntity entity, final Map<String, Object> row) {
		if (row == null) {
			return null;
		}
		ResultBeanItem item;
		String type = String.valueOf(row.get("TYPE"));
		switch (entity.getEntityName()) {
		case "RELEASE": item = new ReleaseTO(); break;
		case "DETECTOR_SET": item = new DetectorSetTO(); break;
		case "MAP_EXTENSION":
			MapExtensionTO extension = new MapExtensionTO();
			List<Object> names = (List<Object>) row.get("COLUMNS");
			for (int i = 0; names != null && i < names.size(); i++) {
				extension.getColumns().add(new MapExtensionColumnTO(names.get(i).toString(), i + 1));
			}
			item = extension;
			break;
		case "TIMELINE":
			if ("SCI".equals(type)) {
				SciTimelineTO sci = new SciTimelineTO();
				for (Map<String, Object> linkedRow : find("TIMELINE", "SCI_TIMELINE_OID", row.get("TIMELINE_OID"))) {
					if ("PTG".equals(linkedRow.get("TYPE"))) {
						sci.setPointing((TimelineTO) entityRow(entity, linkedRow));
					} else if ("OFF".equals(linkedRow.get("TYPE"))) {
						sci.getOffTimelines().add((OffTimelineTO) entityRow(entity, linkedRow));
					}
				}
				item = sci;
			} else if ("OFF".equals(type)) {
				OffTimelineTO off = new OffTimelineTO();
				off.setRingHalf((Boolean) row.get("RING_HALF"));
				item = off;
			} else {
				item = new TimelineTO();
			}
			break;
		default: item = new ResultBeanItem();
		}
		for (Attribute attribute : entity.getAttributes()) {
			item.setAttribute(attribute, typed(row.get(attribute.getAttributeName()), attribute.getLiteralType()));
		}
		return item;
	}

	private boolean matches(final String entity, final Map<String, Object> row, final Condition condition) {
		if (condition == null) {
			return true;
		}
		if (condition instanceof Conjunction || condition instanceof Disjunction) {
			boolean all = condition instanceof Conjunction;
			for (Condition part : all ? ((Conjunction) condition).getConditions() : ((Disjunction) condition).getConditions()) {
				if (matches(entity, row, part) != all) {
					return !all;
				}
			}
			return all;
		}
		if (condition instanceof Between) {
			Between between = (Between) condition;
			Object value = operand(entity, row, between.getOperand());
			return value != null && compare(value, operand(entity, row, between.getLow())) >= 0
				&& compare(value, operand(entity, row, between.getHigh())) <= 0;
		}
		if (condition instanceof GeometricalCondition) {
			return observes(entity, row, (Circle) ((GeometricalCondition) condition).getLeftOperand());
		}
		Comparison comparison = (Comparison) condition;
		Object left = operand(entity, row, comparison.getLeftOperand());
		if (comparison.getRightOperand() == null) {
			return (comparison.getType() == Comparison.Type.NE) == (left != null);
		}
		Object right = operand(entity, row, comparison.getRightOperand());
		if (left == null || right == null) {
			return false;
		}
		switch (comparison.getType()) {
		case EQ: return compare(left, right) == 0;
		case NE: return compare(left, right) != 0;
		case LT: return compare(left, right) < 0;
		case LE: return compare(left, right) <= 0;
		case GT: return compare(left, right) > 0;
		case GE: return compare(left, right) >= 0;
		default:
			StringBuilder regex = new StringBuilder();
			for (String part : right.toString().split("(?=[%_])|(?<=[%_])")) {
				regex.append(part.equals("%") ? ".*" : part.equals("_") ? "." : Pattern.quote(part));
			}
			return Pattern.compile(regex.toString(), Pattern.CASE_INSENSITIVE | Pattern.DOTALL).matcher(left.toString()).matches();
		}
	}

	/** A row observes a circle when the coverage of its OD at its frequency meets it. */
	private boolean observes(final String entity, final Map<String, Object> row, final Circle circle) {
		Map<String, Object> od = linked(entity, row, "OD", 0);
		Map<String, Object> frequency = linked(entity, row, "FREQUENCY", 0);
		return od != null && frequency != null && Sky.meets(od, frequency,
			Sky.vector(circle.getCenter().getLongitude().getDegrees(), circle.getCenter().getLatitude().getDegrees()), circle.getRadius().getDegrees());
	}

	private Object operand(final String entity, final Map<String, Object> row, final ScalarItem item) {
		return item instanceof AttributeItem ? value(entity, row, ((AttributeItem) item).getAttribute()) : ((LiteralItem) item).getValue();
	}

	/** @return the order of two values: numbers and dates by value, the rest as text */
	static int compare(final Object a, final Object b) {
		if (a instanceof Date && b instanceof Date) {
			return ((Date) a).compareTo((Date) b);
		}
		if (a instanceof Number || b instanceof Number) {
			try {
				return Double.compare(Double.parseDouble(a.toString()), Double.parseDouble(b.toString()));
			} catch (NumberFormatException e) {
				return a.toString().compareTo(b.toString());
			}
		}
		return a.toString().compareTo(b.toString());
	}
}
