package com.syrenix.xml;

import com.syrenix.api.dsm.DSMElementBase;
import com.syrenix.api.dsm.DSM;
import com.syrenix.api.dsm.DSMElementType;

import java.util.HashMap;

import org.w3c.dom.Node;

/**
 *	An internal implementation of DSM element. Instances of this class are maintained
 *	in a cache for reusing.
 */
public final class PooledDsmElement extends DSMElementBase implements NodeState {
	//
	private XmlDocumentSet dsm;
	private XmlDsmType xmlType;
	private SchemaElementType elementType;

	private PooledDsmElement() {
	}

	/**
	 * Must be called after obtain and before use. The element type is always the schema's
	 * customType, which getQName and getElementType rely on.
	 */
	void bind(XmlDocumentSet xdset) {
		dsm=xdset;
		xmlType=xdset.schema;
		elementType=xmlType.customType;
	}

	/**
	 * Returns a cached instance when one is available, otherwise a new one. Either way the caller
	 * must bind it.
	 */
	static PooledDsmElement obtain() {
		PooledDsmElement dsme=(PooledDsmElement) XmlDocumentSet.sharedCache.poll();
		return (dsme!=null) ? dsme : new PooledDsmElement();
	}

	/*
	 *	To be returned to the cache (for reuse)
	 */
	public void release() {
		super.release();
		dsm=null;
		xmlType=null;
		elementType=null;
		XmlDocumentSet.sharedCache.recycle(this);
	}

	public Node getNode() {
		return null;
	}

	public QName getQName() {
		return elementType.qName;
	}

	public String getText() {
		return null;
	}

	public boolean hasNamespace(String namespaceUri,String namespacePrefix) {
		return false;
	}

	public String getSource() {
		return null;
	}

	public DSM getDsm() {
		return dsm;
	}

	public XmlDsmType getXmlType() {
		return xmlType;
	}

	public XmlDocumentModel getDocumentModel() {
		return null;
	}

	public DSMElementType getElementType() {
		return elementType;
	}

	public SchemaElementType getSchemaElementType() {
		return elementType;
	}

	public Boolean getStatus() {
		return Boolean.TRUE;
	}

	public String getValueString() {
		return (value!=null) ? value.toString() : null;
	}

	public boolean hasProperty(String key) {
		return (properties!=null)&&properties.containsKey(key);
	}

	public String getProperty(String key) {
		Object v;
		return ((v=(properties!=null ? properties.get(key) : null))!=null) ? v.toString() : null;
	}

	public String setProperty(String key,String value) {
		if (properties==null)
			properties=new HashMap();
		Object v=properties.put(key,value);
		return (v!=null) ? v.toString() : null;
	}

	public String removeProperty(String key) {
		if (properties==null)
			return null;
		// Values stored by setProperty are strings. Returns the removed value, or null if there
		// was none.
		String v=(String) properties.get(key);
		properties.remove(key);
		return v;
	}
}
