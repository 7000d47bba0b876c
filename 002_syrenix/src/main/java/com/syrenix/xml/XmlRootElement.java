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
		// Typed as DOCUMENTS_TYPE; its children are the documents of the owning set.
		setType(DtdReader.DOCUMENTS_TYPE);
	}

    public Boolean getBooleanTrue()
	{
		return Boolean.TRUE;
	}

	public Enumeration getChildElements()
	{
		return model.documents.elements();
	}

    public Enumeration getChildElementsOfType(GOMElementType matchType)
	{
		// Only DOCUMENT_TYPE matches; any other type yields no children.
		return matchType.getDSMElementType() == DtdReader.DOCUMENT_TYPE ?
			model.documents.elements() : ArrayUtil.EMPTY_ENUMERATION;
	}

	public Enumeration getChildElementsOfTypes(GOMElementType[] matchTypes)
	{
		// One matching type is enough. All documents are returned once, not once per match.
		for (int i = matchTypes.length; --i >= 0;) {
			if (matchTypes[i].getDSMElementType() == DtdReader.DOCUMENT_TYPE) {
				return model.documents.elements();
			}
		}
		return ArrayUtil.EMPTY_ENUMERATION;
	}

	public int countChildren()
	{
		return model.documents.size();
	}

    public int countChildrenOfType(GOMElementType matchType)
	{
		return matchType.getDSMElementType() == DtdReader.DOCUMENT_TYPE ?
			model.documents.size() : 0;
	}

	public int countChildrenOfTypes(GOMElementType[] matchTypes)
	{
		for (int i = matchTypes.length; --i >= 0;) {
			if (matchTypes[i].getDSMElementType() == DtdReader.DOCUMENT_TYPE) {
				return model.documents.size();
			}
		}
		return 0;
	}
	
	/**
	 * This pseudo-root is the top of the tree, so it has no parent or ancestors.
	 */
	public DSMElement getParentElement()
	{
		return null;
	}

	public DSMElement getAncestorElementOfType(GOMElementType matchType)
	{
		return null;
	}
        
	public DSMElement getAncestorElementOfTypes(GOMElementType[] matchTypes)
	{
		return null;
	}
}
