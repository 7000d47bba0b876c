/*
 * Holds the current selection as an ordered Vector of arbitrary objects. Alongside it are a
 * key/value attribute map, and the type registry and requirement names taken from a MainWindow.
 * Callers fill it with add or setSingle and query it by class or by a Selectable predicate. reset
 * empties the items and attributes and also drops the context and path names.
 */
package com.syrenix.editor;

import com.syrenix.data.TypeRegistry;
import com.syrenix.util.Selectable;

import java.util.HashMap;
import java.util.Vector;

public class SelectionState {
	private Vector items = new Vector();
	private HashMap attributes = new HashMap();
	private TypeRegistry context = null;
	private String[] pathNames = null;

	SelectionState() {
	}

	public void reset() {		
		items.clear();
		attributes.clear();
		context = null;
		pathNames = null;
	}

	/**
	 * structureWindow must not be null. The registry and requirement names are captured at call
	 * time, so later changes in the window are seen only after this runs again.
	 */
	public void setContext(MainWindow structureWindow) {
		context = structureWindow.getTypeRegistry();
		pathNames = structureWindow.getTemplate().getRequirements();
	}
	
	public TypeRegistry getContext() {
		return context;
	}
	
	String[] getPathNames() {
		return pathNames;
	}

	public void add(Object item) {
		items.add(item);
	}

	/**
	 * Replaces any previous items with this one. Attributes are kept; only the items and context
	 * change.
	 */
	public void setSingle(Object item, MainWindow context) {
		items.clear();
		items.add(item);
		setContext(context);
	}
		
  public boolean hasInstance(Class type) {
		// Scans from the last item backwards, with the same result as a forward scan; returns
		// false when the selection is empty.
		for(int i = items.size(); --i >= 0; ) {
			if(type.isInstance(items.get(i))) {
				return true;
			}
		}
		return false;
	}

  public boolean hasAnyInstance(Class[] types) {
  	for(int i = items.size(); --i >= 0; ) {
  		Object item = items.get(i);
  		for(int j = types.length; --j >= 0; ) {
  			if(types[j].isInstance(item)) {
  				return true;
  			}
  		}
  	}
  	return false;
  }
	
  public boolean anyMatch(Selectable selector) {
  	for(int i = items.size(); --i >= 0; ) {
  		if(selector.accepts(items.get(i))) {
  			return true;
  		}
  	}
  	return false;
  }

	public Object first() {
		return items.isEmpty() ? null : items.firstElement();
	}

	/**
	 * Scans from the front, so the earliest accepted item is returned. Returns null when nothing
	 * matches.
	 */
	public Object find(Selectable selector) {
		for(int i = 0; i < items.size(); i++) {
  		Object item = items.get(i);
  		if(selector.accepts(item)) {
  			return item;
  		}
		}
		return null;
	}
	
	/**
	 * Returns the live Vector itself, so changes made by the caller alter this selection.
	 */
	public Vector getItems() {
		return items;
	}

	public Vector filterByClass(Class type) {
		Vector result = new Vector();
		for(int i = 0; i < items.size(); i++) {
  		Object item = items.get(i);
  		if(type.isInstance(item)) {
  			result.add(item);
  		}
		}
		return result;
	}
	
	public Vector filterByClasses(Class[] types) {
		Vector result = new Vector();
		for(int i = 0; i < items.size(); i++) {
  		Object item = items.get(i);
  		// The break adds each item once even when several types match. For example, a String with
  		// types {Object, String} is added only once.
  		for(int j = types.length; --j >= 0; ) {
  			if(types[j].isInstance(item)) {
    			result.add(item);
    			break;	
  			}
  		}
		}
		return result;
	}
	
	public Vector filter(Selectable selector) {
		Vector result = new Vector();
		for(int i = 0; i < items.size(); i++) {
  		Object item = items.get(i);
  		if(selector.accepts(item)) {
  			result.add(item);
  		}
		}
		return result;
	}

	public int countInstances(Class[] types) {
		int result = 0;
		for(int i = 0; i < items.size(); i++) {
  		Object item = items.get(i);
  		// Each item counts at most once, as in filterByClasses, so the result never exceeds
  		// items.size().
  		for(int j = types.length; --j >= 0; ) {
  			if(types[j].isInstance(item)) {
    			result++;
    			break;	
  			}
  		}
		}
		return result;
	}
	
	public int countMatching(Selectable selector) {
		int result = 0;
		for(int i = 0; i < items.size(); i++) {
			if(selector.accepts(items.get(i))) { 
				result++;
			}
		}
		return result;
	}

	public void putAttribute(Object key, Object value) {
		attributes.put(key, value);
	}
	
	public Object getAttribute(Object key) {
		return attributes.get(key);
	}
	
	/**
	 * Tells a key stored with a null value apart from a missing key; getAttribute returns null for
	 * both.
	 */
	public boolean hasAttribute(Object key) {
		return attributes.containsKey(key);
	}

}
