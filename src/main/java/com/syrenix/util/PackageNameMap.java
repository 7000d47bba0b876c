package com.syrenix.util;

import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.TreeSet;

/**
 * Objects stored by dot-separated path ("a.b.c"), with the names of the sub-paths of each path.
 */
public final class PackageNameMap
{
	private HashMap objects = new HashMap();

	// path -> names of the next segments below it; "" holds the top-level names
	private HashMap subNames = new HashMap();

	public void put(String path, Object obj) {
		objects.put(path, obj);

		// Registers every path of the chain with its parent: "a.b.c" adds "c" under "a.b", "b"
		// under "a" and "a" under "".
		String child = path;
		while (child.length() > 0) {
			int dot = child.lastIndexOf('.');
			String parent = dot >= 0 ? child.substring(0, dot) : Messages.EMPTY;

			TreeSet names = (TreeSet)subNames.get(parent);
			if (names == null) {
				names = new TreeSet();
				subNames.put(parent, names);
			}
			if (!names.add(child.substring(dot + 1))) break;

			child = parent;
		}
	}

	public Object get(String path) {
		return objects.get(path);
	}

	/**
	 * The names of the segments directly below the path, in alphabetical order.
	 */
	public Iterator subPackages(String path) {
		TreeSet names = (TreeSet)subNames.get(path);
		return names != null ? names.iterator() : Collections.emptyIterator();
	}
}
