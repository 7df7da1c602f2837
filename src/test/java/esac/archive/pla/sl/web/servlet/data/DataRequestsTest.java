/*
 * Executes PlaAsyncDataRequest and PlaDataRequest on DataContainers built from rows of name, value
 * pairs, for one fixed user and project. For the async request, the basket request is read back
 * from StandIn's data distribution by its id, and each element is reduced to product type and
 * sorted keys. For the sync request, the test counts the data locations of the retrieval result
 * bean. The tests show a REP_MAP_AND_BEAM row splitting into a map cut and a beam cut, and a row
 * with several identifiers becoming one element per product. They also show whether two rows of
 * the same full-product type are retrieved as one file or as one file per row.
 */
package esac.archive.pla.sl.web.servlet.data;

import static org.junit.Assert.assertEquals;

import esac.archive.absi.interfaces.common.transferobjects.controls.UserTO;
import esac.archive.absi.modules.cl.aio.bean.DataContainer;
import esac.archive.absi.modules.cl.aio.bean.ProjectDetails;
import esac.archive.absi.modules.common.resultbean.ResultBean;
import esac.archive.absi.modules.common.resultbean.ResultBeanItem;
import esac.archive.absi.modules.common.retrievalbean.RetrievalElement;
import esac.archive.pla.sl.test.WebApp;

import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

import org.junit.BeforeClass;
import org.junit.Test;

import standin.StandIn;

/** The basket request's split of rows (map and beam cuts, one item per attribute) and the LOOSE rule of downloads. */
public class DataRequestsTest {

	private static final UserTO USER = new UserTO("jdoe", "jdoe2015");
	private static final ProjectDetails PROJECT = new ProjectDetails("PLA");

	@BeforeClass
	public static void start() {
		// WebApp's static initializer calls StandIn.start(), so the data distribution read below
		// exists before any request executes.
		WebApp.start();
	}

	private static String settings(final int mapOid) {
		// Each row's settings name one map, with column 0 of extension 1, around a fixed region
		// with width 1. Only the map oid varies, so two rows can differ.
		return "{\"ROI_LON\":184.56,\"ROI_LAT\":-5.78,\"ROI_WIDTH\":1,\"FREQUENCY\":100,\"MAPS\":[{\"MAP_OID\":" + mapOid + ",\"COLUMNS\":{\"1\":[0]}}]}";
	}

	private static DataContainer rows(final String[]... rows) {
		final ResultBean bean = new ResultBean();
		for (final String[] row : rows) {
			final ResultBeanItem item = new ResultBeanItem();
			for (int i = 0; i < row.length; i += 2) {
				item.setAttribute(row[i], row[i + 1]);
			}
			bean.addItem(item);
		}
		final DataContainer container = new DataContainer();
		container.setResultBean(bean);
		// Every container built here is a PRODUCT request.
		container.setRequestType("PRODUCT");
		return container;
	}

	/** @return product type -> sorted keys of each element of the basket request the rows make */
	private static Map<String, Set<String>> basket(final String[]... rows) throws Exception {
		final PlaAsyncDataRequest request = new PlaAsyncDataRequest(rows(rows), PROJECT, USER);
		// execute() must run before the basket request is looked up, since the request's id is
		// what keys it in the data distribution.
		request.execute();
		final Set<RetrievalElement> set = StandIn.dataDistribution().getBasketRequests().get(request.getShoppingBasketRequestId())
				.getRetrievalElementSet();
		final Map<String, Set<String>> elements = new TreeMap<String, Set<String>>();
		for (final RetrievalElement element : set) {
			elements.put(element.getValue("ProductType").toString(), new TreeSet<String>(element.getHashtable().keySet()));
		}
		// Elements are keyed by product type, so two elements of the same type would collapse into
		// one entry; the size check turns that into a failure.
		assertEquals(set.size(), elements.size());
		return elements;
	}

	@Test
	public void basketRequestSplitsMapAndBeamCutsAndRowsOfSeveralProducts() throws Exception {
		final Map<String, Set<String>> mapAndBeam = basket(new String[] {"ProductType", "REP_MAP_AND_BEAM", "SETTINGS", settings(104)});
		// One REP_MAP_AND_BEAM row becomes two elements, REP_MAP and REP_BEAM, with the same keys
		// that the factory gives those cut types on their own.
		assertEquals(Set.of("REP_BEAM", "REP_MAP"), mapAndBeam.keySet());
		assertEquals(Set.of("ProductType", "RetrievalType", "REP_MAP_QUERY_BEAN"), mapAndBeam.get("REP_MAP"));
		assertEquals(Set.of("ProductType", "RetrievalType", "REP_MAP_QUERY_BEAN", "EFFECTIVE_BEAMS_QUERY_BEAN"), mapAndBeam.get("REP_BEAM"));

		// One row with two identifier columns yields one element per product, and each keeps only
		// its own identifier column.
		final Map<String, Set<String>> two = basket(new String[] {"MAP.MAP_OID", "104", "SOURCE_LIST.SOURCE_LIST_OID", "201"});
		assertEquals(Set.of("ProductType", "RetrievalType", "MAP.MAP_OID"), two.get("MAP"));
		assertEquals(Set.of("ProductType", "RetrievalType", "SOURCE_LIST.SOURCE_LIST_OID"), two.get("SOURCE_LIST"));

		assertEquals(Set.of("REP_MAP"), basket(new String[] {"ProductType", "REP_MAP", "SETTINGS", settings(104)}).keySet());
	}

	private static int locations(final String type) throws Exception {
		// Two rows of the same type differ only by map oid, 104 and 105.
		final PlaDataRequest request = new PlaDataRequest(rows(new String[] {"ProductType", type, "SETTINGS", settings(104)},
				new String[] {"ProductType", type, "SETTINGS", settings(105)}), PROJECT, USER);
		request.execute();
		return request.getRetrievalResultbean().getDataLocationsArray().size();
	}

	@Test
	public void fullMapAndBeamProductsAreRetrievedAsSeparateFiles() throws Exception {
		// Two REP_MAP rows give one data location, while REP_MAP_ALL and BEAM give one location
		// per row, so two each.
		assertEquals(1, locations("REP_MAP"));
		assertEquals(2, locations("REP_MAP_ALL"));
		assertEquals(2, locations("BEAM"));
	}
}
