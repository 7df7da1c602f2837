/* Stand-in for the archive back end: the data distribution (product files, cut products, postcards, TARs, basket requests). */
package standin;

import esac.archive.absi.interfaces.common.transferobjects.controls.UserTO;
import esac.archive.absi.modules.common.retrievalbean.RetrievalBean;
import esac.archive.absi.modules.common.retrievalbean.RetrievalElement;
import esac.archive.absi.modules.common.retrievalresultbean.RetrievalResultbean;
import esac.archive.pla.ifsd.model.actions.IDataDistributionPla;

import healpix.essentials.HealpixBase;
import healpix.essentials.Scheme;
import healpix.essentials.Vec3;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.log4j.Logger;

/**
 * Resolves each retrieval element to product files written into the data directory, served at /data/ by the HTTP
 * stand-in. Several products are packed into one TAR unless the data medium is LOOSE.
 */
public class DataDistributionStandIn implements IDataDistributionPla {

	private static final Logger LOG = Logger.getLogger(DataDistributionStandIn.class);
	private static final int MAP_NSIDE = 8;

	private final ArchiveData data;
	private final File directory;
	private final String baseUrl;
	private final AtomicInteger counter = new AtomicInteger();
	private final Map<String, RetrievalBean> basketRequests = Collections.synchronizedMap(new LinkedHashMap<String, RetrievalBean>());

	/**
	 * @param data the archive data set
	 * @param directory where files are written
	 * @param baseUrl URL the directory is served at
	 */
	DataDistributionStandIn(final ArchiveData data, final File directory, final String baseUrl) {
		this.data = data;
		this.directory = directory;
		this.baseUrl = baseUrl;
	}

	@Override
	public RetrievalResultbean doRetrieveData(final RetrievalBean retrievalBean, final UserTO user) {
		Set<File> files = files(retrievalBean, false);
		List<URL> urls = new ArrayList<URL>();
		if (files.size() > 1 && !"LOOSE".equals(retrievalBean.getDataMedium())) {
			urls.add(url(tar(files)));
		} else {
			for (File file : files) {
				urls.add(url(file));
			}
		}
		LOG.info("retrieval for " + retrievalBean.getUser() + " (medium " + retrievalBean.getDataMedium() + "): " + urls);
		return new RetrievalResultbean(urls.isEmpty() ? null : urls);
	}

	@Override
	public RetrievalResultbean doRetrievePostcards(final RetrievalBean retrievalBean, final UserTO user) {
		List<URL> urls = new ArrayList<URL>();
		for (File file : files(retrievalBean, true)) {
			urls.add(url(file));
		}
		LOG.info("postcards for " + retrievalBean.getUser() + ": " + urls);
		return new RetrievalResultbean(urls.isEmpty() ? null : urls);
	}

	@Override
	public String doAsyncRetrieveData(final RetrievalBean retrievalBean, final UserTO user) {
		String id = "BASKET-" + counter.incrementAndGet();
		Set<File> files = files(retrievalBean, false);
		basketRequests.put(id, retrievalBean);
		LOG.info("basket request " + id + " for " + retrievalBean.getUser() + ": " + files.size() + " products " + names(files));
		return id;
	}

	@Override
	public Float getDataSize(final RetrievalBean retrievalBean, final UserTO user) {
		long size = 0;
		Set<File> files = files(retrievalBean, false);
		for (File file : files) {
			size += file.length();
		}
		LOG.info("data size of " + names(files) + ": " + size + " bytes");
		return Float.valueOf(size);
	}

	/** @return the basket requests received, by request id */
	public Map<String, RetrievalBean> getBasketRequests() {
		return basketRequests;
	}

	private Set<File> files(final RetrievalBean retrievalBean, final boolean postcards) {
		Set<File> files = new LinkedHashSet<File>();
		try {
			for (RetrievalElement element : retrievalBean.getRetrievalElementSet()) {
				boolean postcard = postcards || "POSTCARD".equalsIgnoreCase(String.valueOf(element.getValue("RetrievalType")));
				File cut = Cuts.cut(this, element);
				if (cut != null) {
					files.add(cut);
				}
				for (Map.Entry<String, Object> entry : element.getHashtable().entrySet()) {
					String[] name = entry.getKey().toUpperCase().split("\\.");
					for (Map<String, Object> row : name.length == 2 ? data.find(name[0], name[1], entry.getValue()) : new ArrayList<Map<String, Object>>()) {
						if (row.get("FILE_NAME") != null) {
							files.add(postcard ? postcard(name[0], row) : product(name[0], row));
						}
					}
				}
			}
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		return files;
	}

	/** @return the product file of a row, written on first use */
	File product(final String entity, final Map<String, Object> row) throws IOException {
		File file = new File(directory, row.get("FILE_NAME").toString());
		if (!file.exists()) {
			StringBuilder text = new StringBuilder("# " + entity);
			for (Map.Entry<String, Object> column : row.entrySet()) {
				text.append(column.getValue() instanceof List ? "" : " " + column.getKey() + "=" + column.getValue());
			}
			text.append('\n');
			double frequency = frequency(entity, row);
			if ("MAP".equals(entity)) {
				text.append("# NSIDE " + MAP_NSIDE + " ORDERING RING COORDSYS GALACTIC UNIT uK_CMB\n# PIXEL I_STOKES\n");
				HealpixBase healpix = healpix(MAP_NSIDE);
				for (long pixel = 0; pixel < healpix.getNpix(); pixel++) {
					text.append(pixel).append(' ').append(String.format("%.3f", brightness(healpix, pixel, frequency))).append('\n');
				}
			} else if ("TIMELINE".equals(entity)) {
				Cuts.samples(this, row, 2, null, 0, text);
			} else if ("SOURCE_LIST".equals(entity)) {
				text.append("# NAME GLON GLAT FLUX_MJY\n");
				for (Map<String, Object> source : data.find("SOURCE", "SOURCE_LIST_OID", row.get("SOURCE_LIST_OID"))) {
					text.append(source.get("NAME") + " " + source.get("GLON") + " " + source.get("GLAT") + " " + source.get("FLUX_MJY") + "\n");
				}
			}
			write(file.getName(), text.toString().getBytes(StandardCharsets.UTF_8));
		}
		return file;
	}

	/** @return the postcard PNG of a row: the sky at its frequency, marking its position if it has one */
	private File postcard(final String entity, final Map<String, Object> row) throws IOException {
		String name = row.get("FILE_NAME").toString().replaceFirst("\\.[^.]*$", "") + ".png";
		File file = new File(directory, name);
		if (!file.exists()) {
			double[] marker = row.get("GLON") == null ? null
				: Sky.vector(((Number) row.get("GLON")).doubleValue(), ((Number) row.get("GLAT")).doubleValue());
			write(name, Sky.png(frequency(entity, row), marker));
		}
		return file;
	}

	/** @return the frequency (GHz) of a row or of the row it links to, 143 when it has none */
	double frequency(final String entity, final Map<String, Object> row) {
		Map<String, Object> frequency = data.linked(entity, row, "FREQUENCY", 0);
		return frequency == null ? 143 : ((Number) frequency.get("VALUE")).doubleValue();
	}

	/** @return the archive data set */
	ArchiveData data() {
		return data;
	}

	/** @return a HEALPix RING base of that NSIDE */
	static HealpixBase healpix(final long nside) {
		try {
			return new HealpixBase(nside, Scheme.RING);
		} catch (Exception e) {
			throw new IllegalArgumentException("Invalid NSIDE " + nside, e);
		}
	}

	/** @return the sky model at the centre of a pixel */
	static double brightness(final HealpixBase healpix, final long pixel, final double frequency) {
		try {
			Vec3 v = healpix.pix2vec(pixel);
			return Sky.brightness(frequency, new double[] {v.x, v.y, v.z});
		} catch (Exception e) {
			throw new IllegalArgumentException("Invalid pixel " + pixel, e);
		}
	}

	/** Writes a file into the data directory. @return the file */
	File write(final String name, final byte[] content) throws IOException {
		File file = new File(directory, name);
		Files.write(file.toPath(), content);
		return file;
	}

	/** @return a new unique file name with that prefix and extension */
	String newName(final String prefix, final String extension) {
		return prefix + "-" + counter.incrementAndGet() + extension;
	}

	private URL url(final File file) {
		try {
			return new URL(baseUrl + file.getName());
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	private static List<String> names(final Set<File> files) {
		List<String> names = new ArrayList<String>();
		for (File file : files) {
			names.add(file.getName());
		}
		return names;
	}

	/** Packs files into a ustar archive. */
	private File tar(final Set<File> files) {
		File tar = new File(directory, newName("retrieval", ".tar"));
		try (OutputStream out = new FileOutputStream(tar)) {
			for (File file : files) {
				byte[] content = Files.readAllBytes(file.toPath());
				byte[] header = new byte[512];
				put(header, 0, file.getName(), 100);
				put(header, 100, "0000644", 8);
				put(header, 108, "0000000", 8);
				put(header, 116, "0000000", 8);
				put(header, 124, String.format("%011o", content.length), 12);
				put(header, 136, String.format("%011o", file.lastModified() / 1000), 12);
				put(header, 148, "        ", 8);
				header[156] = '0';
				put(header, 257, "ustar", 6);
				put(header, 263, "00", 2);
				int sum = 0;
				for (byte b : header) {
					sum += b & 0xFF;
				}
				put(header, 148, String.format("%06o", sum), 6);
				header[154] = 0;
				header[155] = ' ';
				out.write(header);
				out.write(content);
				out.write(new byte[(512 - content.length % 512) % 512]);
			}
			out.write(new byte[1024]);
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		return tar;
	}

	private static void put(final byte[] header, final int offset, final String text, final int length) {
		byte[] bytes = text.getBytes(StandardCharsets.US_ASCII);
		System.arraycopy(bytes, 0, header, offset, Math.min(bytes.length, length));
	}
}
