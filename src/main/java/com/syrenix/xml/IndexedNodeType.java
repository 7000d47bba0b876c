package com.syrenix.xml;

import com.syrenix.api.dsm.DSMBaseRef;

/**
 *	Associates a schema element type with an index.
 */
public final class IndexedNodeType implements DSMBaseRef {
	//
	SchemaElementType node;
	int index;

	public IndexedNodeType(SchemaElementType node,int index) {
		this.node=node;
		this.index=index;
	}

	/**
	 * The index is named by the element type's display name.
	 */
	public String getBaseName() {
		return node.getDisplayName();
	}

	public int getFlags() {
		return index;
	}
}
