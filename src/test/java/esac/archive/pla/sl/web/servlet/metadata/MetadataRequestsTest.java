/*
 * Starts the web app once for the class, then checks that USERNAME and PASSWORD clauses in the
 * QUERY parameter of /metadata-action are removed before the query runs, so only the other
 * conditions decide the total.
 */
package esac.archive.pla.sl.web.servlet.metadata;

import static esac.archive.pla.sl.test.WebApp.get;
import static esac.archive.pla.sl.test.WebApp.json;
import static org.junit.Assert.assertEquals;

import esac.archive.pla.sl.test.WebApp;

import org.junit.BeforeClass;
import org.junit.Test;

/** The credentials taken out of queries. */
public class MetadataRequestsTest {

	@BeforeClass
	public static void start() {
		WebApp.start();
	}

	@Test
	public void credentialsInTheQueryAreTakenOutBeforeItRuns() throws Exception {
		assertEquals(3, json(get("/metadata-action", "RESOURCE_CLASS", "MAP", "QUERY",
				"MAP.FREQUENCY=143 AND (USERNAME=jdoe) AND (PASSWORD=jdoe2015)")).getInt("total"));
		// A query holding nothing but credentials must count the same rows as a request with no
		// QUERY at all.
		assertEquals(json(get("/metadata-action", "RESOURCE_CLASS", "MAP")).getInt("total"), json(get("/metadata-action",
				"RESOURCE_CLASS", "MAP", "QUERY", "(USERNAME=jdoe) AND (PASSWORD=jdoe2015)")).getInt("total"));
	}
}
