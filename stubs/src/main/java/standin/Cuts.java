/* Stand-in for the archive back end: products computed from the query beans of a retrieval (map and timeline cuts, beams, bandpass corrections). */
package standin;

import esac.archive.absi.modules.common.retrievalbean.RetrievalElement;
import esac.archive.pla.common.model.utils.BandpassOpQueryBean;
import esac.archive.pla.common.model.utils.EffectiveBeamsQueryBean;
import esac.archive.pla.common.model.utils.RepMapQueryBean;

import healpix.essentials.HealpixBase;
import healpix.essentials.Pointing;
import healpix.essentials.Vec3;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

/**
 * Cut products: the pixels of the region (a disc of half the region's width, at the finest NSIDE giving at most
 * 4096 pixels) with the map's columns computed from the sky model and the coverage, timeline samples in the region,
 * Gaussian beams at HEALPix pixels, and frequency maps minus their correction maps.
 */
final class Cuts {

	private static final int MAX_PIXELS = 4096;

	private Cuts() {
	}

	/** @return the product computed from the element's query bean, or null when it carries none */
	static File cut(final DataDistributionStandIn distribution, final RetrievalElement element) throws IOException {
		StringBuilder text = new StringBuilder();
		String name;
		EffectiveBeamsQueryBean beams = (EffectiveBeamsQueryBean) element.getValue("EFFECTIVE_BEAMS_QUERY_BEAN");
		RepMapQueryBean maps = (RepMapQueryBean) element.getValue("REP_MAP_QUERY_BEAN");
		RepMapQueryBean tois = (RepMapQueryBean) element.getValue("TOI_CUTTING_QUERY_BEAN");
		BandpassOpQueryBean bandpass = (BandpassOpQueryBean) element.getValue("PLAAVI_BANDPASS_OP_QUERY_BEAN");
		if (beams != null) {
			name = "BEAM_" + beams.getFrequency() + "_" + beams.getQueryType();
			beams(distribution.data(), beams, text);
		} else if (maps != null) {
			name = "MAP_ROI";
			for (RepMapQueryBean.MapItem item : maps.getMapList()) {
				Map<String, Object> row = distribution.data().find("MAP", "MAP_OID", item.getOid()).get(0);
				name = row.get("MAP_ID") + "_ROI";
				mapCut(distribution, row, item, maps, text);
			}
		} else if (tois != null) {
			name = "TOI_ROI";
			for (RepMapQueryBean.MapItem item : tois.getMapList()) {
				Map<String, Object> row = distribution.data().find("TIMELINE", "TIMELINE_OID", item.getOid()).get(0);
				name = row.get("TIMELINE_ID") + "_ROI";
				text.append("# TIMELINE " + row.get("TIMELINE_ID") + " in the disc of radius " + tois.getRoiWidth() / 2 + " deg at l " + tois.getRoiLon()
					+ " b " + tois.getRoiLat() + "\n");
				samples(distribution, row, 0.05, Sky.vector(tois.getRoiLon(), tois.getRoiLat()), tois.getRoiWidth() / 2, text);
			}
		} else if (bandpass != null) {
			name = "BANDPASS_OP";
			bandpass(distribution, bandpass, text);
		} else {
			return null;
		}
		return distribution.write(distribution.newName(name, ".txt"), text.toString().getBytes(StandardCharsets.UTF_8));
	}

	private static void mapCut(final DataDistributionStandIn distribution, final Map<String, Object> row, final RepMapQueryBean.MapItem item,
		final RepMapQueryBean roi, final StringBuilder text) {
		double frequency = distribution.frequency("MAP", row);
		Map<String, Object> band = distribution.data().linked("MAP", row, "FREQUENCY", 0);
		List<Object> names = new ArrayList<Object>();
		for (Map<String, Object> extension : distribution.data().find("MAP_EXTENSION", "MAP_OID", row.get("MAP_OID"))) {
			names = (List<Object>) extension.get("COLUMNS");
		}
		HealpixBase healpix = region(roi);
		text.append("# MAP " + row.get("MAP_ID") + " cut to the disc of radius " + roi.getRoiWidth() / 2 + " deg at l " + roi.getRoiLon() + " b "
			+ roi.getRoiLat() + "\n# NSIDE " + healpix.getNside() + " ORDERING RING COORDSYS GALACTIC\n# PIXEL");
		List<RepMapQueryBean.ColumnInfoWrapper> columns = new ArrayList<RepMapQueryBean.ColumnInfoWrapper>();
		for (List<RepMapQueryBean.ColumnInfoWrapper> list : item.getColumnsPerExtension().values()) {
			columns.addAll(list);
		}
		for (RepMapQueryBean.ColumnInfoWrapper column : columns) {
			int index = column.getColumnIndex();
			text.append(' ').append(index >= 0 && index < names.size() ? names.get(index) : "COLUMN_" + index);
			RepMapQueryBean.PlaaviMetadata metadata = column.getPlaaviMetadata();
			text.append(metadata == null ? "" : "(x" + metadata.getFactor() + (metadata.getMcMask() == null ? "" : ",mask " + metadata.getMcMask())
				+ (metadata.getErrorEstimation() == null ? "" : ",error " + metadata.getErrorEstimation()) + ")");
		}
		text.append('\n');
		for (long pixel : pixels(healpix, roi)) {
			double[] p = vector(healpix, pixel);
			double t = Sky.brightness(frequency, p);
			double lon = Math.toRadians(Sky.lonLat(p)[0]);
			int hits = hits(distribution.data(), band, p);
			text.append(pixel);
			for (RepMapQueryBean.ColumnInfoWrapper column : columns) {
				int index = column.getColumnIndex();
				String columnName = index >= 0 && index < names.size() ? names.get(index).toString() : "";
				double value = columnName.startsWith("Q") ? 0.1 * t * Math.cos(2 * lon) : columnName.startsWith("U") ? 0.1 * t * Math.sin(2 * lon)
					: columnName.equals("HITS") ? hits : columnName.endsWith("COV") ? 1e4 / Math.max(1, hits) : t;
				text.append(String.format(" %.4f", value * (column.getPlaaviMetadata() == null ? 1 : column.getPlaaviMetadata().getFactor())));
			}
			text.append('\n');
		}
	}

	/** @return the number of ODs whose coverage at that frequency contains the position */
	private static int hits(final ArchiveData data, final Map<String, Object> band, final double[] position) {
		int hits = 0;
		for (Map<String, Object> od : data.rows("OD")) {
			hits += Sky.meets(od, band, position, 0) ? 1 : 0;
		}
		return hits;
	}

	private static void beams(final ArchiveData data, final EffectiveBeamsQueryBean query, final StringBuilder text) {
		Map<String, Object> band = data.find("FREQUENCY", "VALUE", query.getFrequency()).get(0);
		double fwhm = ((Number) band.get("FWHM_ARCMIN")).doubleValue();
		HealpixBase healpix = DataDistributionStandIn.healpix(1024);
		text.append("# EFFECTIVE BEAM " + query.getQueryType() + " at " + query.getFrequency() + " GHz, detector " + query.getDetector() + ", release "
			+ query.getRelease() + ", Gaussian FWHM " + fwhm + " arcmin, pixels (NSIDE 1024, RING) " + query.getHealpixIndexes() + "\n");
		for (String index : query.getHealpixIndexes()) {
			double[] lb = Sky.lonLat(vector(healpix, Long.parseLong(index)));
			text.append(String.format("# PIXEL %s GLON %.4f GLAT %.4f HITS %d%n# DX_ARCMIN DY_ARCMIN RESPONSE%n", index, lb[0], lb[1],
				hits(data, band, Sky.vector(lb[0], lb[1]))));
			for (int x = -4; x <= 4; x++) {
				for (int y = -4; y <= 4; y++) {
					double dx = x * fwhm / 4;
					double dy = y * fwhm / 4;
					text.append(String.format("%.3f %.3f %.6f%n", dx, dy, Math.exp(-4 * Math.log(2) * (dx * dx + dy * dy) / (fwhm * fwhm))));
				}
			}
		}
	}

	private static void bandpass(final DataDistributionStandIn distribution, final BandpassOpQueryBean query, final StringBuilder text) {
		RepMapQueryBean roi = query.getRepMapQueryBean();
		HealpixBase healpix = roi == null ? DataDistributionStandIn.healpix(8) : region(roi);
		for (Map.Entry<String, String> pair : query.getFreqToCorrMap().entrySet()) {
			Map<String, Object> map = distribution.data().find("MAP", "MAP_OID", pair.getKey()).get(0);
			Map<String, Object> correction = distribution.data().find("MAP", "MAP_OID", pair.getValue()).get(0);
			text.append("# BANDPASS CORRECTED " + map.get("MAP_ID") + " minus " + correction.get("MAP_ID") + (query.isZodiMaps() ? " (zodiacal maps)" : "")
				+ (roi == null ? " full sky" : " in the disc of radius " + roi.getRoiWidth() / 2 + " deg at l " + roi.getRoiLon() + " b " + roi.getRoiLat())
				+ "\n# NSIDE " + healpix.getNside() + " ORDERING RING COORDSYS GALACTIC UNIT uK_CMB\n# PIXEL I_STOKES\n");
			double frequency = distribution.frequency("MAP", map);
			double correctionFrequency = distribution.frequency("MAP", correction);
			for (long pixel : roi == null ? all(healpix) : pixels(healpix, roi)) {
				double[] p = vector(healpix, pixel);
				text.append(String.format("%d %.4f%n", pixel, Sky.brightness(frequency, p) - Sky.brightness(correctionFrequency, p)));
			}
		}
	}

	/** Samples of a timeline: the ring its OD scans at its frequency over one spin, every step degrees, those in the disc if one is given. */
	static void samples(final DataDistributionStandIn distribution, final Map<String, Object> row, final double step, final double[] centre,
		final double radius, final StringBuilder text) {
		ArchiveData data = distribution.data();
		Map<String, Object> od = data.linked("TIMELINE", row, "OD", 0);
		Map<String, Object> band = data.linked("TIMELINE", row, "FREQUENCY", 0);
		double[] axis = Sky.spinAxis((Date) od.get("START_TIME_UTC"), (Date) od.get("END_TIME_UTC"));
		double n = Math.hypot(axis[0], axis[1]);
		double[] u = {axis[1] / n, -axis[0] / n, 0};
		double[] w = {axis[1] * u[2] - axis[2] * u[1], axis[2] * u[0] - axis[0] * u[2], axis[0] * u[1] - axis[1] * u[0]};
		double opening = Math.toRadians(((Number) band.get("OPENING_ANGLE")).doubleValue());
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS");
		format.setTimeZone(TimeZone.getTimeZone("UTC"));
		text.append("# TIME_UTC GLON GLAT SIGNAL_uK\n");
		for (double phase = 0; phase < 360; phase += step) {
			double[] p = new double[3];
			for (int k = 0; k < 3; k++) {
				p[k] = Math.cos(opening) * axis[k] + Math.sin(opening) * (Math.cos(Math.toRadians(phase)) * u[k] + Math.sin(Math.toRadians(phase)) * w[k]);
			}
			if (centre == null || Sky.angle(centre, p) <= radius) {
				double[] lb = Sky.lonLat(p);
				Date time = new Date(((Date) od.get("START_TIME_UTC")).getTime() + (long) (phase * 60000 / 360));
				text.append(String.format("%s %.4f %.4f %.3f%n", format.format(time), lb[0], lb[1],
					Sky.brightness(((Number) band.get("VALUE")).doubleValue(), p)));
			}
		}
	}

	/** @return the finest HEALPix base (NSIDE up to 1024) giving at most MAX_PIXELS pixels in the region's disc */
	private static HealpixBase region(final RepMapQueryBean roi) {
		double fraction = (1 - Math.cos(Math.toRadians(Math.max(roi.getRoiWidth(), 0.01) / 2))) / 2;
		long nside = 1024;
		while (nside > 1 && 12.0 * nside * nside * fraction > MAX_PIXELS) {
			nside /= 2;
		}
		return DataDistributionStandIn.healpix(nside);
	}

	private static long[] pixels(final HealpixBase healpix, final RepMapQueryBean roi) {
		try {
			return healpix.queryDiscInclusive(new Pointing(Math.toRadians(90 - roi.getRoiLat()), Math.toRadians(roi.getRoiLon())),
				Math.toRadians(roi.getRoiWidth() / 2), 4).toArray();
		} catch (Exception e) {
			throw new IllegalArgumentException("Invalid region " + roi.getRoiLon() + "," + roi.getRoiLat() + "," + roi.getRoiWidth(), e);
		}
	}

	private static long[] all(final HealpixBase healpix) {
		long[] pixels = new long[(int) healpix.getNpix()];
		for (int i = 0; i < pixels.length; i++) {
			pixels[i] = i;
		}
		return pixels;
	}

	private static double[] vector(final HealpixBase healpix, final long pixel) {
		try {
			Vec3 v = healpix.pix2vec(pixel);
			return new double[] {v.x, v.y, v.z};
		} catch (Exception e) {
			throw new IllegalArgumentException("Invalid pixel " + pixel, e);
		}
	}
}
