package com.syrenix.util;

import java.awt.Image;
import java.awt.image.BufferedImage;
import java.net.URL;
import java.util.Hashtable;

import javax.swing.Icon;
import javax.swing.ImageIcon;

/**
 * Loads icons and images from class-path resources ("com/syrenix/icons/x.gif") and keeps the
 * icons it has loaded. An icon whose resource is not there is a blank placeholder of 16 x 16,
 * but a missing tree handle (expanded.gif, collapsed.gif) is null: its callers keep the
 * look-and-feel's handles then.
 */
public class ResourceLoader {

	private final Hashtable icons = new Hashtable();

	public ResourceLoader() {
	}

	public Icon loadIcon(String path) {
		Icon icon = (Icon) icons.get(path);
		if (icon == null) {
			URL url = findResource(path);
			if (url == null && path.matches(".*(expanded|collapsed)\\.gif"))
				return null;
			icon = url != null ? new ImageIcon(url) : blankIcon();
			icons.put(path, icon);
		}
		return icon;
	}

	public Icon getIcon(String path) { return loadIcon(path); }

	/**
	 * The image at a class-path resource, a URL or a file path; null when there is none.
	 */
	public Image loadImage(String location) {
		URL url = findResource(location);
		if (url != null)
			return ImageUtils.loadImage(url);
		Object o = FileUtils.parseLocation(location);
		if (o instanceof URL)
			return ImageUtils.loadImage((URL) o);
		return ImageUtils.loadImage(location);
	}

	/**
	 * The URL of a class-path resource, with or without a leading '/'; null when there is none.
	 */
	static URL findResource(String path) {
		if (path == null)
			return null;
		String name = path.startsWith("/") ? path.substring(1) : path;
		ClassLoader cl = ResourceLoader.class.getClassLoader();
		return cl != null ? cl.getResource(name) : ClassLoader.getSystemResource(name);
	}

	/**
	 * A transparent 16 x 16 image icon standing in for a missing icon file.
	 */
	static ImageIcon blankIcon() {
		return new ImageIcon(new BufferedImage(16, 16, BufferedImage.TYPE_INT_ARGB));
	}
}
