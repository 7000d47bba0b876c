/*
 * A node in the children-relationship tree that links an element type to an optional DSMHandle and
 * parent, with bit flags and a list of distinct ParamKey parameter sets. The handle constructor
 * seeds the list with that handle's parameters. The copy constructor takes the handle, element and
 * parent, but starts with an empty key list and only TYPE_FLAG set.
 */
package com.syrenix.data;

import com.syrenix.api.dsm.DSMHandle;
import com.syrenix.util.Messages;

import java.util.Arrays;
import java.util.Vector;

/**
 * A node in the children-relationship tree.
 */
public final class ElementPathNode {
	/**
	 * Bit values for flags; they can be combined with OR.
	 */
	static final int TYPE_FLAG = 0x1;
	static final int PARENT_FLAG = 0x2;

	int flags = 0;
	private DSMHandle dsmHandle = null;
	ElementType element = null;
	Vector keys = new Vector();

	ElementType parent = null;
	
	ElementPathNode(ElementType element) {
		this.element = element;
	}
	
	ElementPathNode(ElementType element, int flags) {
		this.flags = flags;
		this.element = element;
	}

	ElementPathNode(DSMHandle dsmHandle, ElementType element, ElementType parent) {
		this.dsmHandle = dsmHandle;
		this.element = element;
		this.keys.add(new ParamKey(dsmHandle));
		
		this.parent = parent;
	}

	ElementPathNode(ElementPathNode node) {
		this.flags = TYPE_FLAG;
		this.dsmHandle = node.dsmHandle;
		this.element = node.element;
		this.parent = node.parent;
	}

	String getElementName() {
		return this.element.getName();
	}

	/**
	 * Duplicates are found through ParamKey.equals, so equal parameter arrays are stored once.
	 */
	void addKey(ParamKey key) {
		if (! keys.contains(key)) keys.add(key);
	}

	void addKeys(Vector keys_) {
		for (int i = 0, size = keys_.size(); i < size; i++) {
			ParamKey key = (ParamKey) keys_.get(i);
			if (! keys.contains(key)) keys.add(key);
		}
	}

	String getHandleId() {
		return (dsmHandle != null) ? dsmHandle.getId() : null;
	}

	Object getHandleValue() {
		return (dsmHandle != null) ? dsmHandle.getValue() : null;
	}

	/**
	 * Returns 0 when the node has no handle.
	 */
	int getHandleLength() {
		return (dsmHandle != null) ? dsmHandle.getLength() : 0;
	}

	public static final class ParamKey {
		public Object[] values;
		
		public ParamKey(DSMHandle handle) {
			// Null parameters become an empty array, so equality treats "none" and "empty" alike.
			values = handle.getParameters();
			if (values == null) values = Messages.EMPTY_ARRAY;
		}
		
		public boolean equals(Object obj) {
			return (obj instanceof ParamKey) && 
			         Arrays.equals(this.values, ((ParamKey) obj).values);
		}
	}
}
