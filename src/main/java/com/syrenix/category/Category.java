/*
 * Builds a tree of categories keyed by dotted package paths, each holding method entries and
 * sub-categories. The constructor takes the last path segment as the node name. loadTitle picks a
 * title and breadcrumb from resource bundles. loadChildren asks the shared store for sub-packages,
 * reuses or creates a Category for each, extends the breadcrumb, recurses, and then sorts.
 * compareTo orders categories by title ignoring case, so sorting children relies on every child's
 * title already being set.
 */
package com.syrenix.category;

import com.syrenix.util.PackageNameMap;

import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;

/**
 * This class stores Category information for methods.
 * (title, package path, etc.)
 */
public final class Category
	extends DocNode
	implements Comparable
{
	private String path;
	private String title;
	private String breadcrumb = null;

	private Vector entries = new Vector();
	private Vector children = new Vector();

	private PackageNameMap store;

	Category(DocModel model, String path, Class[] classes)
	{
		// For "a.b.c" the name is "c". lastIndexOf returns -1 when there is no dot, so "abc" stays
		// "abc". An empty path stays empty.
		super(model, (path.length() > 0 ? path.substring(path.lastIndexOf('.')+1) : path), classes);

		this.path = path;

		initClasses(classes);
	}

// load the category title

	protected void loadTitle(Vector bundles) {
		// The root category has an empty path and keeps a null title and breadcrumb.
		if (path.length() == 0) return; // root category

		String prefix = "category." + path;
		String titKey = prefix + ".title";

		// the last bundle that defines the title wins
		int i = bundles.size();
		// Bundles are scanned from the highest index down. With three bundles, index 2 is checked
		// first, and the first match ends the scan.
		while (--i >=0) {
			HashMap bnd = (HashMap)bundles.get(i);

			if (bnd.containsKey(titKey)) {
				title = (String)bnd.get(titKey);
				loadProperties(bnd, prefix);

				break;
			}
		}

		// With no bundle defining the key, the title falls back to the last path segment.
		if (title == null) title = name;
		breadcrumb = title;
	}

	// IMPLEMENT java.lang.Comparable interface

	public int compareTo(Object obj) {
		Category other = (Category)obj;
		return title.compareToIgnoreCase(other.title);
	}

	// ACCESSOR METHODS

	public String getPath() {
		return path;
	}

	public String getTitle() {
		return title;
	}

	public String getBreadcrumb() {
		return breadcrumb;
	}

	// entries

	void addEntry(MethodInfo entry) {
		entries.add(entry);
	}

	public Enumeration getEntries() {
		return entries.elements();
	}

	// Children (sub-categories)

	void loadChildren(PackageNameMap store, Class[] classes) {
		this.store = store;

		StringBuffer buf = new StringBuffer();
		// At the root no prefix is added, so children get bare names like "a" rather than ".a".
		if (path.length() > 0) buf.append(path).append('.');

		int start = buf.length();

		for (Iterator it = store.subPackages(path); it.hasNext();) {
			// The buffer is cut back to the parent prefix before each sub-package. For path "a.b"
			// and sub-package "c" this gives "a.b.c".
			buf.setLength(start);

			String pkg = buf.append((String)it.next()).toString();

			Category ct = (Category)store.get(pkg);
			if (ct == null) ct = new Category(model, pkg, classes);

			// The root's breadcrumb is null, so its direct children keep the breadcrumb from their
			// own title. Deeper children get, for example, "Tools | Text".
			if (breadcrumb != null)
				ct.breadcrumb = breadcrumb + " | " + ct.title;

			ct.loadChildren(store, classes);

			children.add(ct);
		}

		// Entries and children are sorted after all children are loaded, which requires both to be
		// mutually Comparable.
		Collections.sort(entries);
		Collections.sort(children);
	}

	public int childCount()	{
		return children.size();
	}

	public Enumeration getChildren()	{
		return children.elements();
	}

	public Category getChild(String path)	{
		// Looks up any full path in the whole store, not only direct children. store is set only
		// by loadChildren.
		return (Category)store.get(path);
	}
}
