/*
 * Checks how PlaRetrievalBeanFactory turns the rows of a ResultBean into retrieval elements, read
 * back as each element's Hashtable. Rows are built from name, value pairs, and element() returns
 * the single element of one row. The tests cover several cases: product types inferred from a
 * row's columns or set with an explicit ProductType, a retrieval type that spreads from the first
 * row, and rows refused with a wrapped cause. They also cover cut products, whose elements drop
 * the row's columns and keep only query beans parsed from the SETTINGS JSON.
 */
package esac.archive.pla.sl.web.factory;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import esac.archive.absi.modules.cl.aio.exceptions.MalformedException;
import esac.archive.absi.modules.common.resultbean.ResultBean;
import esac.archive.absi.modules.common.resultbean.ResultBeanItem;
import esac.archive.absi.modules.common.retrievalbean.RetrievalElement;
import esac.archive.pla.common.constants.PlaRetrievalConstants.PlaProductType;
import esac.archive.pla.common.model.utils.EffectiveBeamsQueryBean;
import esac.archive.pla.common.model.utils.RepMapQueryBean;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import org.junit.Test;

/** How product requests become retrieval elements: product type, retrieval type, malformed rows and the cut products. */
public class PlaRetrievalBeanFactoryTest {

	/**
	 * The SETTINGS JSON sets a region centred at lon 10, lat -20, width 2, and frequency 30. It
	 * lists one map with oid 104, whose extension 1 uses columns 0 and 2, and two timelines, 5001
	 * and 5002.
	 */
	private static final String SETTINGS = "{\"ROI_LON\":10,\"ROI_LAT\":-20,\"ROI_WIDTH\":2,\"FREQUENCY\":30,"
			+ "\"MAPS\":[{\"MAP_OID\":104,\"COLUMNS\":{\"1\":[0,2]}}],\"TIMELINES\":[\"5001\",\"5002\"]}";

	/** @return the elements of the rows, each row given as name, value pairs */
	private static List<Hashtable<String, Object>> elements(final String[]... rows) {
		final ResultBean bean = new ResultBean();
		for (final String[] row : rows) {
			final ResultBeanItem item = new ResultBeanItem();
			// Each row must have an even length, because row[i + 1] is read for every name; an
			// odd-length row throws ArrayIndexOutOfBoundsException.
			for (int i = 0; i < row.length; i += 2) {
				item.setAttribute(row[i], row[i + 1]);
			}
			bean.addItem(item);
		}
		final List<Hashtable<String, Object>> elements = new ArrayList<Hashtable<String, Object>>();
		// Elements come back as a Set, so with several rows their order is not fixed. That is why
		// the tests either pass one row and take index 0, or check every element.
		for (final RetrievalElement element : new PlaRetrievalBeanFactory().getRetrievalElementSet(bean)) {
			elements.add(element.getHashtable());
		}
		return elements;
	}

	private static Hashtable<String, Object> element(final String... row) {
		return elements(row).get(0);
	}

	@Test
	public void productTypeComesFromTheColumnUnlessGivenAndTheFirstRetrievalTypeIsTheDefault() {
		final Hashtable<String, Object> map = element("MAP.MAP_OID", "104");
		// Only a MAP.MAP_OID column is given, so the type is inferred as MAP, RetrievalType
		// defaults to PRODUCT, and the oid is kept as the string "104".
		assertEquals(PlaProductType.MAP, map.get("ProductType"));
		assertEquals("PRODUCT", map.get("RetrievalType"));
		assertEquals("104", map.get("MAP.MAP_OID"));
		assertEquals(PlaProductType.TOI, element("TIMELINE.TIMELINE_ID", "TOI-030-00100-SCI").get("ProductType"));
		assertEquals(PlaProductType.SOURCE_LIST, element("CATALOGUE.NAME", "c").get("ProductType"));
		// An explicit ProductType wins over the type inferred from the column, turning this MAP
		// row into HPR.
		assertEquals(PlaProductType.HPR, element("MAP.MAP_OID", "104", "ProductType", "HPR").get("ProductType"));

		// Only the first row sets retrievaltype (lower case), yet both elements get POSTCARD, so
		// the first row's value becomes the default for the rows without one.
		for (final Hashtable<String, Object> postcard : elements(new String[] {"MAP.MAP_OID", "1", "retrievaltype", "POSTCARD"},
				new String[] {"MAP.MAP_OID", "2"})) {
			assertEquals("POSTCARD", postcard.get("RetrievalType"));
		}
	}

	private static void assertMalformed(final Class<?> cause, final String... row) {
		try {
			element(row);
			fail("malformed: " + String.join(",", row));
		} catch (RuntimeException e) {
			assertTrue(String.valueOf(e.getCause()), cause.isInstance(e.getCause()));
		}
	}

	@Test
	public void rowsWithoutIdentifiersOrProductTypeOrCutSettingsAreRefused() {
		// An empty row, or one whose only column is not an identifier, fails with a
		// MalformedException cause.
		assertMalformed(MalformedException.class);
		assertMalformed(MalformedException.class, "FOO", "1");
		// An unknown type name fails with IllegalArgumentException, and so do cut types given
		// without SETTINGS, even when a map oid is present.
		assertMalformed(IllegalArgumentException.class, "ProductType", "NOPE");
		assertMalformed(IllegalArgumentException.class, "ProductType", "REP_MAP", "MAP.MAP_OID", "104");
		assertMalformed(IllegalArgumentException.class, "ProductType", "TOI_CUTTING");
	}

	private static Set<String> keys(final Hashtable<String, Object> element) {
		return new TreeSet<String>(element.keySet());
	}

	@Test
	public void cutProductsCarryOnlyTheirTypesAndQueryBeans() {
		for (final String type : new String[] {"REP_MAP", "REP_MAP_ALL"}) {
			final Hashtable<String, Object> cut = element("ProductType", type, "SETTINGS", SETTINGS, "MAP.MAP_OID", "104");
			// REP_MAP and REP_MAP_ALL keep only three keys, so the MAP.MAP_OID column is dropped
			// and the map comes from SETTINGS.
			assertEquals(Set.of("ProductType", "RetrievalType", "REP_MAP_QUERY_BEAN"), keys(cut));
			final RepMapQueryBean query = (RepMapQueryBean) cut.get("REP_MAP_QUERY_BEAN");
			assertEquals(10, query.getRoiLon(), 0);
			assertEquals(-20, query.getRoiLat(), 0);
			assertEquals(2, query.getRoiWidth(), 0);
			assertEquals("104", query.getMapList().get(0).getOid());
			// The extension-1 column list is [0, 2], so its element at index 1 has column index 2.
			assertEquals(2, query.getMapList().get(0).getColumnsPerExtension().get(1).get(1).getColumnIndex().intValue());
		}
		for (final String type : new String[] {"REP_BEAM", "REP_BEAM_ALL", "REP_BEAM_PREV_IMG"}) {
			final Hashtable<String, Object> beam = element("ProductType", type, "SETTINGS", SETTINGS);
			assertEquals(Set.of("ProductType", "RetrievalType", "REP_MAP_QUERY_BEAN", "EFFECTIVE_BEAMS_QUERY_BEAN"), keys(beam));
			// The beam cut types still carry a map query bean, but with an empty map list, and
			// their beam query is SINGLE.
			assertTrue(((RepMapQueryBean) beam.get("REP_MAP_QUERY_BEAN")).getMapList().isEmpty());
			assertEquals(EffectiveBeamsQueryBean.QueryType.SINGLE, ((EffectiveBeamsQueryBean) beam.get("EFFECTIVE_BEAMS_QUERY_BEAN")).getQueryType());
		}
		final Hashtable<String, Object> beams = element("ProductType", "BEAM", "SETTINGS", SETTINGS);
		assertEquals(Set.of("ProductType", "RetrievalType", "EFFECTIVE_BEAMS_QUERY_BEAN"), keys(beams));
		final EffectiveBeamsQueryBean corners = (EffectiveBeamsQueryBean) beams.get("EFFECTIVE_BEAMS_QUERY_BEAN");
		// BEAM with ROI_WIDTH in SETTINGS gives a MULTIPLE query over four HEALPix indexes, while
		// the same settings without ROI_WIDTH give a SINGLE query.
		assertEquals(EffectiveBeamsQueryBean.QueryType.MULTIPLE, corners.getQueryType());
		assertEquals(4, corners.getHealpixIndexes().size());
		assertEquals(EffectiveBeamsQueryBean.QueryType.SINGLE, ((EffectiveBeamsQueryBean) element("ProductType", "BEAM", "SETTINGS",
				"{\"ROI_LON\":10,\"ROI_LAT\":-20,\"FREQUENCY\":30}").get("EFFECTIVE_BEAMS_QUERY_BEAN")).getQueryType());

		final Hashtable<String, Object> tois = element("ProductType", "TOI_CUTTING", "SETTINGS", SETTINGS);
		assertEquals(Set.of("ProductType", "RetrievalType", "TOI_CUTTING_QUERY_BEAN"), keys(tois));
		// TOI cutting reuses RepMapQueryBean: the timelines become its map list in order, so index
		// 1 holds oid 5002.
		assertEquals("5002", ((RepMapQueryBean) tois.get("TOI_CUTTING_QUERY_BEAN")).getMapList().get(1).getOid());
	}
}
