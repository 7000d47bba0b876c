/*
 * Pooled pseudo-element with no DOM node, text or document: obtain reuses an instance from
 * XmlDocumentSet.sharedCache or makes one, bind attaches it to a document set and its schema's
 * custom element type, and reset clears it and returns it to the cache. Names and values live in
 * an attributes map created on first write.
 */
package com.syrenix.xml;

import com.syrenix.api.dsm.MapDSMElement;
import com.syrenix.api.dsm.DSM;
import com.syrenix.api.dsm.DSMElementType;

import java.util.HashMap;

import org.w3c.dom.Node;

/**
 *	An internal implementation of DSM element. Instances of this class are maintained
 *	in a cache for reusing.
 */
public final class PooledDsmElement extends MapDSMElement implements DSMElementSource {
	//
	private XmlDocumentSet dsm;
	private XmlDsmType xmlType;
	private SchemaElementType elementType;

	private PooledDsmElement() {
	}

	/**
	 * Must follow obtain before getQName, which dereferences elementType and throws
	 * NullPointerException on an unbound or reset instance.
	 */
	void bind(XmlDocumentSet xdset) {
		dsm=xdset;
		xmlType=xdset.schema;
		elementType=xmlType.customType;
	}

	static PooledDsmElement obtain() {
		PooledDsmElement dsme=(PooledDsmElement) XmlDocumentSet.sharedCache.poll();
		return (dsme!=null) ? dsme : new PooledDsmElement();
	}

	/*
	 *	To be returned to the cache (for reuse)
	 */
	public void reset() {
		super.reset();
		dsm=null;
		xmlType=null;
		elementType=null;
		// Recycling comes last, after every reference is cleared, so a reused instance carries
		// nothing from its previous document set.
		XmlDocumentSet.sharedCache.recycle(this);
	}

	public Node getNode() {
		return null;
	}

	public QName getQName() {
		return elementType.getQName();
	}

	public String getText() {
		return null;
	}

	public boolean matchesAttribute(String namespaceUri,String namespacePrefix) {
		return false;
	}

	public String getDefaultNS() {
		return null;
	}

	public DSM getDSM() {
		return dsm;
	}

	public XmlDsmType getModelContext() {
		return xmlType;
	}

	public XmlDocumentModel getDocument() {
		return null;
	}

	public SchemaElementType getElementType() {
		return elementType;
	}

	public SchemaElementType getSchemaElementType() {
		return elementType;
	}

	public Boolean isPseudoElement() {
		return Boolean.TRUE;
	}

	public String getRawValue() {
		return (value!=null) ? value.toString() : null;
	}

	public boolean acceptsName(String key) {
		return (attributes!=null)&&attributes.containsKey(key);
	}

	public String getDefaultName(String key) {
		Object v;
		return ((v=(attributes!=null ? attributes.get(key) : null))!=null) ? v.toString() : null;
	}

	/**
	 * Returns the replaced value, e.g. storing "a"="1" then "a"="2" returns null, then "1".
	 */
	public String resolveValue(String key,String value) {
		if (attributes==null)
			attributes=new HashMap();
		Object v=attributes.put(key,value);
		return (v!=null) ? v.toString() : null;
	}

	/**
	 * Removes and returns the stored value; a missing key or map gives null.
	 */
	public String resolveName(String key) {
		if (attributes==null)
			return null;
		String v=(String) attributes.get(key);
		attributes.remove(key);
		return v;
	}
}
