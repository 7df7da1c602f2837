package esac.archive.pla.sl.web.servlet.metadata;

import static esac.archive.pla.sl.test.WebApp.get;
import static esac.archive.pla.sl.test.WebApp.json;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import esac.archive.absi.interfaces.common.transferobjects.controls.UserTO;
import esac.archive.absi.modules.cl.aio.bean.DataContainer;
import esac.archive.absi.modules.cl.aio.bean.ProjectDetails;
import esac.archive.absi.modules.common.querybean.Between;
import esac.archive.absi.modules.common.querybean.Comparison;
import esac.archive.absi.modules.common.querybean.Condition;
import esac.archive.absi.modules.common.querybean.Conjunction;
import esac.archive.absi.modules.common.querybean.Disjunction;
import esac.archive.absi.modules.common.querybean.LiteralItem;
import esac.archive.absi.modules.common.querybean.PaginationQB;
import esac.archive.absi.modules.common.querybean.geometry.Circle;
import esac.archive.absi.modules.common.querybean.geometry.coordinatesystems.Angle;
import esac.archive.absi.modules.common.querybean.geometry.coordinatesystems.GalacticCoordinates;
import esac.archive.pla.common.model.utils.LongRangeList;
import esac.archive.pla.sl.test.WebApp;
import esac.archive.pla.sl.web.util.PlaUtils;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.junit.BeforeClass;
import org.junit.Test;

import standin.StandIn;

/** The TOI query's rewriting of the sky region into frequency and OD ranges, and the credentials taken out of queries. */
public class MetadataRequestsTest {

	@BeforeClass
	public static void start() {
		WebApp.start();
	}

	private static long value(final Object literal) {
		return Long.parseLong(((LiteralItem) literal).getValue().toString());
	}

	@Test
	public void regionIsReplacedByTheOdRangesSeeingItAtEachFrequencyOfTheQuery() throws Exception {
		final DataContainer input = new DataContainer();
		input.setResourceClass("TIMELINE");
		input.setSelectedFields("TIMELINE");
		input.setWhereQuery("(FREQUENCY.VALUE=30 OR FREQUENCY.VALUE='143') AND CONTAINS(CIRCLE('GALACTIC',300,-20,2),TIMELINE)=1");
		input.setPaginationQB(new PaginationQB(1, 100));
		final PlaToiMetaDataRequest request = new PlaToiMetaDataRequest(input, new ProjectDetails("PLA"), new UserTO("jdoe", "jdoe2015"));
		request.execute();

		final List<Condition> both = ((Conjunction) request.getQueryBean().getSearchFilter()).getConditions();
		assertEquals(2, both.size());
		assertNull(PlaUtils.getGeometricalCond(both.get(0)));
		final Map<Long, LongRangeList> ranges = new TreeMap<Long, LongRangeList>();
		for (final Condition odRange : ((Disjunction) both.get(1)).getConditions()) {
			final List<Condition> pair = ((Conjunction) odRange).getConditions();
			final Between ods = (Between) pair.get(1);
			ranges.computeIfAbsent(value(((Comparison) pair.get(0)).getRightOperand()), f -> new LongRangeList())
					.addRange(value(ods.getLow()), value(ods.getHigh()));
		}
		final Circle circle = new Circle(new GalacticCoordinates(new Angle(300, Angle.Unit.DEGREES), new Angle(-20, Angle.Unit.DEGREES)),
				new Angle(2, Angle.Unit.DEGREES));
		assertEquals(StandIn.queryManager().getIntersectingODs(circle, Arrays.asList(30, 143)).toString(), ranges.toString());
	}

	@Test
	public void credentialsInTheQueryAreTakenOutBeforeItRuns() throws Exception {
		assertEquals(3, json(get("/metadata-action", "RESOURCE_CLASS", "MAP", "QUERY",
				"MAP.FREQUENCY=143 AND (USERNAME=jdoe) AND (PASSWORD=jdoe2015)")).getInt("total"));
		assertEquals(json(get("/metadata-action", "RESOURCE_CLASS", "MAP")).getInt("total"), json(get("/metadata-action",
				"RESOURCE_CLASS", "MAP", "QUERY", "(USERNAME=jdoe) AND (PASSWORD=jdoe2015)")).getInt("total"));
	}
}
