package esac.archive.pla.parser;

import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.imageio.ImageIO;

/**
 * Turns uploaded images into icons.
 */
public final class ImageParser {

	private ImageParser() {
	}

	/**
	 * @param source an image ImageIO can read (PNG, JPEG, GIF, BMP)
	 * @param width width of the icon, in pixels; the height keeps the image's aspect ratio
	 * @return the icon as PNG
	 * @throws IOException when the stream cannot be read or holds no image
	 */
	public static byte[] generateIcon(final InputStream source, final int width) throws IOException {
		BufferedImage image = ImageIO.read(source);
		if (image == null) {
			throw new IOException("The file is not an image");
		}
		int height = Math.max(1, Math.round((float) image.getHeight() * width / image.getWidth()));
		BufferedImage icon = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
		Graphics2D graphics = icon.createGraphics();
		graphics.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
		graphics.drawImage(image, 0, 0, width, height, null);
		graphics.dispose();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(icon, "png", out);
		return out.toByteArray();
	}
}
