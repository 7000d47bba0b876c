package com.syrenix.category;

import com.syrenix.util.Messages;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

/**
 * An item of the documentation model (a function category, a function, an object type or an
 * object property). Its documentation comes from the definitions loaded into the function
 * registry for the model classes: the keys are the node's key prefix followed by '.' and the
 * property name ("description", "categories"...).
 */
public abstract class DocNode
{
	protected DocModel model;
	protected String name;

	private HashMap properties = new HashMap();

	DocNode(DocModel model, String name, Class[] classes)
	{
		this.model = model;
		this.name = name;
	}

	public String getName() {
		return name;
	}

	// the key prefix of this node's definitions; null: the node has none
	String getKeyPrefix() {
		return null;
	}

	void initClasses(Class[] classes) {
		loadTitle(model.getBundles(classes));
	}

	/**
	 * Loads the properties of this node from the bundles; the last bundle that defines any of
	 * them wins.
	 */
	protected void loadTitle(Vector bundles) {
		String prefix = getKeyPrefix();
		if (prefix == null) return;

		for (int i = bundles.size(); --i >= 0;) {
			HashMap bnd = (HashMap)bundles.get(i);
			if (loadProperties(bnd, prefix)) break;
		}
	}

	/**
	 * Copies the entries of the bundle whose keys start with the prefix and a dot. Returns
	 * true if there was any.
	 */
	boolean loadProperties(HashMap bnd, String prefix) {
		String start = prefix + '.';
		boolean found = false;

		for (Iterator it = bnd.entrySet().iterator(); it.hasNext();) {
			Map.Entry entry = (Map.Entry)it.next();
			String key = String.valueOf(entry.getKey());

			if (key.startsWith(start)) {
				properties.put(key.substring(start.length()), entry.getValue());
				found = true;
			}
		}
		return found;
	}

	String getProperty(String key) {
		Object value = properties.get(key);
		return value != null ? value.toString() : null;
	}

	/**
	 * The documentation text of this node; empty if there is none.
	 */
	public String getDocumentation(Class[] classes) {
		String text = getProperty("description");
		return text != null ? text : Messages.EMPTY;
	}
}
