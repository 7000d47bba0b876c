package com.syrenix.xml;

import com.syrenix.api.dsm.DSMAttribute;
import com.syrenix.api.dsm.DSMChildType;
import com.syrenix.api.dsm.DSMElement;
import com.syrenix.api.dsm.DSMElementType;
import com.syrenix.api.dsm.DSMException;
import com.syrenix.api.dsm.DSMBaseRef;
import com.syrenix.api.generator.GOMElementType;
import com.syrenix.util.Messages;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

import org.w3c.dom.Node;

/**
 * Element type of the XML DSM.
 */
public class SchemaElementType extends SchemaType implements DSMElementType {

  /** Qualified name of the element. */
  QName elementQName;

  /** Element Name. */
  private String localName;

  /** The label, differs from the name for alias elements */
  private String displayName;

  /** Name returned by getNameFor(true). */
  private String label = null;

  /** True for alias elements. */
  boolean aliased = false;

  /**
   * Decides how alias names are formed in resolve(). An alias of a plain type shows only its local
   * name, and a plain type in a '$' chain cuts off the segments before it.
   */
  boolean plain = true;

  boolean group = false;

  /**
   * Non-null only for types created as groups. resolve() writes into this map on every ancestor of
   * a non-group type, so those ancestors must be groups.
   */
  HashMap groupMembers = null;

  /**
   * Builtin types get no attribute validators and no content converter.
   */
  boolean builtin = false;

  /** Builtin type code. */
  int typeCode = -1;

  boolean validated = true;

  /**
   * parentMode decides inheritance in resolve(). 0 merges the parent's children and attributes, 1
   * only shares attribute declarations, and other values inherit nothing.
   */
  SchemaElementType parent = null;

  private int parentMode;

  /**
   * Map of possible child element declarations, keyed with QName objects;
   */
  private HashMap children = new HashMap();

  /**
   * Map of all child element declarations including inherited ones, keyed with QName objects
   */
  private HashMap resolvedChildren = null;

  boolean inScope = false;

  /**
   * Set by resolve() when the resolved children, inherited ones included, contain the DSM type's
   * anyName.
   */
  boolean hasRoot = false;

  /** Map of attribute declarations for the element (keyed with QName). */
  private HashMap attributes = new HashMap();

  /** Map of all attribute declarations (keyed with QName). */
  private HashMap resolvedAttributes = null;

  /**
   * Name of the last added attribute of kind 10.
   */
  private QName idAttributeName = null;
  
  /**
   * Created on first request.
   */
  private XmlAttribute declaration = null;

  /** Converter for the element contents. */
  Converter content = null;

  /** For loop detection when resolving parents */
  private boolean resolving = false;
  
  private GOMElementType gomType = null;
  
  //////////////////  Constructors  //////////////////
  /**
   * Creates an element type with the given name. A label different from
   * the local name makes it an alias; a group type collects its members.
   */
  public SchemaElementType(QName qualifiedName, String label, boolean isGroup) {
    // For aliases, label stays null until resolve() builds it.
    elementQName = qualifiedName;
    localName = qualifiedName.qualifiedName;
    if(label != null && !label.equals(localName)) {
      this.displayName = label;
      aliased = true;
    }
    else this.label = displayName = localName;
    this.group = isGroup;
    if(isGroup) groupMembers = new HashMap();
  }

  public SchemaElementType(QName qName) {
    elementQName = qName;
    localName = qName.qualifiedName;
    this.label = this.displayName = localName;
    group = false;
  }

  /**
   * Builtin type with a builtin code and node type; it is never an alias or a group.
   */
  public SchemaElementType(String localName, int builtinCode, int nodeType) {
    this.elementQName = new QName(localName);
    this.localName = localName;
    this.label = this.displayName = localName;
    this.typeCode = builtinCode;
    this.type = nodeType;
    this.builtin = true;
  }

  /**
   * Builtin type without a builtin code, which stays -1.
   */
  public SchemaElementType(String typeMoniker) {
    this.elementQName = new QName(typeMoniker);
    this.localName = typeMoniker;
    this.label = this.displayName = typeMoniker;
    this.builtin = true;
  }
  
  //////////////////  Internals  ///////////////////////
  final QName getQName() {
    return elementQName;
  }
  
  /**
   * Establish the parent link of this element type and copy the parent's
   * properties into it.
   */
  final void linkParent(SchemaElementType parentInfo, int childType) {
    super.copyFrom(parentInfo);
    this.parent = parentInfo;
    this.parentMode = childType;
  }
  
  /**
   * Walks the chain starting at the parent, so a type is never its own descendant.
   */
  final boolean isDescendantOf(SchemaElementType ancestor) {
    for (SchemaElementType element = parent; (element != null); 
        element = element.parent) {
      if(element == ancestor) return true;
    }
    return false;
  }

  final XmlAttribute getDeclaration() {
    if(declaration == null)
      declaration = new XmlAttribute(this);
    return declaration;
  }
  
  final HashMap getChildren() {
    return children;
  }

  final void setChildren(HashMap map) {
    this.children = map;
  }

  /**
   * Valid only after resolve() has set the resolved map.
   */
  final XmlAttribute findChildElement(QName qName) {
    return (XmlAttribute)resolvedChildren.get(qName);
  }
  
  /**
   * Add the attribute declaration to the map of element attributes,
   * keyed with its name.
   */
  final void addAttribute(XmlNamedValue namedValue) {
    // An attribute with an existing name replaces the earlier one. Non-builtin types give each
    // attribute a validator.
    attributes.put(namedValue.getQName(), namedValue);
    if(namedValue.getValueType() == 10) 
      idAttributeName = namedValue.getQName();
    if(!builtin)
      namedValue.attributes = namedValue.createValidator();
  }

  /**
   * Valid only after resolve() has set the resolved map.
   */
  final XmlNamedValue findAttribute(QName qName) {
    return (XmlNamedValue)resolvedAttributes.get(qName);
  }

  final QName getIdAttributeName() {
    return idAttributeName;
  }
  
  /**
   * Resolve the names, inherited children and attributes, group membership
   * and the content converter of this element type.
   * 
   * @param schemaSet
   *          the DSM type this element type belongs to.
   * @param typeMap
   *          the element types keyed with their names.
   */
  final void resolve(XmlDsmType schemaSet, HashMap typeMap) {
    // The flag is never cleared, so the work runs at most once per instance. A later call, or
    // re-entry through a parent loop, returns at once.
    if(resolving) return; // Don't allow parent loop!
    resolving = true;
    if(aliased) {
      if(plain) {
        displayName = localName;
        label = localName;
      }
      else {
        StringBuffer buf = new StringBuffer();
        // Only a '$' after the first character counts as a chain. For example, with displayName
        // "!G$T$e" and local name "e": if T is plain, displayName becomes "T$e" and label "e (in
        // T)". Otherwise displayName stays "!G$T$e" and label becomes "e (in T in group G)".
        if(displayName.indexOf('$') > 0) {
          Vector vect = Messages.splitList(displayName, '$');
          // Every segment between the first and the last must be a key of typeMap. since stops at
          // the nearest plain one, or at 0.
          int plainIndex = vect.size() - 1, since = plainIndex;
          while(--since > 0)
            if(((SchemaElementType)typeMap.get(vect.get(since))).plain) break;
          for(int i = since; i < plainIndex; i++) { 
            buf.append((String)vect.get(i));
            buf.append('$');
          }
          buf.append(localName);
          displayName = buf.toString();
          buf.setLength(0);
          buf.append(localName);
          buf.append(' ').append('(');
          int i = plainIndex;
          do {
            String exp = (String)vect.get(--i);
            buf.append("in ");
            if(i == 0) {
              if(exp.charAt(0) == '!') {
                buf.append("group ");
                buf.append(exp.substring(1));
              }
              else if(typeMap.containsKey(exp)) buf.append(exp);
              else {
                // A first segment that is neither a group marker nor a type name must contain '%'.
                // For example, "a%p:t" reads "in a of p:%t".
                int pos = exp.indexOf('%');
                buf.append(exp.substring(0, pos));
                buf.append(' ').append("of ");
                exp = exp.substring(pos + 1);
                pos = exp.indexOf(':');
                if(pos >= 0) buf.append(exp.substring(0, pos + 1));
                buf.append('%');
                buf.append(exp.substring(pos + 1));
              }
              break;
            }
            buf.append(exp);
            if(i == since) break;
            buf.append(' ');
          }
          while(true);
          buf.append(')');
          label = buf.toString();
        }
        else {
          buf.append(localName);
          buf.append(' ').append('(');
          // The text after the first '%' is used, or all of displayName when it has none. For
          // example, "x%p:t" with local name "e" gives "e (p:%t)".
          String exp = displayName.substring(displayName.indexOf('%') + 1);
          int pos = exp.indexOf(':');
          if(pos >= 0) buf.append(exp.substring(0, pos + 1));
          buf.append('%');
          buf.append(exp.substring(pos + 1));
          buf.append(')');
          label = buf.toString();
        }
      }
    }
    // The map of element children collected with this info object.
    // Inherited children will be joined with it.
    resolvedChildren = children;
    // The map of attributes, inherited or not.
    resolvedAttributes = attributes;
    // Do parent linking if any:
    if(parent != null) {
      // The own maps were assigned above before this call, so a re-entrant resolve through a
      // parent loop reads them rather than null.
      parent.resolve(schemaSet, typeMap);
      HashMap parentChildren = parent.resolvedChildren;
      HashMap parentAttrs = parent.resolvedAttributes;
      switch(parentMode) {
      case 0:
        if(!parentChildren.isEmpty()) {
          // Own children that are the very same declaration the parent resolves for that name are
          // removed from this type's own map for good. The merged map then lets the remaining own
          // entries override inherited ones. With no parent children, the resolved map stays the
          // own map itself.
          for(Iterator entries = children.values().iterator(); 
              entries.hasNext(); ) 
          {
            XmlAttribute decl = (XmlAttribute)entries.next();
            if(decl.getElementType() instanceof SchemaElementType) {
              QName qName = ((SchemaElementType)decl.getElementType()).elementQName;
              if(parentChildren.get(qName) == decl) 
                entries.remove();
            }
          }
          resolvedChildren = new HashMap(parentChildren.size() + children.size());
          resolvedChildren.putAll(parentChildren);
          resolvedChildren.putAll(children);
        }
        if(!parentAttrs.isEmpty()) {
          for(Iterator entries = attributes.values().iterator(); entries.hasNext(); ) {
            XmlNamedValue parm = (XmlNamedValue)entries.next();
            XmlNamedValue inhParm = (XmlNamedValue)parentAttrs.get(parm.getQName());
            // An attribute counts as inherited when the parent has one of the same name sharing
            // the same value object.
            if(inhParm != null && inhParm.value == parm.value) entries.remove();
          }
          resolvedAttributes = new HashMap(parentAttrs.size() + attributes.size());
          resolvedAttributes.putAll(parentAttrs);
          resolvedAttributes.putAll(attributes);
        }
        break;
      case 1:
        // Attributes with the same value as the parent's one take
        // the parent's declaration:
        if(!parentAttrs.isEmpty()) {
          // Mode 1 keeps this type's own maps; matching attributes are swapped in place for the
          // parent's declaration object.
          for(Iterator it = attributes.entrySet().iterator(); it.hasNext(); ) {
            Map.Entry entry = (Map.Entry)it.next();
            XmlNamedValue parm = (XmlNamedValue)entry.getValue();
            XmlNamedValue inhParm = (XmlNamedValue)parentAttrs.get(parm.getQName());
            if(inhParm != null && inhParm.value == parm.value) entry.setValue(inhParm);
          }
        }
        break;
      }
      // If this is not a group, include it into the member maps of its
      // ancestors; an alias does not replace an existing entry.
      if((!group)) {
        // The loop stops on reaching this type again, guarding against a parent loop.
        for(SchemaElementType ancestor = parent; ancestor != null && ancestor != this; ancestor = ancestor.parent) {
          if(!aliased || !ancestor.groupMembers.containsKey(elementQName))
            ancestor.groupMembers.put(elementQName, this);
        }
      }
    }
    // Checked after merging, so inherited children count.
    hasRoot = resolvedChildren.containsKey(schemaSet.anyName);
    // Create the content converter for non-builtin, non-group types
    if(!builtin && !group) {
      content = createValidator();
    }
  }

  XmlElement parseNode(XmlDocumentModel context, Node documentNode) throws DSMException {
    return null;
  }
  
  ////////////////////  DSM interface  ///////////////////////
  public final String getTypeName() {
    return localName;
  }

  public final String getDisplayName() {
    return displayName;
  }

  public final String getNameFor(boolean forContent) {
    return forContent? label : localName;
  }

  public final String getLabel() {
    return localName;
  }

  public final DSMBaseRef[] getChildTypes() {
    // Returns null, not an empty array, when there is no parent.
    return parent != null? new DSMBaseRef[] { new IndexedNodeType(parent, parentMode) } : null;
  }

  public final DSMChildType[] getAttributeTypes() {
    // Holds only this type's own child declarations. After resolve() in mode 0, these no longer
    // include declarations identical to the parent's.
    DSMChildType[] out = new DSMChildType[children.size()]; 
    return (DSMChildType[]) children.values().toArray(out);
  }

  public final DSMAttribute[] getAttributeGroups() {
    DSMAttribute[] out = new DSMAttribute[attributes.size()]; 
    // Own attributes only, not inherited ones.
    return (DSMAttribute[]) attributes.values().toArray(out);
  }

  public final boolean isAllowedIn(DSMElement aggregatingNode) {
    SchemaElementType typeInfo = ((DSMElementSource)aggregatingNode).getElementType(); 
    // A group admits any type descending from it; a non-group admits only itself. The node must be
    // a NodeState.
    return group? (typeInfo != null) && typeInfo.isDescendantOf(this) : typeInfo == this; 
  }

  public final boolean isContainer() {
    return aliased;
  }

  public final boolean isSimple() {
    return group;
  }

  public boolean isReadOnly() {
    return false;
  }

  public final String getIconName() {
    return null;
  }

  public final String getBigIconName() {
    return null;
  }

  public final String getDescription() {
    return null;
  }

  public final String getPrefix() {
    return null;
  }

  public final void setGOMType(GOMElementType gomType) {
    this.gomType = gomType;
  }

  public final GOMElementType getGOMType() {
    return this.gomType;
  }
}
