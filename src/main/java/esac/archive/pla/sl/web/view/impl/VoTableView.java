/*
 * Writes one page of query results as a VOTable 1.2 XML document to the print writer. When
 * streamedFormat is set, successive pages form a single document: the XML prolog and FIELD list go
 * out only with page 1, and the closing tags only once the page's last element reaches the item
 * count. Both the FIELD list and each TR are built by columns(), which turns one row's attribute
 * map into name, datatype and value triples. A fresh VoTableExtraFieldsModel per row gathers URL
 * pattern values while attributes are added, then appends the link columns last.
 */
package esac.archive.pla.sl.web.view.impl;

import esac.archive.absi.interfaces.common.entitymodel.Attribute;
import esac.archive.absi.interfaces.common.resultbean.IResultBean;
import esac.archive.absi.interfaces.common.resultbean.IResultBeanItem;
import esac.archive.absi.modules.common.querybean.EntityItem;
import esac.archive.absi.modules.common.querybean.FunctionItem;
import esac.archive.absi.modules.common.resultbean.PaginationRB;
import esac.archive.absi.modules.common.resultbean.ResultBeanItem;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * Metadata output as a VOTable 1.2 document: one FIELD per exported column (of the first row), one
 * TR per row, and the download / quick-look / details links when set.
 */
public class VoTableView extends MetadataViewImpl {

	/**
	 * Debug trace of each write() call.
	 */
	private static final Logger LOG = Logger.getLogger(VoTableView.class);

	/**
	 * VOTable datatype used for strings and any non-numeric, non-boolean value; FIELDs of this
	 * type also get arraysize="*" so they can hold a full string.
	 */
	private static final String CHAR = "char";

	public VoTableView(final PrintWriter inputPrintWriter, final IResultBean inputResultBean, final String inputOidKey,
			final String inputIdKey) {
		super(inputPrintWriter, inputResultBean, inputOidKey, inputIdKey);
	}

	@Override
	public final void write() throws Exception {
		LOG.debug("Into VoTableView.write()");
		final PaginationRB pagination = resultBean.getPaginationRB();
		final List<IResultBeanItem> items = resultBean.getResultBeanItems();
		// When streamed, the header goes with the first page and the closing tags with the last one
		if (!streamedFormat || pagination.getPage() == 1) {
			// Prolog, VOTABLE root and RESOURCE/TABLE are opened only here, so a streamed page
			// other than the first adds only TR elements.
			printWriter.print("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
					+ "<VOTABLE version=\"1.2\" xmlns=\"http://www.ivoa.net/xml/VOTable/v1.2\">\n<RESOURCE type=\"results\">\n<TABLE>\n");
			// FIELD names and types come from the first row alone, so every later row must yield
			// the same columns in the same order for its TD cells to line up. With no rows the
			// table has no FIELDs, but DATA is still opened and closed.
			if (!items.isEmpty()) {
				final Map<Object, Object> attributes = ((ResultBeanItem) items.get(0)).getAttributes();
				for (String[] column : columns(attributes)) {
					printWriter.print("<FIELD name=\"" + escape(column[0]) + "\" datatype=\"" + column[1] + "\""
							+ (CHAR.equals(column[1]) ? " arraysize=\"*\"" : "") + "/>\n");
				}
			}
			printWriter.print("<DATA>\n<TABLEDATA>\n");
		}
		// Each cell value is XML-escaped. The datatype only decides the FIELD declaration and
		// never changes how a value is printed.
		for (IResultBeanItem item : items) {
			final StringBuilder row = new StringBuilder("<TR>");
			final Map<Object, Object> attributes = ((ResultBeanItem) item).getAttributes();
			for (String[] column : columns(attributes)) {
				row.append("<TD>").append(escape(column[2])).append("</TD>");
			}
			printWriter.print(row.append("</TR>\n"));
		}
		// For example, with 250 items, the page whose lastElement() is 250 or more closes the
		// document. A non-streamed write always closes it.
		if (!streamedFormat || pagination.lastElement() >= pagination.getCountItems()) {
			printWriter.print("</TABLEDATA>\n</DATA>\n</TABLE>\n</RESOURCE>\n</VOTABLE>\n");
		}
	}

	/** @return name, datatype and value of each column of the row */
	private List<String[]> columns(final Map<Object, Object> attributes) {
		// Builds one column per key, in the map's iteration order. EntityItem keys expand to that
		// entity's exported attributes, and link columns are appended at the end.
		final List<String[]> columns = new ArrayList<String[]>();
		// A fresh model per row keeps one row's URL pattern values from leaking into the next.
		final ExtraFieldsModel extraFields = new VoTableExtraFieldsModel();
		for (Object key : attributes.keySet()) {
			if (key instanceof EntityItem) {
				// The value stored under an EntityItem key is itself a ResultBeanItem, and its
				// attributes are read the same way as the outer row's.
				final Map<Object, Object> entityAttributes = ((ResultBeanItem) attributes.get(key)).getAttributes();
				for (Attribute attribute : ViewUtils.getEntityAttributesToExport(attributes.get(key), true)) {
					addAttribute(columns, extraFields, entityAttributes, attribute);
				}
			} else if (key instanceof Attribute) {
				addAttribute(columns, extraFields, attributes, (Attribute) key);
			} else if (key instanceof FunctionItem) {
				// Function results have no declared literal type, so they are typed as char.
				columns.add(new String[] {ViewUtils.formatCompleteFunctionName((FunctionItem) key), CHAR, value(attributes, key)});
			} else {
				columns.add(new String[] {key.toString(), CHAR, value(attributes, key)});
			}
		}
		// Link columns can only be added here, after every attribute has passed through
		// addAttribute, because their URLs are filled from the values collected there.
		extraFields.printExtraFields(columns);
		return columns;
	}

	private void addAttribute(final List<String[]> columns, final ExtraFieldsModel extraFields, final Map<Object, Object> attributes,
			final Attribute attribute) {
		// Every attribute value reaches the link model, even when the attribute itself is not
		// exported, so hidden columns can still fill URL patterns.
		final String value = value(attributes, attribute);
		extraFields.writeExtraURLValues(attribute, value);
		if (ViewUtils.exportAttribute(attribute)) {
			columns.add(new String[] {attribute.getCompleteName(), datatype(attribute), value});
		}
	}

	private String value(final Map<Object, Object> attributes, final Object key) {
		// A missing or null value becomes an empty string instead of being handed to getValue.
		return attributes.get(key) == null ? "" : getValue(attributes, key);
	}

	/**
	 * Maps the attribute's literal type to a VOTable datatype. Any type not listed, such as
	 * strings or dates, falls back to char.
	 */
	private static String datatype(final Attribute attribute) {
		switch (attribute.getLiteralType()) {
		case INTEGER: return "int";
		case LONG: return "long";
		case DOUBLE: return "double";
		case BOOLEAN: return "boolean";
		default: return CHAR;
		}
	}

	private static String escape(final String text) {
		// "&" is replaced first so the ampersands introduced by the later entities are not escaped
		// again. For example, a<b&c becomes a&lt;b&amp;c.
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	/** Adds the link columns (download, quick look, details) to the columns of a row. */
	class VoTableExtraFieldsModel extends ExtraFieldsModel {

		/**
		 * The output argument is the row's column list from columns(), and the link columns are
		 * appended to it in the order retrieve, quick look, details.
		 */
		@Override
		@SuppressWarnings("unchecked")
		public void printExtraFields(final Object output) {
			final List<String[]> columns = (List<String[]>) output;
			if (showRetrieve) {
				// The URL is filled in only when one value was collected per pattern. For example,
				// two patterns with one value give an empty cell instead of a half-filled link.
				columns.add(new String[] {"dataAccessReference", CHAR, retrievePatterns.size() == retrievePatternValues.size()
						? ViewUtils.replace(retrieveURL, retrievePatterns, retrievePatternValues) : ""});
			}
			if (showPostcard) {
				columns.add(new String[] {"quickLook", CHAR, postcardPatterns.size() == postcardPatternValues.size()
						? ViewUtils.replace(postcardURL, postcardPatterns, postcardPatternValues) : ""});
			}
			if (showDetails) {
				columns.add(new String[] {"navigationLink", CHAR, detailsPatterns.size() == detailsPatternValues.size()
						? ViewUtils.replace(detailsURL, detailsPatterns, detailsPatternValues) : ""});
			}
		}
	}
}
