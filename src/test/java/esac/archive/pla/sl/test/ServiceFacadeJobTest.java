/*
 * Calls the PLAService facade directly, with no HTTP layer, and checks login, the query variants,
 * name resolution, OD lookup and retrieval size against the back end reached through StandIn. The
 * web application is started once per class, as in the other tests. The query tests compare the
 * query log size before and after each call to tell logged from unlogged queries. The size test
 * downloads the product and compares its byte count with the reported size.
 */
package esac.archive.pla.sl.test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import esac.archive.absi.interfaces.common.model.exceptions.InvalidPasswordException;
import esac.archive.absi.interfaces.common.model.exceptions.UnknownUserException;
import esac.archive.absi.interfaces.common.resultbean.IResultBean;
import esac.archive.absi.interfaces.common.transferobjects.controls.UserTO;
import esac.archive.absi.modules.common.adqltoquerybean.QueryBeanFactory;
import esac.archive.absi.modules.common.querybean.PaginationQB;
import esac.archive.absi.modules.common.querybean.QueryBean;
import esac.archive.absi.modules.common.querybean.geometry.coordinatesystems.EquatorialCoordinates;
import esac.archive.absi.modules.common.retrievalbean.RetrievalBean;
import esac.archive.absi.modules.common.retrievalbean.RetrievalElement;
import esac.archive.pla.common.constants.PlaRetrievalConstants.PlaProductType;
import esac.archive.pla.common.entitymodel.PLAModel;
import esac.archive.pla.common.model.transferobjects.ReleaseTO;
import esac.archive.pla.common.model.transferobjects.controls.PlaUserTO;
import esac.archive.pla.common.model.utils.ExtendedQueryBean;
import esac.archive.pla.sl.server.PLAService;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.BeforeClass;
import org.junit.Test;

import standin.StandIn;

/** The service facade's calls, answered by the back end from their input. */
public class ServiceFacadeJobTest {

	/**
	 * One facade and one user are shared by all tests.
	 */
	private static final PLAService SERVICE = new PLAService();
	private static final UserTO USER = new UserTO("scientist", "sky2015");

	@BeforeClass
	public static void start() {
		WebApp.start();
	}

	private static QueryBean query(final String adql) throws Exception {
		// Parses the ADQL into a MAP query bean, first page, 100 rows per page.
		return new QueryBeanFactory().getQueryBean(adql, new PaginationQB(1, 100), "MAP");
	}

	@Test
	public void loginGivesTheUsersDetailsAndReleasesAndLogsTheAccess() throws Exception {
		final int accesses = StandIn.queryManager().getAccessLogs().size();
		// The login answer carries the user's details, group levels and releases, and adds one
		// access log entry.
		final PlaUserTO user = (PlaUserTO) SERVICE.doLogin(new UserTO("scientist", "sky2015"));
		assertEquals("scientist@example.org", user.getEmail());
		assertTrue(user.getAuthGroupLevels().containsAll(Arrays.asList(3, 4)));
		final List<String> releases = new ArrayList<String>();
		for (final ReleaseTO release : user.getReleases()) {
			releases.add(release.getName());
		}
		// Releases come newest first.
		assertEquals(Arrays.asList("R3.00", "R2.00", "R1.00"), releases);
		assertEquals(accesses + 1, StandIn.queryManager().getAccessLogs().size());
		// A wrong password and an unknown user must fail with different exception types.
		try {
			SERVICE.doLogin(new UserTO("scientist", "nope"));
			fail("wrong password");
		} catch (InvalidPasswordException expected) {
			// expected
		}
		try {
			SERVICE.doLogin(new UserTO("nobody", "nope"));
			fail("unknown user");
		} catch (UnknownUserException expected) {
			// expected
		}
	}

	@Test
	public void queriesAnswerTheMatchingRowsAndOnlyTheLoggedOneWritesTheQueryLog() throws Exception {
		final QueryBean query = query("SELECT MAP FROM MAP WHERE MAP.FREQUENCY=143");
		final List<?> logs = StandIn.queryManager().getQueryLogs();
		final int before = logs.size();
		// doExecuteQuery adds exactly one query log entry.
		assertEquals(3, SERVICE.doExecuteQuery(query, USER).size());
		assertEquals(before + 1, logs.size());
		// doExecuteQueryWithNoLog returns the same rows without touching the log.
		assertEquals(3, SERVICE.doExecuteQueryWithNoLog(query, USER).size());
		assertEquals(before + 1, logs.size());

		// The two-step query reports the row count through its pagination.
		assertEquals(3, SERVICE.doExecuteTwoStepsQuery(query, PLAModel.getInstance().MAP, USER).getPaginationRB().getCountItems().intValue());

		final ExtendedQueryBean extended = new ExtendedQueryBean();
		extended.setSelectionItems(query.getSelectionItems());
		extended.setPagination(query.getPagination());
		extended.setSearchFilter(query.getSearchFilter());
		assertEquals(3, SERVICE.doExecuteExtendedQuery(extended, USER).size());
		// With the filter removed, the grouped query runs once per grouping value on
		// MAP.FREQUENCY.
		extended.setSearchFilter(null);
		extended.setGroupingValues(Arrays.<Object>asList(30, 143, 999));
		final Map<Object, IResultBean> grouped = SERVICE.doExecuteGroupedExtendedQuery(extended, USER, PLAModel.getInstance().MAP.FREQUENCY);
		assertEquals(1, grouped.get(30).size());
		assertEquals(3, grouped.get(143).size());
		// A grouping value with no matching rows still gets an entry, holding an empty result
		// rather than null.
		assertEquals(0, grouped.get(999).size());
	}

	@Test
	public void resolveTargetAndOdLookupsAnswerFromTheSky() throws Exception {
		final EquatorialCoordinates m31 = SERVICE.doResolveTarget("M31", null);
		// The facade gives right ascension in hours, so the catalogue degrees are divided by 15.
		assertEquals(10.684708 / 15, m31.getRa().getValue(), 1e-6);
		assertEquals(41.26875, m31.getDec().getValue(), 1e-6);
		// An unknown name resolves to null instead of throwing.
		assertNull(SERVICE.doResolveTarget("Nowhere at all", null));

		// The facade must give the same ranges as the query manager for the same pixel and
		// frequency.
		assertEquals(StandIn.queryManager().getOdsPerPixel(123456, 143).toString(), SERVICE.doGetOdsPerPixel(123456, 143, USER).toString());
	}

	@Test
	public void dataSizeIsTheSizeOfTheProducts() throws Exception {
		final Hashtable<String, Object> element = new Hashtable<String, Object>();
		element.put("MAP.MAP_OID", "104");
		element.put("ProductType", PlaProductType.MAP);
		element.put("RetrievalType", "PRODUCT");
		// A single-element TAR retrieval of one map product.
		final RetrievalBean retrieval = new RetrievalBean("scientist", "TAR", Set.of(new RetrievalElement(element)));
		final byte[] product;
		// Reads the first data location's bytes so the reported size can be compared with the real
		// length.
		try (InputStream in = SERVICE.doRetrieveData(retrieval, USER).getDataLocationsArray().get(0).openStream()) {
			product = in.readAllBytes();
		}
		// Delta 0: the size must match exactly.
		assertEquals(product.length, SERVICE.doGetDataSizeRetrieval(retrieval, USER), 0);
	}
}
