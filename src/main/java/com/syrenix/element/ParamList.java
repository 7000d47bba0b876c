package com.syrenix.element;

import com.syrenix.api.template.ParameterRegistry;
import com.syrenix.api.template.TemplateException;
import com.syrenix.api.template.TemplateOptions;
import com.syrenix.api.util.Settings;
import com.syrenix.util.ElementList;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Vector;

/**
 * The template parameters ("<TEMPLATE_PARAMS>"), kept in list order. Parameter names are
 * hierarchical: "a.b" lies under the group parameter "a".
 */
public class ParamList implements ParameterRegistry, Cloneable {

	private TemplateImpl owner;

	private ElementList params = new ElementList();

	/**
	 * The template's match mode, set by TemplateImpl.resolveMatchMode.
	 */
	private int matchMode = 0;

	public ParamList(TemplateImpl owner) {
		this.owner = owner;
	}

	/**
	 * The copy holds copies of the parameters, which belong to the same template (a parameter's
	 * own copy leaves its owner unset).
	 */
	public Object clone() {
		ParamList copy = new ParamList(owner);
		copy.matchMode = matchMode;
		addCopies(copy.params, params);
		return copy;
	}

	private void addCopies(ElementList to, ElementList from) {
		Object[] a = from.toArray();
		for (int i = 0; i < a.length; i++) {
			TemplateParameter p = (TemplateParameter) ((TemplateParameter) a[i]).clone();
			p.owner = owner;
			to.add(p);
		}
	}

	public TemplateImpl getOwner() {
		return owner;
	}

	public void setMatchMode(int matchMode) {
		this.matchMode = matchMode;
	}

	public int size() {
		return params.size();
	}

	public TemplateParameter get(int index) {
		return (TemplateParameter) params.get(index);
	}

	public int indexOf(TemplateOptions param) {
		return params.indexOf(param);
	}

	public Enumeration elements() {
		return params.elements();
	}

	public ElementList getParams() {
		return params;
	}

	/**
	 * Every parameter in list order: each may open a group of those named after it with a dot.
	 */
	public Vector getGroups() {
		return params;
	}

	/**
	 * The parameters that are not hidden, in list order.
	 */
	public Enumeration visibleElements() {
		ElementList visible = new ElementList(params.size());
		Object[] a = params.toArray();
		for (int i = 0; i < a.length; i++) {
			if (!((TemplateParameter) a[i]).isHidden()) visible.add(a[i]);
		}
		return visible.elements();
	}

	public void clear() {
		params.clear();
	}

// Lookup by name
// --------------

	public TemplateOptions getParam(String name) {
		Object[] a = params.toArray();
		for (int i = 0; i < a.length; i++) {
			TemplateParameter p = (TemplateParameter) a[i];
			if (p.getDisplayName().equals(name)) return p;
		}
		return null;
	}

	public TemplateOptions lookup(String name) {
		return getParam(name);
	}

	/**
	 * The list index of the parameter with the given name, or -1.
	 */
	public int indexOfName(String name) {
		return params.indexOf(getParam(name));
	}

	public boolean containsName(String name) {
		return getParam(name) != null;
	}

	/**
	 * The group parameter whose name is the longest prefix of the given one, or null for a top
	 * parameter.
	 */
	public TemplateParameter getParent(TemplateParameter param) {
		String name = param.getDisplayName();
		int i;
		while ((i = name.lastIndexOf('.')) > 0) {
			name = name.substring(0, i);
			TemplateParameter p = (TemplateParameter) getParam(name);
			if (p != null) return p;
		}
		return null;
	}

	public TemplateParameter getPrevSibling(TemplateParameter param) {
		TemplateParameter parent = getParent(param);
		for (int i = params.indexOf(param); --i >= 0;) {
			TemplateParameter p = get(i);
			if (getParent(p) == parent) return p;
		}
		return null;
	}

	public TemplateParameter getNextSibling(TemplateParameter param) {
		TemplateParameter parent = getParent(param);
		for (int i = params.indexOf(param) + 1, n = params.size(); i < n; i++) {
			TemplateParameter p = get(i);
			if (getParent(p) == parent) return p;
		}
		return null;
	}

	/**
	 * Appends the parameters lying under the named group to the vector and returns how many were
	 * added.
	 */
	public int collectUnder(Vector vector, String groupName) {
		String prefix = groupName + '.';
		int count = 0;
		Object[] a = params.toArray();
		for (int i = 0; i < a.length; i++) {
			TemplateParameter p = (TemplateParameter) a[i];
			if (p.getDisplayName().startsWith(prefix)) {
				vector.add(p);
				count++;
			}
		}
		return count;
	}

	/**
	 * The name, or the name with the lowest free number appended.
	 */
	public String uniqueName(String name) {
		if (!containsName(name)) return name;
		int i = name.length();
		while (i > 0 && Character.isDigit(name.charAt(i - 1))) i--;
		String prefix = name.substring(0, i);
		int num = 0;
		String result;
		do {
			result = prefix + (++num);
		} while (containsName(result));
		return result;
	}

// Changes
// -------

	public void addParam(TemplateParameter param) {
		param.owner = owner;
		param.setIndex(params.size() + 1);
		params.add(param);
	}

	public void insertAfter(TemplateParameter after, TemplateParameter param) {
		param.owner = owner;
		// Takes the index of the one it follows, so that sorting keeps it right after it.
		param.setIndex(after != null ? after.getIndex() : 0);
		params.add(params.indexOf(after) + 1, param);
	}

	/**
	 * Inserts the parameters at the position. A parameter whose name is taken replaces the old one
	 * when overwriting is allowed, and gets a unique name otherwise.
	 */
	public void addAll(int position, TemplateParameter[] list, boolean allowOverwrite) {
		for (int i = 0; i < list.length; i++) {
			TemplateParameter p = list[i];
			TemplateParameter old = (TemplateParameter) getParam(p.getDisplayName());
			if (old != null) {
				if (allowOverwrite) {
					int at = params.indexOf(old);
					params.remove(at);
					if (at < position) position--;
				}
				else {
					p.setDisplayName(uniqueName(p.getDisplayName()));
				}
			}
			p.owner = owner;
			position = Math.min(position, params.size());
			p.setIndex(position > 0 ? get(position - 1).getIndex() : 0);
			params.add(position++, p);
		}
	}

	public boolean removeParam(TemplateParameter param) {
		return params.remove(param);
	}

	/**
	 * Renames the parameter and the parameters under it; returns how many were renamed, and one
	 * more when the parameter comes under another group.
	 */
	public int renameParam(TemplateParameter param, String newName, boolean typeChanged) {
		String oldName = param.getDisplayName();
		int changes = 0;
		if (!oldName.equals(newName)) {
			TemplateParameter oldGroup = getParent(param);
			String prefix = oldName + '.';
			Object[] a = params.toArray();
			for (int i = 0; i < a.length; i++) {
				TemplateParameter p = (TemplateParameter) a[i];
				if (p.getDisplayName().startsWith(prefix)) {
					p.setDisplayName(newName + p.getDisplayName().substring(oldName.length()));
					changes++;
				}
			}
			param.setDisplayName(newName);
			changes++;
			if (getParent(param) != oldGroup) changes++;
		}
		else if (typeChanged) {
			changes++;
		}
		return changes;
	}

	/**
	 * Sorts the parameters by index, so each group is followed by the parameters under it, then
	 * renumbers them. Returns true when the order changed.
	 */
	public boolean sortAndReindex() {
		Object[] before = params.toArray();
		final java.util.Map keys = new java.util.IdentityHashMap();
		for (int i = 0; i < before.length; i++) keys.put(before[i], sortKey((TemplateParameter) before[i]));
		java.util.Collections.sort(params, new java.util.Comparator() {
			public int compare(Object o1, Object o2) {
				int[] k1 = (int[]) keys.get(o1), k2 = (int[]) keys.get(o2);
				for (int i = 0; i < k1.length && i < k2.length; i++) {
					if (k1[i] != k2[i]) return k1[i] < k2[i] ? -1 : 1;
				}
				return k1.length - k2.length;
			}
		});
		reindex();
		Object[] after = params.toArray();
		for (int i = 0; i < after.length; i++) {
			if (after[i] != before[i]) return true;
		}
		return false;
	}

	/**
	 * The indices of the parameter's groups, outermost first, and its own.
	 */
	private int[] sortKey(TemplateParameter param) {
		Vector chain = new Vector();
		for (TemplateParameter p = param; p != null; p = getParent(p)) chain.add(0, p);
		int[] key = new int[chain.size()];
		for (int i = 0; i < key.length; i++) key[i] = ((TemplateParameter) chain.get(i)).getIndex();
		return key;
	}

	/**
	 * Numbers the parameters from 1 in list order; the generation dialog reads parameter
	 * index - 1 for an index.
	 */
	public void reindex() {
		for (int i = 0, n = params.size(); i < n; i++) {
			get(i).setIndex(i + 1);
		}
	}

	public void resetAll() {
		for (int i = 0, n = params.size(); i < n; i++) {
			get(i).clearValue();
		}
	}

	public void refreshGroups() {
		for (int i = 0, n = params.size(); i < n; i++) {
			get(i).refreshFlags();
		}
	}

	/**
	 * Template events; event 4 (the template changed) makes this list and its parameters belong
	 * to the new template.
	 */
	public void propagate(int eventId, Object[] args) {
		if (eventId == 4 && args.length > 0 && args[0] instanceof TemplateImpl) {
			owner = (TemplateImpl) args[0];
			for (int i = 0, n = params.size(); i < n; i++) {
				get(i).owner = owner;
			}
		}
	}

// Settings
// --------

	public void readSettings(Settings settings, String prefix) {
		for (int i = 0, n = params.size(); i < n; i++) {
			TemplateParameter p = get(i);
			String text = settings.getString(prefix + p.getDisplayName());
			if (text != null) {
				try {
					p.setValue(text);
				}
				catch (TemplateException ex) {
					// a value the parameter cannot take leaves it unset
				}
			}
		}
	}

	public void writeSettings(Settings settings, String prefix) {
		for (int i = 0, n = params.size(); i < n; i++) {
			TemplateParameter p = get(i);
			if (p.isValueSet()) {
				settings.setString(prefix + p.getDisplayName(),
						p.toDisplayString(p.getCurrentValue()));
			}
		}
	}

// Template file
// -------------

	/**
	 * Reads "PARAM={...}" entries up to "</TEMPLATE_PARAMS>".
	 */
	void readFrom(TemplateReader reader) throws TemplateException, IOException {
		int token;
		while ((token = reader.readWordToken()) != 1399967270) {
			TemplateParameter p = reader.getFactory().createTemplateParameter();
			p.owner = owner;
			p.dispatchEvent(token, reader);
			p.setIndex(params.size() + 1);
			params.add(p);
		}
	}

	void writeTo(TemplateWriter writer) {
		writer.writeLine(TagConstants.TEMPLATE_PARAMS_OPEN);
		writer.indent();
		for (int i = 0, n = params.size(); i < n; i++) {
			get(i).collectParams(writer);
		}
		writer.unindent();
		writer.writeLine(TagConstants.TEMPLATE_PARAMS_CLOSE);
	}
}
