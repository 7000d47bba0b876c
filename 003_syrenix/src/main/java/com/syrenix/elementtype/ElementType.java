package com.syrenix.elementtype;

import com.syrenix.api.dsm.DSMElement;
import com.syrenix.api.dsm.DSMElementType;
import com.syrenix.api.dsm.DSMException;
import com.syrenix.api.dsm.DSMType;
import com.syrenix.api.flexquery.FlexQuery;
import com.syrenix.api.flexquery.FlexQueryException;
import com.syrenix.api.flexquery.FlexQueryTypes;
import com.syrenix.api.generator.GOMElementType;
import com.syrenix.util.FileUtils;
import com.syrenix.util.ArrayUtil;
import com.syrenix.util.Messages;
import com.syrenix.util.StateStore;
import com.syrenix.expression.Calculator;
import com.syrenix.expression.DefinitionSet;
import com.syrenix.expression.DSMValueAccess;
import com.syrenix.expression.ElementContext;
import com.syrenix.expression.FormulaCalculator;

import java.util.Collections;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;

/** Element Object Model - Element Type */
public class ElementType extends ElementTypeBase implements Comparable, GOMElementType
{
  /* --------------------- THE COMPARATOR ----------------------- */

  /** Comparator that sorts arrays of ElementType objects by their names.
   *  All Builtin Element Types are placed before non-builtin.
   */
  public final static Comparator BY_NAME_COMPARATOR = new Comparator()
  {
    // Builtin types sort before non-builtin ones, and the rest sort by display name (toString),
    // ignoring case.
    public int compare(Object o1, Object o2)
    {
      // Two identical references, including two nulls, compare equal before any cast.
      if (o1 == o2) return 0; // support null-value comparison
      ElementType et1 = (ElementType)o1;
      // override case-insensitive comparisson of names for Builtin types:
      ElementType et2 = (ElementType)o2;
      if (et1.isBuiltin() != et2.isBuiltin()) return et1.isBuiltin() ? -1 : 1;
      return et1.toString().compareToIgnoreCase(et2.toString());
    }
  };

  /* --------------------- INTERNAL DATA ----------------------- */

  /** One-element array holding this element type */
  public ElementType[] selfArray = {this};

  /** Empty array of Element Types */
  public final static ElementType[] EMPTY_ARRAY = new ElementType[0];

  /** Owning document model */
  protected DocModel owner;

  /** Unique index of the element type in the model owner */
  int index;

  protected DSMElementType dsmType = null;

  /** Non-qualified name of the element type */
  protected String name = null;

  /** RAW Global (fully qualified) name of the element type (may be with namespace prefix) */
  protected String globalName = null;

  //-----------------------------------------------------------------
  /**
   * Link to the first child of the node. Together with {@link #firstPeer} represents a ONE-RELATIONSHIP
   * to children of the node.
   */
  ElementType firstChild = null;

  /**
   * Link to the peer node with the same direct ancestor as the node. Together with {@link #firstChild}
   * represents a ONE-RELATIONSHIP to children of the node.
   */
  ElementType firstPeer = null;
  //-----------------------------------------------------------------

  /** Is the element type LOCAL? */
  private boolean local = false;

  /** Attributes of the element type */
  protected Attributes attributes = null;
  private String filterExpression = null; // filter of the element type
  private FlexQuery filter = null; // filter of the element type

  /** Does the element type or any of its base types have a filter? */
  private boolean hasFilter = false;

  /** Base Element Types (null if none) */
  private ElementType[] baseTypes = null;

  /** Flags of Base Element Types */
  private int[] baseFlags = null;

  /** Types of all members of the element type */
  protected ElementType[] children = EMPTY_ARRAY;

  /** Member Entries of direct and inherited members */
  protected HashMap members = new HashMap();

  /** Is ANY among the members of the element type? */
  protected boolean anyAllowed = false;

  /** Is the element type concrete (not used as a base of other types)? */
  private boolean concrete = false;

  /** Is the element type a base of a type with several bases? */
  private boolean marked = false;

  /** Is the element type cyclic? */
  private boolean cyclic = false;

  /** Is the element type referenced as a member by any other element type? */
  private boolean referenced = false;

  /** Boolean flag used for temporal marks of the element type objects. */
  boolean flagged = false;

  /** Have bases been resolved? */
  private boolean baseResolved = false;

  /** Has the elematn type been linked? */
  private boolean linked = false;

  /** Has the element type been checked for cyclic subtyping? */
  private boolean cycleChecked = false;

  /** Element Value Calculator of the element type */
  private Calculator calculator;

  /* --------------------- CREATION AND INITIALIZATION ----------------------- */

  /** Constructor. Creates Element Type wrapping DSM Element Type */
  ElementType(DocModel owner, int index, DSMElementType dsmType) throws DSMException
  {
    // setGomType binds the DSM type back to this object. matchesElement depends on that binding to
    // turn a matched DSM type into its ElementType.
    super(dsmType);
    this.owner = owner;
    this.index = index;
    this.dsmType = dsmType;
    dsmType.setGomType(this);
    this.name = dsmType.getTypeName();
    this.globalName = dsmType.getDisplayName();
    this.local = dsmType.isContainer();
    filterExpression = dsmType.getLabel();
    // A blank label counts as no filter. hasFilter may still be set later from a base in
    // resolveBases.
    if (filterExpression != null)
    {
      if (Messages.isBlank(filterExpression)) filterExpression = null;
      else hasFilter = true;
    }
    // Runs before the bases are resolved, so the calculator sees only the formula present at
    // construction.
    initCalculator();
    attributes = new Attributes(this, this.dsmType.getChildren());
    // isBuiltin is overridable and is called from the constructor, so an override must not rely on
    // subclass fields. concrete stays true only until the type is used as the base of another
    // type.
    concrete = !isBuiltin(); // non-builtin types are concrete until used as a base
  }

  /** Constructor for the Builtin Element Type prototype */
  ElementType(DocModel owner, int index)
  {
    // Builtin prototype. No DSM type is wrapped, so hasDsmType is false. concrete stays false,
    // which lets inheritsFrom accept this type as a supertype.
    this.owner = owner;
    this.index = index;
    calculator = DSMValueAccess.forType(null); // use as default
    attributes = new Attributes();
  }


  /* --------------------- ACCESSORS ----------------------- */

  /** Get the document model */
  public final DocModel getOwner()
  {
    return owner;
  }

  /** Get element type name */
  public String getName()
  {
	  return name;
  }

  /** Does the type have no links to its peers and children? */
  public final boolean isStandalone()
  {
    return firstChild == null && firstPeer == null;
  }

  /** Collect linked nodes */
  public final void collectLinked(Vector linked)
  {
    // Follows firstChild links downward, one child per level, and then the firstPeer chain.
    // Children of peers are not visited.
    for (ElementType child = firstChild; child != null; child = child.firstChild)
      linked.add(child);
    for (ElementType peer = firstPeer; peer != null; peer = peer.firstPeer)
      linked.add(peer);
  }

  /** Get the RAW global name (with not qualified namespaces) */
  public String getGlobalName()
  {
    return globalName;
  }


  /** Resolve the name */
  public String resolveName(boolean qualified)
  {
    String resolvedName = dsmType.getQualifiedName(qualified);
    // Falls back to the plain name when the qualified name is null or empty.
    if (resolvedName != null && resolvedName.length() > 0) return resolvedName;
    return name;
  }

  /** Get the name to display */
  public String getDisplayName()
  {
    return resolveName(true);
  }

  /** Get the name to print */
  public String getPrintName()
  {
    String printName = dsmType.getNamespace();
    if (printName != null && printName.length() > 0) return printName;
    return name;
  }

  /** Get the unique index of the element type in the document model */
  public final int getIndex()
  {
    return index;
  }

  /** Is the element type LOCAL? */
  public final boolean isLocal()
  {
    return local;
  }

  /** Does the element type have the DSMElementType wrapped? */
  public final boolean hasDsmType()
  {
    return dsmType != null;
  }

  /** Is the element type abstract? */
  public boolean isAbstract()
  {
    return dsmType != null && dsmType.isValued();
  }

  /** Is the element type concrete (not used as a base of other types)? */
  public final boolean isConcrete()
  {
    return concrete;
  }

  /** Is the element type builtin? Always false in this implementation */
  public boolean isBuiltin()
  {
    return false;
  }

  /** Is the element type union? Always false in this implementation */
  public boolean isUnion()
  {
    return false;
  }

  /** Get the wrapped DSM Element Type */
  public final DSMElementType getDSMElementType()
  {
    return dsmType;
  }

  public final DSMType getDSMType()
  {
    // This is the DSM type of the owning model, not the wrapped element type.
    return owner.dsmType;
  }

  public final GOMElementType[] getBaseTypes()
  {
    // Returns the array itself, or null when there are no bases.
    return baseTypes;
  }

  /** Does the element type have base types? */
  final boolean hasBaseTypes()
  {
    return baseTypes != null;
  }

  /* --*--*--*--*--*--*--*--*--*--* DESCRIBING *--*--*--*--*--*--*--*--*--*--*--*--*--*--*/

  /** Create a description of this element type with additional information of given base element type */
  private String describeInherited(ElementType baseType)
  {
    String descr = null;
    String name = getName();
    if (baseType == null)
    {
      // try to get the description from the Dsm Element Type
      if (dsmType != null) descr = dsmType.getAnnotation();
      // otherwise get the description from the document model's documentation
      if (descr == null || descr.length() == 0) descr = owner.documentation.getTypeDescription(name);
    }
    else
    {
      MemberEntry entry2 = (MemberEntry)baseType.members.get(name);
      if (entry2 != null)
      {
        // Bit 2 is set by rebuildMembers on entries added only because the type is a base of
        // another member. Those entries get the added-as-base text instead.
        boolean inherited = (entry2.flags & 2) == 0; // is the member inherited?
        if (!inherited)
        {
          descr = describeAdded_As_Base_ET(baseType);
        }
        else // inherited
        {
          StringBuffer buf = new StringBuffer();
          // 1. Use the member description of the first base of the given type that has one
          Vector parents = baseType.collectBases(new Vector());
          // Bases come in collectBases order, depth first by declaration, and the first ancestor
          // with a non-empty member description wins. The result of getMemberDescription is used
          // without a null check, so it must return an empty string when there is none.
          for (Enumeration elements = parents.elements(); elements.hasMoreElements();)
          {
            ElementType ancestorType = (ElementType)elements.nextElement();
            String itemDescr = owner.documentation.getMemberDescription(name, ancestorType);
            if (itemDescr.length() > 0)
            {
              String header = "Inherited from its base Element Type:<dl><dd>" +
                              "<font color=\"%1%\"><code><b>%2%</b></code></font></dd></dl>";
              Messages.appendFormat(buf, header, "#006666", ancestorType.getName());
              buf.append(itemDescr);
              break;
            }
          }
          // 2. Otherwise state the type the member was declared in
          if (buf.length() == 0 && entry2.declaringType != null && entry2.declaringType != baseType)
          {
            String header = "Inherited from its base Element Type:<dl><dd>" +
                            "<font color=\"%1%\"><code><b>%2%</b></code></font></dd></dl>";
            Messages.appendFormat(buf, header, "#006666", entry2.declaringType.getName());
          }
          // The entry's own description comes first. The documentation for baseType is only a
          // fallback.
          String itemDescr = entry2.getDescription();
          if (itemDescr == null || itemDescr.length() == 0)
            itemDescr = owner.documentation.getMemberDescription(name, baseType);
          if (itemDescr.length() > 0)
          {
            if (buf.length() > 0) buf.append("<p>");
            buf.append(itemDescr);
          }
          if (entry2.getValue() != null)
          {
            if (buf.length() > 0) buf.append("<p>");
            // Bit 2 of the value flags selects the fixed-value wording, otherwise the
            // default-value wording is used.
            buf.append((entry2.getValueFlags() & 2) != 0 ?
                       "<i>Has a special Fixed Value (see above).</i>" : "<i>Has a special Default Value (see above).</i>");
          }
          descr = buf.toString();
        }
      }
    }
    return descr != null ? descr : Messages.EMPTY;
  }


  /** Describe the element type added as a member because it is a base of members of the given type */
  private String describeAdded_As_Base_ET(ElementType baseType)
  {
    String res;
    Vector directSubtypes = new Vector();
    for (int i = baseType.children.length; --i >= 0;)
    {
      ElementType member = baseType.children[i];
      if (isDirectSubtypeOf(member)) directSubtypes.add(member);
    }
    Collections.sort(directSubtypes, BY_NAME_COMPARATOR);
    res = Messages.format(FileUtils.readResource(getClass(),
      "/com/syrenix/resources/doc/refs/added_as_base_et.htm"), Messages.escapeHtml(Messages.join(directSubtypes, ", ")));
    return res;
  }

  /** Create HTML documentation for the given element type taking into account its given parent */
  public String buildHtmlDoc(ElementType parent, ElementType referencedType)
  {
    StringBuffer buffer = new StringBuffer();
    buffer.append("<table border=0 cellpadding=0 cellspacing=0 valign=top>");
    String stdRow = "<tr><td width=90><font size=\"-1\"><b>%1%&nbsp;</b></font></td><td valign=\"bottom\">%2%</td></tr>";
    // The derived templates keep %1% for the label and wrap %2%. labelRow puts the value in
    // <code>, italRow puts it in <i>, and redRow puts <font color="blue"> inside the <code> of
    // labelRow.
    String labelRow = Messages.format(stdRow, "%1%", "<code>%2%</code>");
    String italRow = Messages.format(stdRow, "%1%", "<i>%2%</i>");
    String redRow = Messages.format(labelRow, "%1%", "<font color=\"blue\">%2%</font>");

    String name = getName();
    if (isUnion())
    {
      Messages.appendFormat(buffer, labelRow, "Union&nbsp;Type:", Messages.escapeHtml(name));
    }
    else
    {
      Messages.appendFormat(buffer, labelRow, "Element&nbsp;Type:", Messages.escapeHtml(name));
      String displayName = getDisplayName();
      if (!displayName.equals(name)) Messages.appendFormat(buffer, labelRow, "Display&nbsp;Name:", Messages.escapeHtml(displayName));
    }
    if (isAbstract()) Messages.appendFormat(buffer, italRow, "Abstract:", "(see description below)");
    if (isLocal())
    {
      Messages.appendFormat(buffer, italRow, "Local:", "(see description below)");
      Messages.appendFormat(buffer, labelRow, "Global&nbsp;Name:", getGlobalName());
    }
    Vector bases = null;
    if (baseTypes != null)
    {
      Messages.appendFormat(buffer, labelRow, "Extends:", Messages.escapeHtml(Messages.join(baseTypes, ", ")));
      bases = collectBases(new Vector());
      // All Bases is shown only when indirect bases exist. Example: if A extends B and B extends
      // C, there is one direct base but two collected bases, so the row lists B, C.
      if (bases.size() > baseTypes.length)
        Messages.appendFormat(buffer, labelRow, "All&nbsp;Bases:", Messages.escapeHtml(Messages.join(bases, ", ")));
    }
    Vector heirs = isBuiltin() ? ArrayUtil.EMPTY_VECTOR : findHeirs();
    if (!heirs.isEmpty()) Messages.appendFormat(buffer, labelRow, "All&nbsp;Heirs:", Messages.escapeHtml(Messages.join(heirs, ", ")));
    // list the types containing this type as a member
    if (!isBuiltin() && owner.documentation.listsContainers(name))
    {
      // These are the types that have this very type as a member under its own name.
      StateStore directSubtypes = findDirectSubtypes();
      if (!directSubtypes.isEmpty())
      {
        Vector describingTypes = new Vector(directSubtypes.values());
        Collections.sort(describingTypes, ElementType.BY_NAME_COMPARATOR);
        // containers whose base also contains this type are greyed
        StringBuffer out = new StringBuffer();
        // i is advanced when the item is read, so i < len afterwards means more items follow and a
        // comma is needed.
        for (int i = 0, len = describingTypes.size(); i < len;)
        {
          ElementType enclosing = (ElementType)describingTypes.get(i++);
          boolean describes = true;
          // A container is greyed when one of its direct bases also contains this type. The empty
          // loop stops at the first such base and leaves describes false.
          if (enclosing.baseTypes != null)
          {
            for (int j = enclosing.baseTypes.length; --j >= 0 && (describes = !directSubtypes.contains(
              enclosing.baseTypes[j].index));)
            {
            }
          }
          if (!describes) out.append("<font color=\"#666666\">");
          out.append(Messages.escapeHtml(enclosing.toString()));
          if (i < len) out.append(", ");
          // The separating comma sits inside the grey span of a greyed item.
          if (!describes) out.append("</font>");
        }
        Messages.appendFormat(buffer, labelRow, "Contained&nbsp;in:", out.toString());
      }
    }

    // The parent's member entry supplies the value rows. There is none when the parent is missing
    // or is a union.
    super.appendValueRows(buffer, labelRow, italRow, redRow, parent == null || parent.isUnion() ? null : (MemberEntry)parent.members.get(name));

    buffer.append("</table>");

    // add documentation based on inheritance/overriding
    String descrOwn = describeInherited(null);
    if (descrOwn.length() > 0) buffer.append("<p>").append(descrOwn);
    if (parent != null)
    {
      String as_Child_Of = "<p><u>As child of <code>%1%</code></u>:<p>";
      if (parent.isUnion()) // describe for each component of the union
      {
        ElementType[] altTypes = ((CompositeElementType)parent).getComponents();
        for (int i = 0; i < altTypes.length; i++)
        {
          String descr = describeInherited(altTypes[i]);
          if (descr.length() > 0)
          {
            Messages.appendFormat(buffer, as_Child_Of, parent.getName());
            buffer.append(descr);
          }
        }
      }
      else
      {
        String descr = describeInherited(parent);
        if (descr.length() > 0)
        {
          Messages.appendFormat(buffer, as_Child_Of, parent.getName());
          buffer.append(descr);
        }
      }
    }
    if (referencedType != null)
      Messages.appendFormat(buffer,
        "<p><u>As referenced Element Type</u>:<p>Added as a subtype of base referenced type: <code>%1%</code>",
        referencedType.getName());
    if (bases != null)
    {
      for (int i = 0, len = bases.size(); i < len; i++)
      {
        ElementType base = (ElementType)bases.get(i);
        String descr = base.describeInherited(null);
        if (descr.length() > 0)
        {
          Messages.appendFormat(buffer, "<p><u>Annotation for <code>%1%</code></u>:<p>", base.getName());
          buffer.append(descr);
        }
      }
    }
    // add documentation speaking for Element Type properties
    if (isAbstract())
      buffer.append("<p>").append(FileUtils.readResource(getClass(),
        "/com/syrenix/resources/doc/refs/abstract_et.htm"));
    if (isLocal())
      buffer.append("<p>").append(FileUtils.readResource(getClass(),
        "/com/syrenix/resources/doc/refs/local_et.htm"));

    if (isListType())
      buffer.append("<p>").append(FileUtils.readResource(getClass(),
        "/com/syrenix/resources/doc/refs/list_data_types.htm"));

    // Drops a paragraph tag that directly follows a closing definition list, as happens when a
    // description follows an inherited-from header.
    return Messages.replace(buffer.toString(), "</dl><p>", "</dl>");
  }

  /** Get small icon name */
  public String getSmallIconName()
  {
    String iconName = dsmType.getDescription();
    // A blank value counts as unset. The bases are then searched depth first in declaration order,
    // and the first name found is returned.
    if (Messages.isBlank(iconName)) iconName = null;
    if (iconName == null && baseTypes != null)
    {
      for (int i = 0; i < baseTypes.length; i++)
      {
        iconName = baseTypes[i].getSmallIconName();
        if (iconName != null) return iconName;
      }
    }
    return iconName;
  }

  /** Get big icon name */
  public String getBigIconName()
  {
    String iconName = dsmType.getTagName();
    // Same lookup as getSmallIconName, starting from the tag name.
    if (Messages.isBlank(iconName)) iconName = null;
    if (iconName == null && baseTypes != null)
    {
      for (int i = 0; i < baseTypes.length; i++)
      {
        iconName = baseTypes[i].getBigIconName();
        if (iconName != null) return iconName;
      }
    }
    return iconName;
  }

  /** String representation of the element type */
  public String toString()
  {
    return resolveName(true);
  }

  /** Compares this element type sorting by its global name */
  public final int compareTo(Object o)
  {
    // Orders by raw global name, case-sensitive. This differs from BY_NAME_COMPARATOR, which uses
    // the display name, ignores case and puts builtins first. globalName must be set on both
    // types.
    return globalName.compareTo(((ElementType)o).globalName);
  }

  /* --------------------- SERVICES ----------------------- */

  /** Does the DSM Element match the DSM Element Type? */
  boolean matchesElement(ElementContext ctx) throws DSMException
  {
    DSMElement element = ctx.getDSMElement();
    // An element remembers the last type it matched. A repeat query for that type, or for any of
    // its bases, succeeds at once without running accepts or the filters again.
    DSMElementType matchedType = element.getMatchedType();
    if (matchedType != null)
    {
      if (matchedType == dsmType) return true; // already matched exactly this type
      // The cast relies on every DSM type having been bound to its ElementType by setGomType in
      // the constructor.
      ElementType derivedType = (ElementType)matchedType.getGomType();
      if (derivedType.inheritsFrom(this)) return true; // already matched a subtype of this type
      // unless both types are marked, this type must derive from the matched one
      if (!marked || !derivedType.marked)
      {
        if (!inheritsFrom(derivedType)) return false;
      }
    }
    if (!dsmType.accepts(element)) return false;
    if (hasFilter && !passesFilter(ctx.getQueryContext())) return false; // test itself, then its bases
    // Overwriting the matched type lets a later match of a more derived type replace this one.
    // Between two marked types, a match of either one replaces the other.
    element.setMatchedType(dsmType); // on match set matched type to the element
    return true;
  }


  /** Does the FlexQuery context pass the filters of the element type and its base types? */
  private boolean passesFilter(com.syrenix.api.flexquery.FlexQueryEvaluator ctx) throws DSMException
  {
    // check on this filter
    if (filterExpression != null)
    {
      // The expression is compiled on first use with the context of that call, then cached for all
      // later calls. A compile error becomes a DSMException naming the model, the type and the
      // expression.
      if (filter == null)
      {
        try
        {
          filter = ctx.compile(filterExpression, FlexQueryTypes.BOOLEAN_CLASS);
        }
        catch (FlexQueryException e)
        {
          throw new DSMException(Messages.format(
          "Wrong definition of DSM Type '%1%'.\n" +
          "Invalid expression of element type '%2%' filter:\n" +
          "\n" +
          "%3%\n" +
          "\n" +
          "%4%",
            new String[]{owner.getName(), getName(), filterExpression, e.getMessage()}));
        }
      }
      try
      {
        if (!ctx.evaluateBoolean(filter)) return false;
      }
      catch (FlexQueryException e)
      {
        // Evaluation errors keep their message but get a prefix naming this type.
        e.context = Messages.format("at Filter Expression of Element Type '%1%'", getName());
        throw new DSMException(e.toString(), e);
      }
    }
    // check on its base types
    if (baseTypes != null)
    {
      for (int i = baseTypes.length; --i >= 0;)
      {
        ElementType base = (ElementType)baseTypes[i];
        if (base.hasFilter)
        {
          if (!base.passesFilter(ctx)) return false;
        }
      }
    }
    return true;
  }


  /** Get this element type if it matches the DSM Element, otherwise null */
  public ElementType findMatchingType(ElementContext ctx) throws DSMException
  {
    return matchesElement(ctx) ? this : null;
  }


  /** Does the element have attributes? */
  public final boolean hasAttributes()
  {
    return !attributes.isEmpty();
  }

  /** Get the attributes of the element type. */
  public final Attributes getAttributes()
  {
    return attributes;
  }

  /** Enumerate attribute definitions of the element type */
  public final Enumeration enumerateAttributes()
  {
    return attributes.enumerate();
  }

  /** Get attribute with given name (if there's any) */
  public final Attribute getAttribute(String name)
  {
    return name != null ? attributes.find(name) : null;
  }

  /** Does the Element Type has any child? */
  public boolean hasChildren()
  {
    return children.length > 0;
  }

  /** Iterate members */
  public Iterator iterateMembers()
  {
    Vector members = new Vector(this.members.size());
    for (Iterator entries = this.members.values().iterator(); entries.hasNext();)
      members.add(((MemberEntry)entries.next()).type);
    Collections.sort(members, BY_NAME_COMPARATOR);
    return members.iterator();
  }

  /** Iterate member types, optionally including builtins */
  public Iterator iterateChildren(boolean includingBuiltins)
  {
    Vector members = new Vector(this.members.size() + 1);
    // The model's ANY type is added only in a strict model when there is no explicit <ANY> member.
    // The extra capacity reserves room for it.
    if (includingBuiltins && !anyAllowed && isStrict()) members.add(owner.getAnyType());
    for (Iterator entries = this.members.values().iterator(); entries.hasNext();)
    {
      MemberEntry entry = (MemberEntry)entries.next();
      if (includingBuiltins || !entry.type.isBuiltin()) members.add(entry.type);
    }
    Collections.sort(members, BY_NAME_COMPARATOR);
    return members.iterator();
  }

  /** Iterate the types of the members, optionally including builtins */
  public Iterator iterateBaseTypes(boolean includingBuiltins)
  {
    // Goes over children, the member types, not baseTypes.
    Vector directs = new Vector(children.length);
    for (int i = children.length; --i >= 0;)
    {
      ElementType et = children[i];
      if (includingBuiltins || !et.isBuiltin()) directs.add(et);
    }
    Collections.sort(directs, BY_NAME_COMPARATOR);
    return directs.iterator();
  }


  /** Collect all direct members in parameter bag */
  public void collectMembers(StateStore members)
  {
    for (Iterator entries = this.members.values().iterator(); entries.hasNext();)
    {
      ElementType member = ((MemberEntry)entries.next()).type;
      // The bag is keyed by type index, so a type is held only once.
      members.put(member.index, member);
    }
  }

  /** Is the element type referenced as a member by some other element type? */
  public boolean isReferenced()
  {
    return referenced;
  }

  /** Has the element type been flagged and not yet unflagged? */
  public boolean isFlagged()
  {
    return flagged;
  }


  /** Find all types containing a member with the name of this type */
  private StateStore findDirectSubtypes()
  {
    StateStore superordinates = new StateStore();
    for (ElementType et : owner.getElementTypes())
    {
      // does the element type has a member with my name?
      if (et.getMember(name) == this)
      {
        superordinates.put(et.index, et);
      }
    }
    return superordinates;
  }


  /** Get the member with given name. Will return null if such member does not exist in the element type */
  public ElementType getMember(String name)
  {
    MemberEntry entry = (MemberEntry)members.get(name);
    return entry != null ? entry.type : null;
  }

  /** Is there a member with a given name in the element type? */
  public boolean hasMember(ElementType eType)
  {
    return members.containsKey(eType.getName());
  }

  /** Is the member required? */
  public boolean isRequiredMember(ElementType eType)
  {
    MemberEntry entry = (MemberEntry)members.get(eType.getName());
    // Bit 1 of the entry flags marks a required member. link sets flags to 1 for members that
    // override a base member.
    return (entry != null && (entry.flags & 1) != 0);
  }

  /** Is the member fixed? */
  public boolean isFixedMember(ElementType eType)
  {
    MemberEntry entry = (MemberEntry)members.get(eType.getName());
    // Bit 2 is also set by rebuildMembers on entries added for the bases of members.
    return (entry != null && (entry.flags & 2) != 0);
  }


  /** Is ANY among the members of the element type? */
  public boolean isAnyAllowed()
  {
    return anyAllowed;
  }

  /** Get array of children of the element type */
  public ElementType[] getChildArray()
  {
    return children;
  }

  /** Enumerate values of the given member */
  public final Enumeration enumerateValues(ElementType member)
  {
    MemberEntry entry = (MemberEntry)members.get(member.getName());
    // An absent member yields an empty enumeration, not null.
    return entry != null ? entry.values.elements() : ArrayUtil.EMPTY_ENUMERATION;
  }

  /** Is the document model strict? */
  public final boolean isStrict()
  {
    return owner.strict;
  }


  /** Add the member with the given name to the vector, if there is such a member */
  public boolean addMatching(Vector matching, String memberName)
  {
    MemberEntry entry = (MemberEntry)members.get(memberName);
    if (entry == null) return false;
    matching.add(entry.type);
    return true;
  }

  /** Recursively put in given vector the members with the given name; returns whether any was found */
  public final boolean addAllMatching(Vector matching, String memberName)
  {
    // Returns true only if this call added something. Entries already in the vector do not count.
    int oldSize = matching.size();
    collectMatching(matching, memberName, new StateStore());
    return matching.size() > oldSize;
  }


  /** Recursively put in given vector the members with the given name until a standalone one is found - called by addAllMatching */
  boolean collectMatching(Vector matching, String memberName, StateStore path)
  {
    // path is shared by the whole search, so each member type is entered at most once. A
    // standalone match ends the search at once. Otherwise the walk continues into every member,
    // including the one just matched.
    MemberEntry entry = (MemberEntry)members.get(memberName);
    if (entry != null)
    {
      ElementType et = entry.type;
      matching.add(et);
      if (et.isStandalone()) return true;
      // continue deeply
    }
    for (Iterator iter = members.values().iterator(); iter.hasNext();)
    {
      ElementType et = ((MemberEntry)iter.next()).type;
      if (!path.contains(et.index))
      {
        path.put(et.index, et);
        if (et.collectMatching(matching, memberName, path))
        {
          // found: no need to search more
          return true;
        }
      }
    }
    return false;
  }

  /** Can the given type (or every component of a union) be reached through the member chain of this type? */
  public boolean hasSubtypeChain(ElementType eType)
  {
    if (eType != null && !eType.isBuiltin())
    {
      StateStore walkPath = new StateStore();
      if (eType.isUnion())
      {
        ElementType[] components = ((CompositeElementType)eType).getComponents();
        for (int i = components.length; --i >= 0;)
        {
          // Each component is searched with a fresh path, so a type visited for one component is
          // still walked for the next.
          walkPath.clear();
          if (!hasSubtypeChainRec(components[i], walkPath)) return false;
        }
        return true;
      }
      return hasSubtypeChainRec(eType, walkPath);
    }
    return false;
  }

  /** Recursively search the member types for the given type */
  private boolean hasSubtypeChainRec(ElementType eType, StateStore walkPath)
  {
    for (int i = children.length; --i >= 0;)
    {
      ElementType member = children[i];
      if (!walkPath.contains(member.index))
      {
        if (member == eType) return true;
        walkPath.put(member.index, member); // lock to detect recursion
        if (member.hasSubtypeChainRec(eType, walkPath)) return true;
      }
    }
    return false;
  }


  /** Collect in given bag all member types reachable recursively */
  public void collectBaseClosure(StateStore ancestors)
  {
    collectAncestorsRec(new StateStore(), ancestors);
  }

  /** Auxiliary function recursively collecting all member types */
  private void collectAncestorsRec(StateStore path, StateStore ancestors)
  {
    // path is kept apart from ancestors, so types already present in a caller-supplied bag are
    // still descended into. Each reachable type is descended exactly once per call.
    for (int i = children.length; --i >= 0;)
    {
      ElementType ancestor = children[i];
      int id = ancestor.index;
      if (!ancestors.contains(id)) ancestors.put(id, ancestor);
      if (!path.contains(id))
      {
        path.put(id, ancestor);
        ancestor.collectAncestorsRec(path, ancestors);
      }
    }
  }

  /** Collect all member types reachable recursively, adding or removing the ANY type (index 0) */
  public void collectAncestors(StateStore ancestors, boolean includeAnyElement)
  {
    collectAncestorsRec(new StateStore(), ancestors);
    // ANY is stored under key 0. It is added only for a strict model, and when not requested it is
    // removed even if it was reached through the members.
    if (includeAnyElement)
    {
      if (isStrict()) ancestors.put(0, owner.getAnyType());
    }
    else
    {
      ancestors.remove(0);
    }
  }

  /** Iterate all member types reachable recursively, sorted by name */
  public Iterator iterateAncestors(boolean includingAny)
  {
    StateStore ancestors = new StateStore();
    collectAncestors(ancestors, includingAny);
    Vector vector = new Vector(ancestors.values());
    Collections.sort(vector, BY_NAME_COMPARATOR);
    return vector.iterator();
  }


  /** Collect all member types reachable recursively in a new bag */
  public StateStore getAncestorSet()
  {
    StateStore ancestors = new StateStore();
    fillAncestors(ancestors);
    return ancestors;
  }

  /** Recursively collect all member types in given bag */
  private void fillAncestors(StateStore ancestors)
  {
    // The result bag doubles as the visited set, so a type is descended only when it is first
    // added.
    for (int i = children.length; --i >= 0;)
    {
      ElementType parent = children[i];
      if (!ancestors.contains(parent.index))
      {
        ancestors.put(parent.index, parent);
        parent.fillAncestors(ancestors);
      }
    }
  }

  /** Can the provided Element Type (or every component of a union) be reached through the members?
      Used for left-corner test of Element Type matching
   */
  public boolean acceptsType(ElementType eType)
  {
    if (eType == null || eType.isBuiltin()) return false;
    if (anyAllowed) return true;
    // a union is accepted only if all its components are accepted
    StateStore walkPath = new StateStore();
    // A union needs every one of its components accepted, each searched with a cleared path.
    if (eType.isUnion())
    {
      ElementType[] components = ((CompositeElementType)eType).getComponents();
      for (int i = components.length; --i >= 0;)
      {
        walkPath.clear();
        if (!acceptsTypeRec(components[i], walkPath)) return false;
      }
      return true; // all components of union accepted
    }
    return acceptsTypeRec(eType, walkPath);
  }

  /** Emulates left-corner matching of Element Type eType by the members of current ElementType */
  private boolean acceptsTypeRec(ElementType eType, StateStore walkPath)
  {
    if (anyAllowed) return true;
    // Walks the members map rather than children. After rebuildMembers the map may hold base types
    // that children lacks.
    for (Iterator iter = members.values().iterator(); iter.hasNext();)
    {
      ElementType member = ((MemberEntry)iter.next()).type;
      if (!walkPath.contains(member.index))
      {
        if (member == eType) return true;
        walkPath.put(member.index, member); // lock to detect recursion
        if (member.acceptsTypeRec(eType, walkPath)) return true;
      }
    }
    return false;
  }

  /** Can element defined by element type (recursively) contain at least one element from the given collection? */
  public boolean reaches(StateStore reachable, boolean all)
  {
    // An empty target bag never matches. With all set, reachesDeep is used, where an ANY member
    // does not count as reaching. Otherwise any type with an ANY member met on the walk does
    // count.
    if (reachable.isEmpty()) return false;
    return all ? reachesDeep(reachable, new StateStore()) : reachesRec(reachable, new StateStore());
  }

  /** Auxiliary recursive function that checks possibility to include at least one type from the given collection
   *  in the forest generated by recursive inclusions.
   */
  private boolean reachesRec(StateStore reachable, StateStore walkPath)
  {
    if (anyAllowed) return true;
    for (Iterator iter = members.values().iterator(); iter.hasNext();)
    {
      ElementType member = ((MemberEntry)iter.next()).type;
      int index = member.index;
      if (!walkPath.contains(index))
      {
        if (reachable.contains(index)) return true;
        walkPath.put(index, member); // lock to detect recursion
        if (member.reachesRec(reachable, walkPath))
          return true;
      }
    }
    return false;
  }

  /** Auxiliary recursive function like reachesRec, but not accepting ANY members */
  private boolean reachesDeep(StateStore reachable, StateStore walkPath)
  {
    for (Iterator iter = members.values().iterator(); iter.hasNext();)
    {
      ElementType member = ((MemberEntry)iter.next()).type;
      int index = member.index;
      if (!walkPath.contains(index))
      {
        if (reachable.contains(index)) return true;
        walkPath.put(index, member); // lock to detect recursion
        if (member.reachesDeep(reachable, walkPath))
          return true;
      }
    }
    return false;
  }

  /** Does any of the given types inherit from this element type? */
  public boolean derivesFromAny(ElementType[] eTypes)
  {
    for (int i = eTypes.length; --i >= 0;)
    {
      if (eTypes[i].inheritsFrom(this)) return true;
    }
    return false;
  }

  /** Recursive auxiliary function that checks whether some member type reachable through the members
   *  is one of the given types or derived from one of them.
   */
  public boolean reachesAny(ElementType[] anyTypes, StateStore walkPath)
  {
    // The caller puts the start type into walkPath first, as collectReaching does, so it is not
    // walked again.
    if (anyAllowed) return true;
    for (int i = children.length; --i >= 0;)
    {
      ElementType member = children[i];
      int index = member.index;
      if (!walkPath.contains(index))
      {
        if (member.inheritsFromAny(anyTypes)) return true;
        walkPath.put(index, member); // lock to detect recursion
        if (member.reachesAny(anyTypes, walkPath))
          return true;
      }
    }
    return false;
  }

  /**
   * Collect the member types which are, or can reach, one of the given types.
   * Returns the size of the resulting vector.
   */
  public int collectReaching(ElementType[] anyTypes, Vector reaching, StateStore walkPath)
  {
    for (int i = children.length; --i >= 0;)
    {
      ElementType child = children[i];
      if (child.inheritsFromAny(anyTypes))
      {
        reaching.add(child);
      }
      else
      {
        // walkPath is reset for each child, so each child's reachability is decided on its own.
        walkPath.clear();
        walkPath.put(child.index, child);
        if (child.reachesAny(anyTypes, walkPath))
        {
          reaching.add(child);
        }
      }
    }
    // The count includes entries that were in the vector before the call.
    return reaching.size();
  }


  /** Is the element type cyclic? */
  public boolean isCyclic()
  {
    // Computed once and cached. A type is cyclic when it can reach itself through its member
    // chain. Later changes to the members do not reset the cache.
    if (!cycleChecked)
    {
      cyclic = hasSubtypeChain(this);
      cycleChecked = true;
    }
    return cyclic;
  }

  /** Collect in the given vector all unique direct and indirect base types of the element type.
   *  @return the same "result" vector
   */
  Vector collectBases(Vector superordinates)
  {
    // Example: if A extends B and C, and B extends C, the result is [B, C]. The duplicate C is
    // skipped, which also ends recursion on shared bases.
    if (baseTypes != null)
    {
      for (int i = 0; i < baseTypes.length; i++)
      {
        ElementType parent = (ElementType)baseTypes[i];
        if (!superordinates.contains(parent))
        {
          superordinates.add(parent);
          parent.collectBases(superordinates);
        }
      }
    }
    return superordinates;
  }


  /** get a vector of element types that are derived from the element type */
  public Vector findHeirs()
  {
    Vector subtypes = new Vector();
    for (ElementType et : owner.getElementTypes())
    {
      // Includes indirect heirs. The type itself is never included, since inheritsFrom is not
      // reflexive.
      if (et.inheritsFrom(this)) subtypes.add(et);
    }
    Collections.sort(subtypes, BY_NAME_COMPARATOR);
    return subtypes;
  }


  /** is the given type a direct base of the element type? */
  public boolean isDirectBase(ElementType eType)
  {
    if (baseTypes != null)
    {
      for (int i = baseTypes.length; --i >= 0;)
        if (baseTypes[i] == eType) return true;
    }
    return false;
  }

  /** Is the given element type derived from this element type? */
  public boolean isDirectSubtypeOf(ElementType superType)
  {
    return superType != null && superType.inheritsFrom(this);
  }

  /** Is the element type the same as or derived from any of the given types? */
  public boolean inheritsFromAny(ElementType[] superTypes)
  {
    for (int i = superTypes.length; --i >= 0;)
    {
      ElementType superType = superTypes[i];
      if (this == superType || inheritsFrom(superType)) return true;
    }
    return false;
  }

  /** Is the element type derived from the superType? */
  public boolean inheritsFrom(ElementType superType)
  {
    // if the type is known to be concrete then can not derive from it
    if (superType == null || superType.concrete) return false;
    // if the supertype is builtin then anyhow can derive from it (all types derived from Builtins)
    if (superType.isBuiltin()) return true;
    if (baseTypes != null)
    {
      for (int i = baseTypes.length; --i >= 0;)
      {
        ElementType base = (ElementType)baseTypes[i];
        if (base == superType || base.inheritsFrom(superType)) return true;
      }
    }
    return false;
  }

  /** Is the element type a base of a type with several bases? */
  public final boolean isMarked()
  {
    return marked;
  }

  /** Is the element type this(super) or one of its subtypes (i.e. current type is derived/inclines from this element type?) */
  public boolean isSupertypeOf(ElementType subtype)
  {
    // For a union the roles are swapped and the union decides.
    if (subtype instanceof CompositeElementType)
      return subtype.isSupertypeOf(this); // do the same for union subtype
    // True in either direction: when subtype derives from this type, or when this type derives
    // from subtype.
    return subtype == this || isDirectSubtypeOf(subtype) || inheritsFrom(subtype);
  }

  /** Iterate all accepted elements */
  public Iterator iterateAccepted(boolean includingBuiltins)
  {
    Vector accepted = new Vector();
    for (ElementType et : owner.getElementTypes())
    {
      if (et.isBuiltin())
      {
        if (includingBuiltins) accepted.add(et);
      }
      else if (et == this || this.isDirectSubtypeOf(et) || this.inheritsFrom(et)) accepted.add(et);
    }
    Collections.sort(accepted, BY_NAME_COMPARATOR);
    return accepted.iterator();
  }


  /** Is the prototype assignable from the actual element type type? */
  public boolean isAssignableFrom(ElementType eType)
  {
    // special case to support union inspection
    if (eType instanceof CompositeElementType)
      return ((CompositeElementType)eType).isAssignableTo(this);
    // True when eType is this type or when this type derives from eType.
    return eType == this || inheritsFrom(eType);
  }

  /* --------------------- FRAMEWORK ----------------------- */

  private void markResolved()
  {
    // Marks this type and all its bases. A type already marked is skipped, which ends recursion on
    // shared bases.
    if (!marked)
    {
      marked = true;
      if (baseTypes != null)
      {
        for (int i = baseTypes.length; --i >= 0;)
          ((ElementType)baseTypes[i]).markResolved();
      }
    }
  }

  /**
   * Resolves the declared base names to element types, depth first. heritance holds the types on
   * the current resolution path, and meeting one of them again means cyclic inheritance. Each type
   * is removed from it on return, so two branches may still share a base, as in a diamond. An
   * unknown base name throws.
   */
  private void resolveBases(StateStore heritance) throws DSMException
  {
    // resolve the base type definitions to element types
    com.syrenix.api.dsm.BaseTypeRef[] baseDefs = dsmType.getAttributeTypes();
    if (baseDefs != null)
    {
      if (heritance == null) heritance = new StateStore();
      heritance.put(index, this);
      int length = baseDefs.length;
      baseTypes = new ElementType[length];
      baseFlags = new int[length];
      for (int i = 0; i < length; i++)
      {
        com.syrenix.api.dsm.BaseTypeRef baseDef = baseDefs[i];
        // try to find parent element type among defined
        String baseName = baseDef.getBaseName();
        int flag = baseDef.getMode();
        ElementType base = owner.findElementType(baseName);
        // unknown base type
        if (base == null)
        {
          String message = "Unknown base Element Type '%1%' in definition of Element Type '%2%'";
          message = Messages.format(message, baseName, getGlobalName());
          throw owner.createException(message);
        }
        if (heritance.contains(base.index))
        {
          String message = "Element Type '%1%' is involved in cyclic inheritance";
          message = Messages.format(message, base.getGlobalName());
          throw owner.createException(message);
        }
        // a type used as a base is not concrete
        base.concrete = false;
        // The base is resolved before its value type, formula and filter flag are read, so those
        // already include what the base inherited.
        if (!base.baseResolved) base.resolveBases(heritance);
        // Only bases of a type with two or more bases are marked, together with all their own
        // bases. matchesElement lets an element move between two marked types.
        if (length > 1) base.markResolved(); // mark bases of types with several bases
        // While valueType is still 1, the value type and formula are taken from the base. The
        // first base whose value type is not 1 settles it, because later bases no longer pass this
        // test.
        if (this.valueType == 1)
        {
          this.valueType = base.valueType;
          this.formula = base.formula;
        }
        // hasFilter becomes true when any direct or indirect base has a filter, which lets
        // passesFilter skip bases without one.
        if (base.hasFilter) hasFilter = true;
        baseTypes[i] = base;
        baseFlags[i] = flag;
      }
      heritance.remove(index);
    }
    // Set even when no bases are declared, so link does not resolve again.
    baseResolved = true;
  }

  /** Link the element type pulling properties from the base element types */
  void link() throws DSMException
  {
    if (linked) return;
    if (!baseResolved) resolveBases(null);
    super.linkBase(owner);
    attributes.link(owner);
    com.syrenix.api.dsm.ChildDef[] origChildren = dsmType.getChildDefs();
    if (origChildren != null)
    {
      for (int i = 0; i < origChildren.length; i++)
      {
        com.syrenix.api.dsm.ChildDef member = origChildren[i];
        if (!member.isElement()) continue; // only element children define members

        String peerName = member.getElementTypeName();
        if (peerName != null)
        {
          ElementType peerType = owner.findElementType(peerName);
          if (peerType != null)
          {
            MemberEntry entry = new MemberEntry(member, peerType, this);
            // Members are keyed by the member type's name, so two child definitions of the same
            // type leave only the last entry.
            members.put(peerType.getName(), entry);
            // A self-reference does not make the type count as referenced.
            if (peerType != this) peerType.referenced = true;
          }
          else
          {
            String message = "Element Type '%1%' contains unknown child '%2%'";
            message = Messages.format(message, getGlobalName(), peerName);
            throw owner.createException(message);
          }
        }
      }
    }
    // link the members of the element type with its base members
    int length = baseTypes != null ? baseTypes.length : 0;
    for (int i = 0; i < length; i++)
    {
      ElementType base = baseTypes[i];
      if (!base.linked) base.link();
      HashMap inherited = base.members;
      Attributes inheritedAttrs = base.attributes;

      // Mode 0 joins the base members in, and mode 1 only reconciles members already present.
      // Bases are handled in declaration order, so members joined from an earlier base are also
      // reconciled by a later base in mode 1. Any other mode value adds nothing.
      switch (baseFlags[i])
      {
        case 0: // join mode
          {
            for (Iterator entries = inherited.values().iterator(); entries.hasNext();)
            {
              MemberEntry inheritedEntry = (MemberEntry)entries.next();
              ElementType member = inheritedEntry.type;
              String memberName = member.getName();
              MemberEntry entry = (MemberEntry)members.get(memberName);
              // put only those members that were not previously defined in this element type directly
              if (entry == null)
              {
                entry = new MemberEntry(inheritedEntry);
                members.put(memberName, entry);
                // copy values of the inherited member to this element type
                entry.addValues(inheritedEntry.values);
              }
              // the same type marks Overriding Entry and also copies values: (member are the same objects)
              else if (entry.type == member)
              {
                // copy values of the inherited member to this element type
                entry.addValues(inheritedEntry.values);
                entry.declaringType = inheritedEntry.declaringType;
                // Setting flags to 1 replaces the bits of the direct definition, so the entry then
                // tests as required and not fixed.
                entry.flags = 1;
              }
            }
            // inherit atributes
            attributes.addAll(inheritedAttrs.iterate());
            break;
          }
        case 1: // override mode
          {
            // Adds no new members. Only direct members of the same type as the base member take
            // over its declaring type.
            for (Iterator entries = members.values().iterator(); entries.hasNext();)
            {
              MemberEntry entry = (MemberEntry)entries.next();
              ElementType member = entry.type;
              MemberEntry inheritedEntry = (MemberEntry)inherited.get(member.getName());
              if (inheritedEntry != null && inheritedEntry.type == member)
              {
                entry.declaringType = inheritedEntry.declaringType;
                entry.flags = 1;
              }
            }
            // take over base attributes matching the existing ones
            for (Iterator inherited2 = attributes.iterate(); inherited2.hasNext();)
            {
              Attribute attribute = (Attribute)inherited2.next();
              Attribute inherAttr = inheritedAttrs.find(attribute.getName());
              // A base attribute replaces a local one only when both the name and the value type
              // agree.
              if (inherAttr != null && inherAttr.getValueType() == attribute.getValueType())
                attributes.add(inherAttr);
            }
            break;
          }
      }
    }
    // collect the member types
    if (!members.isEmpty())
    {
      // children is a snapshot of the member types in HashMap order, which is unspecified. It
      // stays EMPTY_ARRAY when there are no members, and anyAllowed then keeps its value.
      children = new ElementType[members.size()];
      int i = 0;
      for (Iterator entries = members.values().iterator(); entries.hasNext();)
        children[i++] = ((MemberEntry)entries.next()).type;
      // ANY is recognised by a member type named "<ANY>".
      anyAllowed = members.containsKey("<ANY>");
    }
    // linked is set only at the end. resolveBases has already rejected cyclic inheritance, so the
    // recursive base.link calls terminate.
    linked = true;
  }

  /**
   * Rebuilds the member map so that every base of every member is a member too. Example: with
   * member B whose base is C, the map holds B and C, and C's entry gets B's flags with bit 2 set
   * and B's values. A base that is already present only receives the values. The old map is read
   * while the new one is filled, so nothing is modified during iteration. children is not
   * refreshed here, so afterwards members can list types that children does not.
   */
  void rebuildMembers()
  {
    HashMap members = this.members;
    this.members = new HashMap();
    for (Iterator iter = members.values().iterator(); iter.hasNext();)
    {
      MemberEntry entry = (MemberEntry)iter.next();
      ElementType member = entry.type;
      MemberEntry prior = (MemberEntry)this.members.put(member.getName(), entry);
      if (prior != null && prior != entry) entry.addValues(prior.values);
      // add the base types of each member as members too
      Vector bases = member.collectBases(new Vector());
      for (int j = bases.size(); --j >= 0;)
      {
        ElementType supert = (ElementType)bases.get(j);
        MemberEntry dupEntry = (MemberEntry)this.members.get(supert.getName());
        if (dupEntry == null)
        {
          dupEntry = new MemberEntry(supert, entry.flags | 2);
          this.members.put(supert.getName(), dupEntry);
          if (supert != this) supert.referenced = true;
        }
        dupEntry.addValues(entry.values);
      }
    }
    // Recomputed because the map was replaced.
    anyAllowed = this.members.containsKey("<ANY>");
  }


  /** Initialize a calculator (implementation) for the element type */
  private void initCalculator() throws DSMException
  {
    // has calculation formula?
    if (formula != null)
    {
      // If the formula compiles to a query, a FormulaCalculator is used. If compiling leaves
      // formulaQuery null, plain DSM value access is used instead. A compile error is rethrown as
      // a DSMException with the type name, formula and message, without the original exception as
      // its cause.
      try
      {
        compileFormula(owner); // first compile the formula
        if (formulaQuery != null) // if can be calculated (valid expression) then create a new calculator
        {
          calculator = new FormulaCalculator(formulaQuery,this);
          return;
        }
      }
      catch (FlexQueryException e)
      {
        String message;
        message = "Invalid formula expression for calculated value of ElementType '%1%':\n'%2%'\n%3%";
        message = Messages.format(message, new String[]{getName(), formula, e.getMessage()});
        throw new DSMException(message);
      }
    }
    // else create value access calculator
    calculator = DSMValueAccess.forType(dsmType);
  }

  /** Always has Calculator */
	public final Calculator getCalculator()
	{
		return calculator;
	}

  /* --*--* STATIC METHODS *--*--*/

  /** register fields of common element type visible in a flexquery script */
  public static void registerFields(com.syrenix.api.flexquery.FunctionRegistry defs)
  {
    defs.register(
            DefinitionSet.ELEMENT_TYPE,
            GOMElementType.CLASS,
      new com.syrenix.api.flexquery.PropertyDescriptor[]{
              new com.syrenix.api.flexquery.PropertyDescriptor("name", FlexQueryTypes.STRING_CLASS,
                                          new com.syrenix.api.flexquery.PropertyGetter()
                                          {
                                            @Override
                                            public Object getValue(
                                              com.syrenix.api.flexquery.EvalContext ctx, Object subject
                                            )
                                              throws com.syrenix.api.SyreNixException
                                            {
                                              return ((GOMElementType)subject).getName();
                                            }
                                          }),
              new com.syrenix.api.flexquery.PropertyDescriptor("local", FlexQueryTypes.BOOLEAN_CLASS,
                                          new com.syrenix.api.flexquery.PropertyGetter()
                                          {
                                            @Override
                                            public Object getValue(
                                              com.syrenix.api.flexquery.EvalContext ctx, Object subject)
                                              throws com.syrenix.api.SyreNixException
                                            {
                                              return ((GOMElementType)subject).isLocal() ? Boolean.TRUE :
                                                     Boolean.FALSE;
                                            }
                                          }),
              new com.syrenix.api.flexquery.PropertyDescriptor("globalName", FlexQueryTypes.STRING_CLASS,
                                          new com.syrenix.api.flexquery.PropertyGetter()
                                          {
                                            @Override
                                            public Object getValue(
                                              com.syrenix.api.flexquery.EvalContext ctx, Object subject
                                            )
                                              throws com.syrenix.api.SyreNixException
                                            {
                                              return ((GOMElementType)subject).getGlobalName();
                                            }
                                          }),
              new com.syrenix.api.flexquery.PropertyDescriptor("displayName", FlexQueryTypes.STRING_CLASS,
                                          new com.syrenix.api.flexquery.PropertyGetter()
                                          {
                                            @Override
                                            public Object getValue(
                                              com.syrenix.api.flexquery.EvalContext ctx, Object subject
                                            )
                                              throws com.syrenix.api.SyreNixException
                                            {
                                              GOMElementType item = (GOMElementType)subject;
                                              // displayName and printName fall back to the plain
                                              // name when empty.
                                              String res = item.getDisplayName();
                                              if (res != null && res.length() > 0) return res;
                                              return item.getName();
                                            }
                                          }),
              new com.syrenix.api.flexquery.PropertyDescriptor("printName", FlexQueryTypes.STRING_CLASS,
                                          new com.syrenix.api.flexquery.PropertyGetter()
                                          {
                                            @Override
                                            public Object getValue(
                                              com.syrenix.api.flexquery.EvalContext ctx, Object subject
                                            )
                                              throws com.syrenix.api.SyreNixException
                                            {
                                              GOMElementType item = (GOMElementType)subject;
                                              String res = item.getPrintName();
                                              if (res != null && res.length() > 0) return res;
                                              return item.getName();
                                            }
                                          }),
              new com.syrenix.api.flexquery.PropertyDescriptor("bigIconName", FlexQueryTypes.STRING_CLASS,
                                          new com.syrenix.api.flexquery.PropertyGetter()
                                          {
                                            @Override
                                            public Object getValue(
                                              com.syrenix.api.flexquery.EvalContext ctx, Object subject
                                            )
                                              throws com.syrenix.api.SyreNixException
                                            {
                                              return ((GOMElementType)subject).getBigIconName();
                                            }
                                          }),
              new com.syrenix.api.flexquery.PropertyDescriptor("smallIconName", FlexQueryTypes.STRING_CLASS,
                                          new com.syrenix.api.flexquery.PropertyGetter()
                                          {
                                            @Override
                                            public Object getValue(
                                              com.syrenix.api.flexquery.EvalContext ctx, Object subject
                                            )
                                              throws com.syrenix.api.SyreNixException
                                            {
                                              return ((GOMElementType)subject).getSmallIconName();
                                            }
                                          })
      }
    );
  }


}
