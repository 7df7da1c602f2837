/* Stand-in for the archive framework: resolves object names through a VOTable name resolver service. */
package esac.archive.absi.modules.sl.targetresolver;

import esac.archive.absi.modules.sl.targetresolver.exceptions.EmptyResultException;
import esac.archive.absi.modules.sl.targetresolver.exceptions.InvalidDataException;
import esac.archive.absi.modules.sl.targetresolver.exceptions.NoServicesAvailableException;

import cds.savot.model.FieldSet;
import cds.savot.model.SavotResource;
import cds.savot.model.TDSet;
import cds.savot.model.TRSet;
import cds.savot.pull.SavotPullEngine;
import cds.savot.pull.SavotPullParser;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Properties;

import org.apache.log4j.Logger;

/**
 * Asks the name resolver service (setting resolver.url of targetresolver.properties, or the system
 * property targetresolver.url; the encoded name is appended) and reads the MAIN_ID, RA_d and DEC_d
 * (J2000, degrees) columns of its VOTable answer.
 */
public class TargetResolver {

	private static final Logger LOG = Logger.getLogger(TargetResolver.class);
	private static final int TIMEOUT = 10000;

	/** Epochs of resolved positions. */
	public enum Epoch { J2000, B1950 }

	/** The resolver services a caller may ask for. */
	public static final class ResolverType {

		/** Only the SIMBAD service. */
		public static final ResolverType SIMBAD = new ResolverType("SIMBAD");
		/** Only the NED service. */
		public static final ResolverType NED = new ResolverType("NED");
		/** SIMBAD, then NED: the default. */
		public static final ResolverType SIMBAD_NED = new ResolverType("SIMBAD_NED");

		private final String name;

		private ResolverType(final String name) {
			this.name = name;
		}

		/** @return the type's name */
		public String name() {
			return name;
		}

		/**
		 * @param name a type's name, or null for the default
		 * @return that type
		 * @throws IllegalArgumentException when no type has that name
		 */
		public static ResolverType valueOf(final String name) {
			if (name == null) {
				return SIMBAD_NED;
			}
			for (ResolverType type : new ResolverType[] {SIMBAD, NED, SIMBAD_NED}) {
				if (type.name.equals(name)) {
					return type;
				}
			}
			throw new IllegalArgumentException("Unknown resolver type: " + name);
		}
	}

	/**
	 * @param name the object name
	 * @param type the services to ask
	 * @return the objects of that name
	 * @throws NoServicesAvailableException when the service cannot be reached
	 * @throws InvalidDataException when its answer cannot be read
	 * @throws EmptyResultException when it knows no object of that name
	 */
	public Collection<AstronomicalObject> resolve(final String name, final ResolverType type)
			throws NoServicesAvailableException, InvalidDataException, EmptyResultException {
		LOG.info("[resolve] " + name + " with " + type.name());
		byte[] answer;
		try {
			HttpURLConnection connection = (HttpURLConnection) new URL(serviceUrl() + URLEncoder.encode(name.trim(), "UTF-8")).openConnection();
			connection.setConnectTimeout(TIMEOUT);
			connection.setReadTimeout(TIMEOUT);
			try (InputStream in = connection.getInputStream()) {
				answer = in.readAllBytes();
			}
		} catch (IOException e) {
			throw new NoServicesAvailableException("Name resolver service not available", e);
		}
		if (!new String(answer, StandardCharsets.UTF_8).contains("<VOTABLE")) {
			throw new InvalidDataException("The name resolver's answer is not a VOTable", null);
		}
		SavotResource resource = new SavotPullParser(new ByteArrayInputStream(answer), SavotPullEngine.SEQUENTIAL, "UTF-8").getNextResource();
		TRSet rows = resource == null || resource.getTableCount() == 0 ? null : resource.getTRSet(0);
		if (rows == null || rows.getItemCount() == 0) {
			throw new EmptyResultException("No object named " + name, null);
		}
		FieldSet fields = resource.getFieldSet(0);
		int id = column(fields, "MAIN_ID");
		int ra = column(fields, "RA_d");
		int dec = column(fields, "DEC_d");
		List<AstronomicalObject> objects = new ArrayList<AstronomicalObject>();
		try {
			for (int i = 0; i < rows.getItemCount(); i++) {
				TDSet row = rows.getTDSet(i);
				objects.add(new AstronomicalObject(row.getContent(id), Double.parseDouble(row.getContent(ra)) / 15.0,
						Double.parseDouble(row.getContent(dec)), Epoch.J2000));
			}
		} catch (RuntimeException e) {
			throw new InvalidDataException("Unreadable position in the name resolver's answer", e);
		}
		return objects;
	}

	private static int column(final FieldSet fields, final String name) throws InvalidDataException {
		for (int i = 0; i < fields.getItemCount(); i++) {
			if (name.equals(fields.getItemAt(i).getId()) || name.equals(fields.getItemAt(i).getName())) {
				return i;
			}
		}
		throw new InvalidDataException("No column " + name + " in the name resolver's answer", null);
	}

	private static String serviceUrl() throws IOException {
		String url = System.getProperty("targetresolver.url");
		if (url == null) {
			Properties settings = new Properties();
			try (InputStream in = TargetResolver.class.getResourceAsStream("/targetresolver.properties")) {
				settings.load(in);
			}
			url = settings.getProperty("resolver.url");
		}
		return url;
	}
}
