/* Stand-in for the archive back end: the sky coverage of the observation days (ODs) and a simple sky model for the product files. */
package standin;

import esac.archive.absi.modules.common.skycoords.EclipticCoordinates;
import esac.archive.absi.modules.common.skycoords.GalacticCoordinates;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Date;
import java.util.Map;

import javax.imageio.ImageIO;

/**
 * Coverage model: on each OD the spin axis points away from the Sun (ecliptic longitude of the Sun at mid-day + 180 degrees,
 * latitude 0); at a frequency the detectors see the band of points whose angle to the axis is within HALF_WIDTH of
 * OPENING_ANGLE. Positions are unit vectors in galactic coordinates; HEALPix pixels are galactic, RING scheme.
 */
final class Sky {

	private static final double J2000_MILLIS = 946728000000.0;
	private static final double[] DIPOLE = vector(264.02, 48.25);

	private Sky() {
	}

	/** @return unit vector of a longitude and latitude in degrees */
	static double[] vector(final double lon, final double lat) {
		double l = Math.toRadians(lon);
		double b = Math.toRadians(lat);
		return new double[] {Math.cos(b) * Math.cos(l), Math.cos(b) * Math.sin(l), Math.sin(b)};
	}

	/** @return longitude and latitude in degrees of a vector */
	static double[] lonLat(final double[] v) {
		double lon = Math.toDegrees(Math.atan2(v[1], v[0]));
		return new double[] {lon < 0 ? lon + 360 : lon, Math.toDegrees(Math.asin(Math.max(-1, Math.min(1, v[2]))))};
	}

	/** @return angle in degrees between two unit vectors */
	static double angle(final double[] a, final double[] b) {
		return Math.toDegrees(Math.acos(Math.max(-1, Math.min(1, a[0] * b[0] + a[1] * b[1] + a[2] * b[2]))));
	}

	/** @return the Sun's ecliptic longitude in degrees at that time (low-precision solar formula) */
	static double sunLongitude(final Date time) {
		double d = (time.getTime() - J2000_MILLIS) / 86400000.0;
		double g = Math.toRadians(357.528 + 0.9856003 * d);
		return (280.460 + 0.9856474 * d + 1.915 * Math.sin(g) + 0.020 * Math.sin(2 * g)) % 360;
	}

	/** @return galactic vector of the spin axis in the middle of an OD */
	static double[] spinAxis(final Date start, final Date end) {
		GalacticCoordinates axis = new EclipticCoordinates(sunLongitude(new Date((start.getTime() + end.getTime()) / 2)) + 180, 0)
			.toEquatorial().toGalactic();
		return vector(axis.getLongitude(), axis.getLatitude());
	}

	/** @return whether a disc of that radius (degrees) around the position meets the band an OD scans at a frequency (its row) */
	static boolean meets(final Map<String, Object> od, final Map<String, Object> frequency, final double[] position, final double radius) {
		double[] axis = spinAxis((Date) od.get("START_TIME_UTC"), (Date) od.get("END_TIME_UTC"));
		return Math.abs(angle(axis, position) - ((Number) frequency.get("OPENING_ANGLE")).doubleValue())
			<= ((Number) frequency.get("HALF_WIDTH")).doubleValue() + radius;
	}

	/** @return the sky model in micro-K at a frequency (GHz) and galactic position: dipole plus synchrotron and dust in the plane */
	static double brightness(final double frequency, final double[] position) {
		double[] lb = lonLat(position);
		double galaxy = (3000 * Math.pow(frequency / 30, -3) + 40 * Math.pow(frequency / 100, 3.6))
			* Math.exp(-Math.abs(lb[1]) / 4) * (1.2 + Math.cos(Math.toRadians(lb[0])));
		return 3362 * Math.cos(Math.toRadians(angle(position, DIPOLE))) + galaxy;
	}

	/** @return a PNG of the whole sky at that frequency (plate carree, galactic), with a marker at the position if given */
	static byte[] png(final double frequency, final double[] marker) throws IOException {
		int width = 240;
		int height = 120;
		BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
		for (int x = 0; x < width; x++) {
			for (int y = 0; y < height; y++) {
				double t = Math.atan(brightness(frequency, vector(180 - 360.0 * (x + 0.5) / width, 90 - 180.0 * (y + 0.5) / height)) / 3000) / Math.PI + 0.5;
				image.setRGB(x, y, Color.HSBtoRGB((float) (0.66 * (1 - t)), 0.9f, 0.9f));
			}
		}
		if (marker != null) {
			double[] lb = lonLat(marker);
			int x = (int) ((180 - (lb[0] > 180 ? lb[0] - 360 : lb[0])) / 360 * width);
			int y = (int) ((90 - lb[1]) / 180 * height);
			for (int i = -4; i <= 4; i++) {
				image.setRGB(Math.max(0, Math.min(width - 1, x + i)), Math.max(0, Math.min(height - 1, y)), 0xFFFFFF);
				image.setRGB(Math.max(0, Math.min(width - 1, x)), Math.max(0, Math.min(height - 1, y + i)), 0xFFFFFF);
			}
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(image, "png", out);
		return out.toByteArray();
	}
}
