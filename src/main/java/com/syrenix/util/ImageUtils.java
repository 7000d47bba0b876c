package com.syrenix.util;

import java.awt.Dimension;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.Toolkit;
import java.awt.image.PixelGrabber;
import java.io.File;
import java.net.URL;
import java.security.MessageDigest;

import javax.swing.ImageIcon;

/**
 * Loading and measuring images. Images are loaded completely before they are returned.
 */
public class ImageUtils {

	private ImageUtils() {
	}

	/**
	 * Waits until the image is loaded; returns false when it could not be.
	 */
	public static boolean waitForImage(Image image) {
		ImageIcon icon = new ImageIcon(image);
		return icon.getImageLoadStatus() == MediaTracker.COMPLETE;
	}

	/**
	 * The image in a file; null when the file is not there or is no image.
	 */
	public static Image loadImage(String fileName) {
		if (fileName == null || !new File(fileName).isFile())
			return null;
		return loaded(Toolkit.getDefaultToolkit().createImage(fileName));
	}

	/**
	 * The image at a URL; null when it cannot be read.
	 */
	public static Image loadImage(URL url) {
		if (url == null)
			return null;
		return loaded(Toolkit.getDefaultToolkit().createImage(url));
	}

	/**
	 * Reads image data; the image is returned even when it is broken (its size is then -1).
	 */
	public static Image readImage(byte[] data) {
		Image image = Toolkit.getDefaultToolkit().createImage(data);
		waitForImage(image);
		return image;
	}

	public static Image readImage(File file) {
		Image image = Toolkit.getDefaultToolkit().createImage(file.getPath());
		waitForImage(image);
		return image;
	}

	public static Image readImage(URL url) {
		Image image = Toolkit.getDefaultToolkit().createImage(url);
		waitForImage(image);
		return image;
	}

	private static Image loaded(Image image) {
		return waitForImage(image) ? image : null;
	}

	/**
	 * The size of a loaded image (-1 for an unknown side).
	 */
	public static Dimension getImageSize(Image image) {
		waitForImage(image);
		return new Dimension(image.getWidth(null), image.getHeight(null));
	}

	public static void setSize(Dimension d, float width, float height) {
		d.setSize(Math.round(width), Math.round(height));
	}

	/**
	 * The digest of the image's size and pixels in hex, so that equal pictures give equal texts;
	 * null when the pixels cannot be read.
	 */
	public static String hashImage(MessageDigest digest, Image image) {
		waitForImage(image);
		int w = image.getWidth(null), h = image.getHeight(null);
		if (w < 0 || h < 0)
			return null;
		int[] pixels = new int[w * h];
		PixelGrabber pg = new PixelGrabber(image, 0, 0, w, h, pixels, 0, w);
		try {
			if (!pg.grabPixels())
				return null;
		}
		catch (InterruptedException e) {
			return null;
		}
		digest.reset();
		update(digest, w);
		update(digest, h);
		for (int i = 0; i < pixels.length; i++)
			update(digest, pixels[i]);
		byte[] b = digest.digest();
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < b.length; i++) {
			sb.append(Character.forDigit((b[i] >> 4) & 0xF, 16));
			sb.append(Character.forDigit(b[i] & 0xF, 16));
		}
		return sb.toString();
	}

	private static void update(MessageDigest digest, int v) {
		digest.update((byte) (v >>> 24));
		digest.update((byte) (v >>> 16));
		digest.update((byte) (v >>> 8));
		digest.update((byte) v);
	}
}
