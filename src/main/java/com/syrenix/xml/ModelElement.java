/*
 * Wraps a DOM Element as a model node and links it to a schema element type, found through the
 * parent type's child declaration (the cursor) or else through a lookup by name. Text content is
 * collected lazily and converted once through the type's content converter. The result is cached
 * in value/values until reset clears it for one value type. Attribute accessors resolve a QName,
 * find a matching declaration on the element type, and use the declaration's publicId as the
 * default when the DOM attribute is absent. XmlAttr wrappers are cached per element in attrCache,
 * and methods that set or remove attributes keep that cache and any xmlns namespace bindings in
 * step.
 */
package com.syrenix.xml;

import com.syrenix.api.dsm.DSMAttr;
import com.syrenix.api.dsm.DSMAttribute;
import com.syrenix.api.dsm.DSMException;
import com.syrenix.util.Messages;

import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;

import org.w3c.dom.Attr;
import org.w3c.dom.DOMException;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.Text;

//
// ModelElement
// ------------
// Model element node for XML documents.
//
final public class ModelElement extends AbstractXMLElement
{
  /**
   * Declaration of this element inside its parent's type; it stays null when the type came from
   * the by-name lookup or was passed in directly, and then evaluate has no textValue fallback.
   */
  private XmlAttribute cursor = null;	// Dynamic model node
  private boolean evaluated = false;	// If value/values are valid
  private Object value = null;		// Evaluated content
  private Object values[] = null;       // Evaluated content for multi-valued elements
  /**
   * Created lazily by the attrNodeFor methods; entries are stored with the XmlAttr as key but
   * looked up and removed with a QName.
   */
  private HashMap attrCache = null;	// Map<XmlAttr,XmlAttr>
  private String text = null;           // Value of id attribute
  /**
   * Separate flag so toString does the id lookup only once, even when it finds nothing and text
   * stays null.
   */
  private boolean textResolved = false; // 'text' has been calculated

  /**
   * Resolves the type through the parent DOM node: if the parent is an element with a known type,
   * the child declaration matching qName becomes the cursor and supplies the type; otherwise the
   * global by-name map is used.
   */
  ModelElement(XmlDocumentModel docModel, Element node)
  {
    super(docModel, node);
    qName = new QName();
    this.modelContext.fillQNameFromNode(this.qName, node);
    // Search for the corresponding node in the dynamic model
    Node pNode = node.getParentNode();
    // The document element's parent is the Document node, so a root element never gets a cursor
    // and always takes the by-name path.
    if (pNode.getNodeType() == Node.ELEMENT_NODE)
    {
      SchemaElementType pType =
          this.modelContext.findElementType((Element) pNode);
      if (pType != null)
      {
        cursor = pType.findChildElement(qName);
      }
    }
    SchemaElementType type = null;
    if (cursor != null)
    {
      type = cursor.getDSMElementTypeOrNull();
    }
    else
    {
      type = (SchemaElementType) this.modelContext.elementsByName.get(qName);
      // An aliased, non-plain type is dropped, so an ambiguous name leaves elementType null
      // instead of picking one of several candidates.
      if (type != null && type.aliased && !type.plain)
      {
        // are there other element types with the same name?
        type = null;
      }
    }
    this.elementType = type;
  }

  /**
   * Same resolution as the other constructor, but the caller supplies the parent type, so the
   * parent DOM node is not looked up; a null parentType goes straight to the by-name map.
   */
  ModelElement(XmlDocumentModel docModel, SchemaElementType parentType,
      Element node)
  {
    super(docModel, node);
    qName = new QName();
    this.modelContext.fillQNameFromNode(this.qName, node);
    if (parentType != null)
    {
      this.cursor = parentType.findChildElement(qName);
    }
    SchemaElementType type = null;
    if (cursor != null)
    {
      type = cursor.getDSMElementTypeOrNull();
    }
    else
    {
      type = (SchemaElementType) this.modelContext.elementsByName.get(qName);
      if (type != null && type.aliased && !type.plain)
      {
        // are there other element types with the same name?
        type = null;
      }
    }
    this.elementType = type;
  }

  /**
   * The cursor must be non-null here because the type is read from it; qName is copied into a
   * fresh QName owned by this node.
   */
  ModelElement(XmlDocumentModel docModel, Element node, QName qName,
      XmlAttribute cursor)
  {
    super(docModel, node);
    this.qName = new QName();
    this.qName.copyFrom(qName);
    this.cursor = cursor;
    this.elementType = this.cursor.getDSMElementTypeOrNull();
  }
 
  /**
   * The type is given directly and the cursor stays null.
   */
  ModelElement(XmlDocumentModel docModel, Element node, QName qName,
      SchemaElementType type)
  {
    super(docModel, node);
    this.qName = new QName();
    this.qName.copyFrom(qName);
    this.elementType = type;
  }
 
  void setElementType(SchemaElementType t)
  {
  }

  /**
   * Uses the value of the type's id attribute as the display text when it is non-empty; DOM
   * getAttribute returns an empty string for a missing attribute, so a missing id falls back to
   * super.toString().
   */
  public String toString()
  {
    if (!this.textResolved)
    {
      // Resolve id attribute
      if (this.elementType != null)
      {
        QName idAttName = this.elementType.getIdAttributeName();
        if (idAttName != null)
        {
          String idAttValue;
          if (idAttName.namespaceURI != null)
          {
            idAttValue = ((Element) this.node).getAttributeNS(
                idAttName.namespaceURI, idAttName.localName);
          }
          else
          {
            idAttValue =
                ((Element) this.node).getAttribute(idAttName.qualifiedName);
          }
          if (idAttValue.length() > 0)
          {
            this.text = idAttValue;
          }
        }
      }
      this.textResolved = true;
    }
    return (this.text != null) ? this.text : super.toString();
  }

  public Boolean isPseudoElement()
  {
    return Boolean.FALSE;
  }

  /**
   * Concatenates only the direct Text and CDATA children, so text inside child elements is
   * ignored; chunks for which nullIfBlank returns null are skipped, and DOM errors are rethrown as
   * DSMException.
   */
  private String collectText() throws DSMException
  {
    StringBuffer buffer = new StringBuffer();
    try
    {
      for (Node child = this.node.getFirstChild(); child != null; child =
          child.getNextSibling())
      {
        short cType = child.getNodeType();
        switch (cType)
        {
        case Node.TEXT_NODE:
        case Node.CDATA_SECTION_NODE:
          String dt = Messages.nullIfBlank(((Text) child).getData());
          if (dt != null) buffer.append(dt);
          break;
        default:
        }
      }
    }
    catch (DOMException e)
    {
      throw new DSMException(e.toString());
    }
    return buffer.toString();
  }

  /**
   * Nothing is converted when there is no type or the value type is 1, yet evaluated is still set,
   * so later calls return a null value without retrying.
   */
  private void evaluate() throws DSMException
  {
    if (this.elementType != null && this.elementType.getValueType() != 1)
    {
      String val = this.collectText();
      // Fallback order for empty content: element text, then the cursor's textValue, then the
      // type's publicId; for example, <a/> whose cursor has textValue "5" is converted from "5".
      if (val.length() == 0)
      {
        // No element content
        if (this.cursor == null
            || (val = this.cursor.textValue) == null)
        {
          val = this.elementType.publicId;
        }
      }
      if (val != null)
      {
        // Flagged types are split into tokens: values keeps every converted token and value the
        // first one.
        if (this.elementType.isFlagSet())
        {
          this.values = this.elementType.content.convertTokens(val, this, this.node);
          this.value = (this.values != null) ? this.values[0] : null;
        }
        else
        {
          this.value = this.elementType.content.convertCached(val, this, this.node);
          this.values = null;
        }
      }
    }
    this.evaluated = true;
  }

  /**
   * The value cache is dropped only for value type 12, and only if it was filled, so the next
   * getValue converts again; cached attribute wrappers of cardinality 12 are cleared regardless of
   * the element's type.
   */
  public void reset()
  {
    if (this.evaluated && this.elementType != null
        && this.elementType.getValueType() == 12)
    {
      this.evaluated = false;
      if (this.elementType.content != null)
      {
        this.elementType.content.reset();
      }
    }
    if (this.attrCache != null)
    {
      for (Iterator iter = this.attrCache.values().iterator(); iter.hasNext();)
      {
        XmlAttr a = (XmlAttr) iter.next();
        if (a.getCardinality() == 12)
        {
          a.clear();
        }
      }
    }
  }

  public Object getValue() throws DSMException
  {
    if (this.evaluated)
      return this.value;
    this.evaluate();
    return this.value;
  }

  public Object[] getValues() throws DSMException
  {
    if (!this.evaluated)
      this.evaluate();
    // A single value is wrapped in a one-item array; the result is null when evaluation produced
    // nothing.
    return (this.values != null) ? this.values : (this.value != null ? new Object[] { this.value }
        : null);
  }

  /**
   * Returns the array for flagged types and the single value otherwise, so callers must check
   * which shape they got.
   */
  public Object getContent() throws DSMException
  {
    if (this.evaluated)
    {
      return (this.values != null) ? this.values : this.value;
    }
    this.evaluate();
    return (this.values != null) ? this.values : this.value;
  }

  /**
   * Unconverted and uncached: the DOM text is read again on every call.
   */
  public String getRawValue() throws DSMException
  {
    return this.collectText();
  }

  private Attr findAttr(QName q)
  {
    return (q.namespaceURI != null) ? ((Element) this.node).getAttributeNodeNS(
        q.namespaceURI, q.localName) : ((Element) this.node)
        .getAttributeNode(q.qualifiedName);
  }

  /**
   * The declaration comes from e, or else is looked up on the element type by the resolved name.
   * An existing DOM attribute gets a wrapper; a missing one gets a virtual wrapper only if the
   * declaration has a publicId default; otherwise the result is null.
   */
  public DSMAttr getAttribute(String attrName, DSMAttribute e)
  {
    QName q;
    XmlNamedValue dynNode = null;
    if (e != null)
    {
      q = ((XmlNamedValue) e).getQName();
      dynNode = (XmlNamedValue) e;
    }
    else
    {
      q = this.modelContext.resolveQName(QName.EMPTY, attrName);
      if (this.elementType != null)
      {
        dynNode = this.elementType.findAttribute(q);
      }
    }
    Attr n = null;
    XmlAttr nn = null;
    n = this.findAttr(q);
    if (n != null)
    {
      nn = this.attrNodeFor(n, q, dynNode);
    }
    else if (dynNode != null && dynNode.publicId != null)
    {
      // Virtual node for attribute with default value
      nn = this.attrNodeFor(dynNode);
    }
    return nn;
  }

  /**
   * A declared attribute with a publicId default counts as present even when the DOM element lacks
   * it.
   */
  public boolean hasAttribute(String attrName, DSMAttribute e)
  {
    QName q = ((e != null) ? ((XmlNamedValue) e).getQName() : this.modelContext
        .resolveQName(QName.EMPTY, attrName));
    boolean found =
        ((q.namespaceURI != null) ? ((Element) this.node).hasAttributeNS(
            q.namespaceURI, q.localName) : ((Element) this.node)
            .hasAttribute(q.qualifiedName));
    if (!found)
    {
      if (e == null && this.elementType != null)
      {
        e = this.elementType.findAttribute(q);
      }
      found = (e != null && ((XmlNamedValue) e).publicId != null);
    }
    return found;
  }

  /**
   * Returns false without touching the DOM or the namespace bindings when the attribute is absent.
   */
  public boolean removeAttribute(String name, DSMAttribute e)
      throws DSMException
  {
    QName q = ((e != null) ? ((XmlNamedValue) e).getQName()
        : this.modelContext.resolveQName(QName.EMPTY, name));
    boolean hasNS = (q.namespaceURI != null);
    Element elem = (Element) this.node;
    Attr n = (hasNS) ? elem.getAttributeNodeNS(q.namespaceURI, q.localName)
        : elem.getAttributeNode(q.qualifiedName);
    if (n == null)
      return false; // do nothing to the node
    // Update namespace definitions, if necessary
    if (name.startsWith("xmlns"))
    {
      if (name.length() == 5)
      {
        // Default namespace
        document.updateNamespaceFromAttribute(elem, Messages.EMPTY);
      }
      else if (name.charAt(5) == ':')
      {
        // Qualified namespace
        document.updateNamespaceFromAttribute(elem, name.substring(6));
      }
    }
    try
    {
      if (hasNS)
      {
        elem.removeAttributeNS(q.namespaceURI, q.localName);
      }
      else
      {
        elem.removeAttribute(q.qualifiedName);
      }
    }
    catch (DOMException e1)
    {
      throw new DSMException(e1.toString());
    }
    if (this.attrCache != null)
    {
      this.attrCache.remove(q);
    }
    return true;
  }

  /**
   * With a declaration, the DOM value (or the publicId default) is converted, and a flagged
   * declaration yields only its first token. Without a declaration, the raw DOM string is
   * returned, and null if the attribute is absent.
   */
  public Object getAttributeValue(String attrName, DSMAttribute e)
  {
    XmlNamedValue dynNode = null;
    QName q;
    if (e != null)
    {
      dynNode = (XmlNamedValue) e;
      q = dynNode.getQName();
    }
    else
    {
      q = this.modelContext.resolveQName(QName.EMPTY, attrName);
      if (this.elementType != null)
      {
        dynNode = this.elementType.findAttribute(q);
      }
    }
    Attr n = null;
    Object r = null;
    n = this.findAttr(q);
    if (dynNode != null)
    {
      String s = (n != null) ? n.getValue() : dynNode.publicId;
      if (s != null)
      {
        if (dynNode.isFlagSet())
        {
          Object aa[] = dynNode.attributes.convertTokens(s, this, n);
          if (aa != null)
          {
            r = aa[0];
          }
        }
        else
        {
          r = dynNode.attributes.convertCached(s, this, n);
        }
      }
    }
    else if (n != null)
    {
      r = n.getValue();
    }
    return r;
  }

  /**
   * Always an array or null: flagged declarations return all converted tokens, while others and
   * undeclared attributes are wrapped in a one-item array.
   */
  public Object[] getAttributeValues(String attrName, DSMAttribute e)
  {
    XmlNamedValue dynNode = null;
    QName q;
    if (e != null)
    {
      dynNode = (XmlNamedValue) e;
      q = dynNode.getQName();
    }
    else
    {
      q = this.modelContext.resolveQName(QName.EMPTY, attrName);
      if (this.elementType != null)
      {
        dynNode = this.elementType.findAttribute(q);
      }
    }
    Attr n = null;
    Object r[] = null;
    n = this.findAttr(q);
    if (dynNode != null)
    {
      String s = (n != null) ? n.getValue() : dynNode.publicId;
      if (s != null)
      {
        if (dynNode.isFlagSet())
        {
          r = dynNode.attributes.convertTokens(s, this, n);
        }
        else
        {
          r = new Object[] { dynNode.attributes.convertCached(s, this, n) };
        }
      }
    }
    else if (n != null)
    {
      // Return node attribute as a single-item array
      String s = n.getValue();
      if (s != null)
      {
        r = new Object[] { s };
      }
    }
    return r;
  }

  /**
   * Like getAttributeValue, but a flagged declaration returns the whole token array instead of its
   * first item.
   */
  public Object getAttributeData(String name, DSMAttribute e)
  {
    XmlNamedValue dynNode = null;
    QName q;
    if (e != null)
    {
      dynNode = (XmlNamedValue) e;
      q = dynNode.getQName();
    }
    else
    {
      q = this.modelContext.resolveQName(QName.EMPTY, name);
      if (this.elementType != null)
      {
        dynNode = this.elementType.findAttribute(q);
      }
    }
    Attr n = null;
    Object r = null;
    n = this.findAttr(q);
    if (dynNode != null)
    {
      String s = (n != null) ? n.getValue() : dynNode.publicId;
      if (s != null)
      {
        if (dynNode.isFlagSet())
        {
          r = dynNode.attributes.convertTokens(s, this, n);
        }
        else
        {
          r = dynNode.attributes.convertCached(s, this, n);
        }
      }
    }
    else if (n != null)
    {
      r = n.getValue();
    }
    return r;
  }

  /**
   * Only attributes written in the document are listed; DOM-defaulted attributes and publicId
   * defaults are left out. Each entry is wrapped through the cache using the element type.
   */
  public Enumeration getAttributeEnumeration()
  {
    Vector attrs = new Vector();
    NamedNodeMap nodeAttrs = ((Element) this.node).getAttributes();
    if (nodeAttrs != null)
    {
      int len = nodeAttrs.getLength();
      for (int i = 0; i < len; i++)
      {
        Attr attr = (Attr) nodeAttrs.item(i);
        if (attr.getSpecified()) // Skip attributes with default values
          attrs.add(this.attrNodeFor(attr, this.elementType));
      }
    }
    return attrs.elements();
  }

  /**
   * Builds a wrapper with no DOM Attr, used for attributes that exist only as declared defaults.
   */
  private XmlAttr attrNodeFor(XmlNamedValue e)
  {
    XmlAttr a = null;
    if (this.attrCache != null)
    {
      a = (XmlAttr) this.attrCache.get(e.getQName());
    }
    else
    {
      this.attrCache = new HashMap();
    }
    if (a == null)
    {
      a = new XmlAttr(this, e);
      this.attrCache.put(a, a);
    }
    return a;
  }

  /**
   * Reuses the cached wrapper for q if one exists, so repeated lookups return the same XmlAttr
   * object.
   */
  private XmlAttr attrNodeFor(Attr xA, QName q, XmlNamedValue e)
  {
    XmlAttr a = null;
    if (this.attrCache != null)
    {
      a = (XmlAttr) this.attrCache.get(q);
    }
    else
    {
      this.attrCache = new HashMap();
    }
    if (a == null)
    {
      a = new XmlAttr(this, xA, q, e);
      this.attrCache.put(a, a);
    }
    return a;
  }

  /**
   * The QName is derived from the DOM attribute node itself, not from a caller-supplied name.
   */
  private XmlAttr attrNodeFor(Attr xA, SchemaElementType e)
  {
    XmlAttr a = null;
    QName q = this.modelContext.fillQNameFromNode(QName.EMPTY, xA);
    if (this.attrCache != null)
    {
      a = (XmlAttr) this.attrCache.get(q);
    }
    else
    {
      this.attrCache = new HashMap();
    }
    if (a == null)
    {
      a = new XmlAttr(this, xA, q, e);
      this.attrCache.put(a, a);
    }
    return a;
  }

  /**
   * Checks a plain qualified attribute name with no namespace resolution.
   */
  public boolean acceptsName(String s)
  {
    return ((Element) this.node).hasAttribute(s);
  }

  /**
   * Returns an empty string rather than null when the attribute is absent, per DOM getAttribute.
   */
  public String getDefaultName(String s)
  {
    return ((Element) this.node).getAttribute(s);
  }

  /**
   * Sets the attribute and returns its previous value, or an empty string if it was unset. The
   * cached wrapper is cleared rather than removed, and namespace bindings are updated after the
   * DOM change, unlike in removeAttribute.
   */
  public String resolveValue(String aName, String newValue)
      throws DSMException
  {
    Element elem = (Element) this.node;
    String oldValue = elem.getAttribute(aName);
    try
    {
      elem.setAttribute(aName, newValue);
    }
    catch (DOMException e)
    {
      throw new DSMException(e.toString());
    }
    if (this.attrCache != null)
    {
      XmlAttr n =
          (XmlAttr) this.attrCache.get(this.modelContext.fillQNameFromNode(
              QName.EMPTY, elem.getAttributeNode(aName)));
      if (n != null)
        n.clear();
    }
    // Update namespace definitions, if necessary
    if (aName.startsWith("xmlns"))
    {
      if (aName.length() == 5)
      {
        // Default namespace
        document.updateNamespaceFromAttribute(elem, Messages.EMPTY);
      }
      else if (aName.charAt(5) == ':')
      {
        // Qualified namespace
        document.updateNamespaceFromAttribute(elem, aName.substring(6));
      }
    }
    return oldValue;
  }

  /**
   * Detaches the attribute node and returns its value, or Messages.EMPTY when there was none. The
   * wrapper is removed from the cache, and xmlns names update the namespace bindings as in the
   * other mutators.
   */
  public String resolveName(String name) throws DSMException
  {
    QName q;
    Element elem = (Element) this.node;
    Attr n = elem.getAttributeNode(name);
    String s;
    if (n != null)
    {
      // Detach the attribute node
      s = n.getValue();
      try
      {
        elem.removeAttributeNode(n);
      }
      catch (DOMException e)
      {
        throw new DSMException(e.toString());
      }
      if (this.attrCache != null)
      {
        q = this.modelContext.fillQNameFromNode(QName.EMPTY, n);
        this.attrCache.remove(q);
      }
      // Update namespace definitions, if necessary
      if (name.startsWith("xmlns"))
      {
        if (name.length() == 5)
        {
          // Default namespace
          document.updateNamespaceFromAttribute(elem, Messages.EMPTY);
        }
        else if (name.charAt(5) == ':')
        {
          // Qualified namespace
          document.updateNamespaceFromAttribute(elem, name.substring(6));
        }
      }
    }
    else
    {
      s = Messages.EMPTY;
    }
    return s;
  }
}
