/*
 * Builds result pages of rows keyed by attributes, entity items, function items and plain strings,
 * writes them through JsonView, CsvView and VoTableView, and parses or compares the output. When
 * several pages go one after another into the same writer with the streamed flag set, the output
 * must read as one document with its header written once.
 */
package esac.archive.pla.sl.web.view.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import esac.archive.absi.interfaces.common.resultbean.IResultBean;
import esac.archive.absi.modules.common.querybean.EntityItem;
import esac.archive.absi.modules.common.querybean.FunctionItem;
import esac.archive.absi.modules.common.resultbean.PaginationRB;
import esac.archive.absi.modules.common.resultbean.ResultBean;
import esac.archive.absi.modules.common.resultbean.ResultBeanItem;
import esac.archive.pla.common.entitymodel.PLAModel;
import esac.archive.pla.sl.web.view.MetadataView;

import java.io.PrintWriter;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.Base64;
import java.util.Date;

import javax.xml.parsers.DocumentBuilderFactory;

import org.json.JSONObject;
import org.junit.Test;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/** How the JSON, CSV and VOTable views write result rows: values, links, escaping and streamed pages. */
public class ViewsTest {

	private static final PLAModel M = PLAModel.getInstance();
	private static final String RETRIEVE = "product-action?MAP.MAP_OID=@MAP.MAP_OID@";

	/** A map row whose MAP_ID needs escaping. */
	static ResultBeanItem mapRow(final long oid, final String id) {
		final ResultBeanItem row = new ResultBeanItem();
		row.setAttribute(M.MAP.MAP_OID, oid);
		row.setAttribute(M.MAP.MAP_ID, id);
		row.setAttribute(M.MAP.FREQUENCY, 100);
		return row;
	}

	/**
	 * Wraps the rows with a PaginationRB of page number, page size and total row count.
	 */
	static ResultBean page(final int page, final int pageSize, final int total, final ResultBeanItem... rows) {
		final ResultBean bean = new ResultBean();
		for (final ResultBeanItem row : rows) {
			bean.addItem(row);
		}
		bean.setPaginationRB(new PaginationRB(page, pageSize, total));
		return bean;
	}

	private interface ViewMaker {
		MetadataView make(PrintWriter out, IResultBean rows);
	}

	/** @return what the view writes for the pages, streamed when more than one */
	private static String write(final ViewMaker maker, final ResultBean... pages) throws Exception {
		// A new view is made for each page and writes into the shared writer. The streamed flag is
		// set only when there are several pages, so a single page must make a complete document on
		// its own.
		final StringWriter out = new StringWriter();
		for (final ResultBean page : pages) {
			final MetadataView view = maker.make(new PrintWriter(out, true), page);
			view.setStreamedFormat(pages.length > 1);
			view.setRetrieveURL(RETRIEVE);
			view.write();
		}
		return out.toString();
	}

	@Test
	public void jsonRowsAreValidJsonWithIdentifierTypedValuesAndLinksOnlyWhereTheirKeysAre() throws Exception {
		final ResultBeanItem map = mapRow(7, "say \"hi\"\nC:\\x");
		// A null value must come out as the string "null", not as JSON null.
		map.setAttribute(M.MAP.TYPE, null);
		// A FunctionItem key becomes a field under its own name, with the value written as a
		// string.
		map.setAttribute(new FunctionItem("N"), 3);
		map.setAttribute("extra", "v");
		final ResultBeanItem od = new ResultBeanItem();
		od.setAttribute(M.OD.OD_OID, 1L);
		od.setAttribute(M.OD.START_TIME_UTC, new Date(86400000L + 1));
		final ResultBeanItem other = new ResultBeanItem();
		// The row held under an EntityItem is flattened, so its attributes appear as fields of the
		// outer row (OD__START_TIME_UTC).
		other.setAttribute(new EntityItem(M.OD), od);
		other.setAttribute(M.POSTCARD_MAP.ICON, new byte[] {1, 2, 3});
		final StringWriter out = new StringWriter();
		final JsonView view = new JsonView(new PrintWriter(out), page(1, 10, 2, map, other), "MAP.MAP_OID", "MAP.MAP_ID", "MAP");
		view.setRetrieveURL(RETRIEVE);
		view.write();

		final JSONObject json = new JSONObject(out.toString());
		assertEquals(2, json.getInt("total"));
		assertEquals("MAP", json.getString("resourceClass"));
		final JSONObject first = json.getJSONArray("data").getJSONObject(0);
		assertEquals(7, first.get("identifier"));
		// Attribute fields are named ENTITY__ATTRIBUTE, with the dot of the complete name turned
		// into a double underscore.
		assertEquals(7, first.get("MAP__MAP_OID"));
		// Double quotes become single quotes, the newline becomes a space and the backslash is
		// dropped.
		assertEquals("say 'hi' C:x", first.get("MAP__MAP_ID"));
		assertEquals(100, first.get("MAP__FREQUENCY"));
		assertEquals("null", first.get("MAP__TYPE"));
		assertEquals("3", first.get("N"));
		assertEquals("v", first.get("extra"));
		assertEquals("product-action?MAP.MAP_OID=7", first.get("dataAccessReference"));
		final JSONObject second = json.getJSONArray("data").getJSONObject(1);
		// 86400000 + 1 ms after the epoch is one day and one millisecond, written to the
		// millisecond as UTC.
		assertEquals("1970-01-02 00:00:00.001", second.get("OD__START_TIME_UTC"));
		assertEquals(Base64.getEncoder().encodeToString(new byte[] {1, 2, 3}), second.get("POSTCARD_MAP__ICON"));
		assertFalse(second.has("dataAccessReference"));

		assertEquals(0, new JSONObject(JsonView.generateEmptyJson()).getJSONArray("data").length());
		final String streamed = write((writer, rows) -> new JsonView(writer, rows, "MAP.MAP_OID", "MAP.MAP_ID", "MAP"),
				page(1, 1, 2, mapRow(8, "a")), page(2, 1, 2, mapRow(9, "b")));
		// The rows of both pages land in one data array, with the second page's row at index 1.
		assertEquals(9, new JSONObject(streamed).getJSONArray("data").getJSONObject(1).get("identifier"));
	}

	@Test
	public void csvWritesExportedColumnsOnceAcrossStreamedPagesAndEscapesQuotes() throws Exception {
		final ResultBeanItem withEntity = new ResultBeanItem();
		withEntity.setAttribute(new EntityItem(M.MAP), mapRow(8, "b"));
		withEntity.setAttribute("x\"y", "z\"w");
		final String csv = write((out, rows) -> new CsvView(out, rows, "MAP.MAP_OID", "MAP.MAP_ID"),
				page(1, 1, 2, withEntity), page(2, 1, 2, withEntity));
		// MAP.MAP_OID is not exported, and the header is written once across the two pages. In a
		// String key or value, a double quote is doubled as CSV requires.
		assertEquals("\"MAP.MAP_ID\",\"MAP.FREQUENCY\",\"x\"\"y\"\n\"b\",\"100\",\"z\"\"w\"\n\"b\",\"100\",\"z\"\"w\"\n", csv);

		final String single = write((out, rows) -> new CsvView(out, rows, "MAP.MAP_OID", "MAP.MAP_ID"), page(1, 5, 1, mapRow(9, "a \"q\"\nr")));
		// An attribute value instead has its quotes turned into single quotes and its newline into
		// a space.
		assertEquals("\"MAP.MAP_ID\",\"MAP.FREQUENCY\"\n\"a 'q' r\",\"100\"\n", single);
		// A bean with no rows writes nothing, not even a header.
		assertEquals("", write((out, rows) -> new CsvView(out, rows, "MAP.MAP_OID", "MAP.MAP_ID"), new ResultBean()));
	}

	@Test
	public void voTableStreamedPagesMakeOneDocumentWithEscapedValuesAndLinks() throws Exception {
		final String xml = write((out, rows) -> new VoTableView(out, rows, "MAP.MAP_OID", "MAP.MAP_ID"),
				page(1, 1, 2, mapRow(8, "a<b & c>")), page(2, 1, 2, mapRow(9, "d")));
		final Element table = (Element) DocumentBuilderFactory.newInstance().newDocumentBuilder()
				.parse(new InputSource(new StringReader(xml))).getElementsByTagName("TABLE").item(0);
		final NodeList fields = table.getElementsByTagName("FIELD");
		// There are three fields: MAP_ID, FREQUENCY typed int, and the added dataAccessReference.
		// MAP_OID gets no field.
		assertEquals(3, fields.getLength());
		assertEquals("MAP.MAP_ID", ((Element) fields.item(0)).getAttribute("name"));
		assertEquals("int", ((Element) fields.item(1)).getAttribute("datatype"));
		assertEquals("dataAccessReference", ((Element) fields.item(2)).getAttribute("name"));
		final NodeList rows = table.getElementsByTagName("TR");
		// Parsing succeeds and finds two rows in one TABLE, so the two streamed pages join into
		// one well-formed document.
		assertEquals(2, rows.getLength());
		final NodeList first = ((Element) rows.item(0)).getElementsByTagName("TD");
		assertEquals("a<b & c>", first.item(0).getTextContent());
		assertEquals("product-action?MAP.MAP_OID=8", first.item(2).getTextContent());
		assertEquals("product-action?MAP.MAP_OID=9", ((Element) rows.item(1)).getElementsByTagName("TD").item(2).getTextContent());
	}
}
