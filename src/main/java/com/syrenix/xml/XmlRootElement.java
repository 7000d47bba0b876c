/*
 * Acts as the parentless pseudo-root whose only children are the set's loaded documents. Children
 * are returned or counted only when a requested type is the schema's document type; any other type
 * sees no children. The document set creates it lazily as the default root.
 */
package com.syrenix.xml;

import com.syrenix.api.dsm.DSMElement;
import com.syrenix.api.generator.GOMElementType;
import com.syrenix.util.ArrayUtil;

import java.util.Enumeration;

/**
 *	An implementation of DSMElement as the Root pseudo-element.
 */
public final class XmlRootElement extends AbstractXMLElement
{
	/**	Note: package-protected access. */
	XmlRootElement(XmlDocumentSet document)
	{
		super(document);
		// The pseudo-root is typed as the documents type, the type the set checks when choosing
		// this root.
		setElementType(modelContext.documentsType);
	}

    public Boolean isPseudoElement()
	{
		return Boolean.TRUE;
	}

	public Enumeration getChildren()
	{
		// Enumerates the documents vector directly, so documents loaded later also show up in a
		// fresh enumeration.
		return model.documents.elements();
	}

    public Enumeration getChildrenOfType(GOMElementType matchType)
	{
		// Only the document type matches; any other type gives an empty enumeration.
		return matchType.getDSMElementType() == modelContext.documentType ?
			model.documents.elements() : ArrayUtil.EMPTY_ENUMERATION;
	}

	public Enumeration getChildrenOfTypes(GOMElementType[] matchTypes)
	{
		// Any one document type in the array is enough; the documents are returned once, not once
		// per match.
		for (int i = matchTypes.length; --i >= 0;) {
			if (matchTypes[i].getDSMElementType() == modelContext.documentType) {
				return model.documents.elements();
			}
		}
		return ArrayUtil.EMPTY_ENUMERATION;
	}

	public int getChildCount()
	{
		return model.documents.size();
	}

    public int countChildrenOfType(GOMElementType matchType)
	{
		return matchType.getDSMElementType() == modelContext.documentType ?
			model.documents.size() : 0;
	}

	public int countChildrenOfTypes(GOMElementType[] matchTypes)
	{
		for (int i = matchTypes.length; --i >= 0;) {
			if (matchTypes[i].getDSMElementType() == modelContext.documentType) {
				return model.documents.size();
			}
		}
		return 0;
	}
	
	public DSMElement getParent()
	{
		// Being the top of the tree, it has no parent.
		return null;
	}

	public DSMElement getChildOfType(GOMElementType matchType)
	{
		// Single-child lookups are not answered by the pseudo-root; they always give null.
		return null;
	}
        
	public DSMElement getFirstChildOfTypes(GOMElementType[] matchTypes)
	{
		return null;
	}
}
