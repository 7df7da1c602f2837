/* Stand-in for the archive framework: turns the ADQL the program produces into a QueryBean. */
package esac.archive.absi.modules.common.adqltoquerybean;

import esac.archive.absi.interfaces.common.entitymodel.Attribute;
import esac.archive.absi.interfaces.common.entitymodel.LiteralType;
import esac.archive.absi.modules.common.adqltoquerybean.bean.AliasTable;
import esac.archive.absi.modules.common.querybean.AttributeItem;
import esac.archive.absi.modules.common.querybean.Between;
import esac.archive.absi.modules.common.querybean.Comparison;
import esac.archive.absi.modules.common.querybean.Condition;
import esac.archive.absi.modules.common.querybean.Conjunction;
import esac.archive.absi.modules.common.querybean.Disjunction;
import esac.archive.absi.modules.common.querybean.EntityItem;
import esac.archive.absi.modules.common.querybean.LiteralItem;
import esac.archive.absi.modules.common.querybean.OrderBy;
import esac.archive.absi.modules.common.querybean.PaginationQB;
import esac.archive.absi.modules.common.querybean.QueryBean;
import esac.archive.absi.modules.common.querybean.SelectionItem;
import esac.archive.absi.modules.common.querybean.geometry.Circle;
import esac.archive.absi.modules.common.querybean.geometry.GeometricalCondition;
import esac.archive.absi.modules.common.querybean.geometry.coordinatesystems.Angle;
import esac.archive.absi.modules.common.querybean.geometry.coordinatesystems.GalacticCoordinates;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.log4j.Logger;

/**
 * Parses {@code SELECT items FROM entity [WHERE condition] [ORDER BY attribute [ASC|DESC], ...]}:
 * items are entities or ENTITY.ATTRIBUTE; conditions compare an attribute with literals
 * (= != <> < <= > >= LIKE, BETWEEN), combine with AND, OR and parentheses, or are
 * CONTAINS(CIRCLE('GALACTIC',lon,lat,radius),name)=1. Names resolve through DataModelParser.
 */
public class QueryBeanFactory {

	private static final Logger LOG = Logger.getLogger(QueryBeanFactory.class);

	/** Groups: quoted string, number, name, symbol (the order of Kind). */
	private static final Pattern TOKEN = Pattern.compile(
			"\\s*(?:'((?:[^']|'')*)'|(\\d+(?:\\.\\d*)?(?:[eE][+-]?\\d+)?|\\.\\d+)|([A-Za-z_][\\w.]*)|(<=|>=|<>|!=|[=<>(),+-]))");

	private static final Map<String, Comparison.Type> OPERATORS = Map.of("=", Comparison.Type.EQ, "!=", Comparison.Type.NE,
			"<>", Comparison.Type.NE, "<", Comparison.Type.LT, "<=", Comparison.Type.LE, ">", Comparison.Type.GT,
			">=", Comparison.Type.GE, "LIKE", Comparison.Type.LIKE);

	private enum Kind { STRING, NUMBER, NAME, SYMBOL, END }

	/**
	 * @param adql the query
	 * @param pagination the page wanted
	 * @param resourceClass the resource class the query is for
	 * @return the query as a query bean, without order unless the query gives one
	 * @throws Exception when the query cannot be read or names what the model lacks
	 */
	public QueryBean getQueryBean(final String adql, final PaginationQB pagination, final String resourceClass) throws Exception {
		LOG.debug("[getQueryBean] " + resourceClass + ": " + adql);
		QueryBean query = new Parser(adql).query();
		query.setPagination(pagination);
		return query;
	}

	/** A recursive-descent parser over the tokens of one query. */
	private static final class Parser {

		private final List<Kind> kinds = new ArrayList<Kind>();
		private final List<String> texts = new ArrayList<String>();
		private int pos;

		Parser(final String adql) {
			Matcher matcher = TOKEN.matcher(adql);
			for (int at = 0; !adql.substring(at).isBlank(); at = matcher.end()) {
				if (!matcher.region(at, adql.length()).lookingAt()) {
					throw new IllegalArgumentException("Cannot read the query at: " + adql.substring(at).trim());
				}
				for (int group = 1; group <= 4; group++) {
					if (matcher.group(group) != null) {
						kinds.add(Kind.values()[group - 1]);
						texts.add(group == 1 ? matcher.group(1).replace("''", "'") : matcher.group(group));
					}
				}
			}
			kinds.add(Kind.END);
			texts.add("");
		}

		QueryBean query() throws Exception {
			expect("SELECT");
			List<SelectionItem> items = new ArrayList<SelectionItem>();
			do {
				String name = name();
				items.add(name.indexOf('.') < 0 ? new EntityItem(DataModelParser.getEntity(name))
						: new AttributeItem(DataModelParser.getAttribute(name)));
			} while (accept(","));
			expect("FROM");
			DataModelParser.getEntity(name());
			QueryBean query = new QueryBean();
			query.setSelectionItems(items);
			if (accept("WHERE")) {
				query.setSearchFilter(or());
			}
			if (accept("ORDER")) {
				expect("BY");
				List<OrderBy> order = new ArrayList<OrderBy>();
				do {
					AttributeItem item = new AttributeItem(DataModelParser.getAttribute(name()));
					boolean descending = accept("DESC");
					if (!descending) {
						accept("ASC");
					}
					order.add(new OrderBy(item, !descending));
				} while (accept(","));
				query.setOrderByList(order);
			}
			next(Kind.END);
			return query;
		}

		private Condition or() throws Exception {
			List<Condition> conditions = new ArrayList<Condition>(List.of(and()));
			while (accept("OR")) {
				conditions.add(and());
			}
			return conditions.size() == 1 ? conditions.get(0) : new Disjunction(conditions);
		}

		private Condition and() throws Exception {
			List<Condition> conditions = new ArrayList<Condition>(List.of(primary()));
			while (accept("AND")) {
				conditions.add(primary());
			}
			return conditions.size() == 1 ? conditions.get(0) : new Conjunction(conditions);
		}

		private Condition primary() throws Exception {
			if (accept("(")) {
				Condition condition = or();
				expect(")");
				return condition;
			}
			if (accept("CONTAINS")) {
				return contains();
			}
			Attribute attribute = DataModelParser.getAttribute(name());
			AttributeItem left = new AttributeItem(attribute);
			if (accept("BETWEEN")) {
				LiteralItem low = literal(attribute.getLiteralType());
				expect("AND");
				return new Between(left, low, literal(attribute.getLiteralType()));
			}
			Comparison.Type type = kinds.get(pos) == Kind.STRING ? null : OPERATORS.get(texts.get(pos).toUpperCase());
			if (type == null) {
				throw new IllegalArgumentException("Expected a comparison after " + attribute + " at: " + here());
			}
			pos++;
			return new Comparison(type, left, literal(type == Comparison.Type.LIKE ? LiteralType.STRING : attribute.getLiteralType()));
		}

		private Condition contains() {
			expect("(");
			expect("CIRCLE");
			expect("(");
			String system = next(Kind.STRING);
			if (!"GALACTIC".equalsIgnoreCase(system)) {
				throw new IllegalArgumentException("Unsupported coordinate system: " + system);
			}
			double[] values = new double[3];
			for (int i = 0; i < values.length; i++) {
				expect(",");
				values[i] = Double.parseDouble(number());
			}
			expect(")");
			expect(",");
			String target = next(Kind.NAME);
			expect(")");
			expect("=");
			expect("1");
			return new GeometricalCondition(new Circle(new GalacticCoordinates(new Angle(values[0], Angle.Unit.DEGREES),
					new Angle(values[1], Angle.Unit.DEGREES)), new Angle(values[2], Angle.Unit.DEGREES)), target);
		}

		private LiteralItem literal(final LiteralType type) throws Exception {
			return new LiteralItem(kinds.get(pos) == Kind.STRING ? next(Kind.STRING) : number(), type);
		}

		private String number() {
			String sign = accept("-") ? "-" : "";
			if (sign.isEmpty()) {
				accept("+");
			}
			return sign + next(Kind.NUMBER);
		}

		private String name() {
			String name = next(Kind.NAME);
			Hashtable<?, ?> aliases = AliasTable.getALIAS_TABLE();
			Object value = aliases == null ? null : aliases.get(name);
			return value == null ? name : value.toString();
		}

		private boolean accept(final String word) {
			if (kinds.get(pos) == Kind.STRING || !texts.get(pos).equalsIgnoreCase(word)) {
				return false;
			}
			pos++;
			return true;
		}

		private void expect(final String word) {
			if (!accept(word)) {
				throw new IllegalArgumentException("Expected " + word + " at: " + here());
			}
		}

		private String next(final Kind kind) {
			if (kinds.get(pos) != kind) {
				throw new IllegalArgumentException("Expected " + kind.name().toLowerCase() + " at: " + here());
			}
			return texts.get(pos++);
		}

		private String here() {
			return kinds.get(pos) == Kind.END ? "end of query" : String.join(" ", texts.subList(pos, Math.min(pos + 5, texts.size() - 1)));
		}
	}
}
