/* Stand-in for the archive back end and the outside services: the program that starts them (RMI services and HTTP server). */
package standin;

import esac.archive.pla.ifsd.model.actions.IDataDistributionPla;
import esac.archive.pla.ifsd.model.actions.IQueryManagerPla;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;

import org.apache.log4j.Logger;
import org.springframework.remoting.rmi.RmiServiceExporter;

/**
 * Starts the back end (RMI services QueryManagerService and DataDistributionService on the registry at port
 * standin.rmi.port, default 1199) and the HTTP stand-ins (port standin.http.port, default 8090).
 */
public final class StandIn {

	private static final Logger LOG = Logger.getLogger(StandIn.class);

	private static QueryManagerStandIn queryManager;
	private static DataDistributionStandIn dataDistribution;
	private static PlaaviStandIn plaavi;
	/** Held so that the exported services and their registry are not collected. */
	private static final List<RmiServiceExporter> EXPORTERS = new ArrayList<RmiServiceExporter>();

	private StandIn() {
	}

	/** Starts the stand-ins; they run until the program ends. */
	public static void main(final String[] args) {
		start();
	}

	/** Starts the stand-ins once; later calls do nothing. */
	public static synchronized void start() {
		if (queryManager != null) {
			return;
		}
		int rmiPort = Integer.getInteger("standin.rmi.port", 1199);
		int httpPort = Integer.getInteger("standin.http.port", 8090);
		try {
			ArchiveData data = new ArchiveData();
			File directory = Files.createTempDirectory("standin-data").toFile();
			QueryManagerStandIn manager = new QueryManagerStandIn(data);
			dataDistribution = new DataDistributionStandIn(data, directory, "http://localhost:" + httpPort + "/data/");
			plaavi = new PlaaviStandIn(data);
			export("QueryManagerService", manager, IQueryManagerPla.class, rmiPort);
			export("DataDistributionService", dataDistribution, IDataDistributionPla.class, rmiPort);
			HttpServer server = HttpServer.create(new InetSocketAddress(httpPort), 0);
			server.createContext("/", new HttpStandIn(directory, plaavi));
			server.setExecutor(Executors.newCachedThreadPool());
			server.start();
			queryManager = manager;
			LOG.info("back end ready: rmi://localhost:" + rmiPort + "/QueryManagerService and /DataDistributionService; HTTP on port " + httpPort
				+ " (/simbad/sim-id, /rss/*.xml, /api/*, /data/ from " + directory + ")");
		} catch (Exception e) {
			throw new IllegalStateException("The stand-ins could not start", e);
		}
	}

	private static void export(final String name, final Object service, final Class<?> serviceInterface, final int port) throws Exception {
		RmiServiceExporter exporter = new RmiServiceExporter();
		exporter.setServiceName(name);
		exporter.setService(service);
		exporter.setServiceInterface(serviceInterface);
		exporter.setRegistryPort(port);
		exporter.afterPropertiesSet();
		EXPORTERS.add(exporter);
	}

	/** @return the query manager (logs, user actions and news it received) */
	public static QueryManagerStandIn queryManager() {
		return queryManager;
	}

	/** @return the data distribution (basket requests it received) */
	public static DataDistributionStandIn dataDistribution() {
		return dataDistribution;
	}

	/** @return the job service (jobs and uploads it received) */
	public static PlaaviStandIn plaavi() {
		return plaavi;
	}
}
