package com.syrenix.util;

import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import javax.imageio.ImageIO;

/**
 * Writes the images a generation makes (element images, icons, recoded GIF and BMP files) as PNG,
 * or in the image format the output format names in its options. With partial scaling set the
 * image is written turned by 90 degrees: the generator sets it when the turned image fits its box
 * much better (see ElementImageBuilder.writeImage).
 */
public class XMLModel {

	private boolean partialScaling = false;

	private Object options = null;

	public void setPartialScaling(boolean partialScaling) {
		this.partialScaling = partialScaling;
	}

	/**
	 * The image format name (a String) to write instead of PNG; null for PNG.
	 */
	public void setOptions(Object options) {
		this.options = options;
	}

	public void write(Image image, OutputStream out) throws IOException {
		ImageUtils.waitForImage(image);
		int w = image.getWidth(null);
		int h = image.getHeight(null);
		if (w <= 0 || h <= 0)
			throw new IOException("The image could not be loaded");

		BufferedImage result;
		Graphics2D g;
		if (partialScaling) {
			result = new BufferedImage(h, w, BufferedImage.TYPE_INT_ARGB);
			g = result.createGraphics();
			// turned clockwise: the left edge of the image becomes its top edge
			g.translate(h, 0);
			g.rotate(Math.PI / 2);
		}
		else {
			result = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
			g = result.createGraphics();
		}
		g.drawImage(image, 0, 0, null);
		g.dispose();

		String format = (options instanceof String) ? (String) options : "png";
		if (!ImageIO.write(result, format, out))
			throw new IOException(Messages.format("No writer for image format %1%", format));
	}

	public byte[] encode(Image image) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		write(image, out);
		return out.toByteArray();
	}
}
