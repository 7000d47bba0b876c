/*
 * Wraps one element type of a DSM type definition and, once resolved, knows its base types, its
 * child types and its attributes. The constructor copies names, flags and a filter expression from
 * the DSMElementType and links that DSM type back to this object. resolveChildren, which first
 * runs resolveBases if needed, wires base references, builds child links from the DSM child refs
 * and merges in links and attributes from each base according to its inheritance mode.
 * rebuildChildLinks can later add extra links for the ancestors of every child. The resulting
 * graph serves the inheritance tests, the reachability searches over child links, matchesElement
 * (which checks a DSM element against this type and its filters) and the HTML documentation built
 * by getHtmlDescription.
 */
package com.syrenix.data;

import com.syrenix.api.SyreNixException;
import com.syrenix.api.dsm.DSMBaseRef;
import com.syrenix.api.dsm.DSMChildType;
import com.syrenix.api.dsm.DSMElement;
import com.syrenix.api.dsm.DSMElementType;
import com.syrenix.api.dsm.DSMException;
import com.syrenix.api.dsm.DSMTypeConstants;
import com.syrenix.api.dsm.DSMType;
import com.syrenix.api.flexquery.EvalContext;
import com.syrenix.api.flexquery.FlexQuery;
import com.syrenix.api.flexquery.PropertyDescriptor;
import com.syrenix.api.flexquery.FlexQueryEvaluator;
import com.syrenix.api.flexquery.FlexQueryException;
import com.syrenix.api.flexquery.PropertyGetter;
import com.syrenix.api.flexquery.FunctionRegistry;
import com.syrenix.api.flexquery.FlexQueryTypes;
import com.syrenix.api.generator.GOMElementType;
import com.syrenix.generator.element.DsmElementAccessor;
import com.syrenix.generator.element.FormulaCalculator;
import com.syrenix.generator.element.FormulaValue;
import com.syrenix.generator.element.GeneratorConstants;
import com.syrenix.generator.element.ElementNode;
import com.syrenix.util.ArrayUtil;
import com.syrenix.util.FileUtils;
import com.syrenix.util.Messages;
import com.syrenix.util.StateStore;

import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;

/**
 * Natural ordering (compareTo) is by global name and case-sensitive; NAME_ORDER gives the
 * case-insensitive display order used for every sorted list in this class.
 */
public class ElementType extends FieldInfo implements Comparable, GOMElementType
{
    /**
     * Shared zero-length array; allChildren starts as this, so loops over children need no null
     * check before resolveChildren runs.
     */
    public static final ElementType[] EMPTY_ARRAY = new ElementType[0];
    
    /**
     * Puts a wildcard type first, then orders by toString, which is the localized display name,
     * ignoring case. If o1 is a wildcard it wins at once, before o2 is looked at.
     */
    public static final Comparator NAME_ORDER = new Comparator() {
        public int compare(Object o1, Object o2) {
            if( o1 == o2 )
                return 0;
            ElementType r1 = (ElementType)o1;
            if( r1.isWildcard() )
                return -1;
            ElementType r2 = (ElementType)o2;
            if( r2.isWildcard() )
                return 1;
            return r1.toString().compareToIgnoreCase( r2.toString() );
        }
    };
    
    /**
     * One-element array that holds this instance.
     */
    public ElementType[] self = {this};
        /**
         * Registry that supplies lookup by name, the root type, the list of all element types,
         * strict mode, definition errors and the documentation source.
         */
        protected TypeRegistry owner;
    /**
     * Key under which this type is stored in every StateStore used by the searches below.
     */
    int index;
    
    protected DSMElementType dsmType = null;
    
    protected String name = null;
    protected String globalName = null;
    
    /**
     * In the shown code these two links are read only by isLeaf and collectChildren.
     */
    ElementType firstChild = null;
    ElementType nextSibling = null;
    
    /** true if this ElementType is declared as local */
    private boolean localFlag = false;
    
    /**
     * Raw filter text; the compiled form is created on first use and cached in filter.
     */
    private String filterExpression = null;
    private FlexQuery filter = null;
    /**
     * Also set to true by resolveBases when any base has a filter, so it can be true while
     * filterExpression is null.
     */
    private boolean hasFilter = false;
    
    /** The base element types (supertypes) of this element type */
    private ElementType[] baseTypes = null;
    /** For each base ElementType, the inheritance mode given by its base reference */
    private int[] baseFlags = null;
    
    protected ElementMap attributes = null;
    
    /** All child ElementTypes. */
    protected ElementType[] allChildren = EMPTY_ARRAY;
    /** Child elements. AllChildren is created from this map. */
    protected HashMap childLinks = new HashMap();
    
    /**
     * True when a child link is keyed "<ANY>"; several searches then answer true without walking
     * the graph.
     */
    protected boolean allowsAny = false;
    
    /**
     * Set to true by the DSM constructor for every non-wildcard type and cleared only when another
     * type names this one as a base; inheritsFrom never treats a detached type as a base.
     */
    private boolean detached = false;
    /**
     * Set by markReachable on every base of a type that has more than one base, and on all of that
     * base's own bases; matchesElement relaxes its subtype check when both types are marked.
     */
    private boolean marked = false;
    private boolean cyclic = false;
    private boolean referenced = false;
    /**
     * Package-private; in the shown code it is only read through isFlagged.
     */
    boolean flagged = false;
    
    /**
     * One-shot guards: resolved is set by resolveBases, linked by resolveChildren, and
     * cyclicChecked makes isCyclic compute its answer only once.
     */
    private boolean resolved = false;
    private boolean linked = false;
    private boolean cyclicChecked = false;
    private FormulaValue calculator;

    ElementType(TypeRegistry owner, int index, DSMElementType dsmType) throws DSMException
    {
        // The superclass reads the value type and formula from the DSM type; initCalculator below
        // depends on them being set first.
        super(dsmType);
        this.owner = owner;
        this.index = index;
        this.dsmType = dsmType;
        // Back-link from the DSM type to this object; matchesElement reads it with getGOMType to
        // get from an element's DSM type to its ElementType.
        dsmType.setGOMType(this);
        
        this.name = dsmType.getTypeName();
        this.globalName = dsmType.getDisplayName();
        
        // The local flag is taken from the DSM type's container flag.
        localFlag = dsmType.isContainer();
        
        // Optional filter expression; a blank one counts as none.
        
        filterExpression = dsmType.getIconName();
        if( filterExpression != null ){
            // A blank expression is cleared so that matchesFilter never tries to compile it.
            if( Messages.isBlank(filterExpression) )
                 filterExpression = null;
            else hasFilter = true;
        }

        // Must run after super(dsmType) because it reads the formula.
        initCalculator();
        attributes = new ElementMap( this, this.dsmType.getAttributeGroups() );
        // A wildcard type starts attached; any other type stays detached until it is used as a
        // base.
        this.detached = !isWildcard();
    }
    
    /** Constructor for element types without a DSM definition. */
    ElementType(TypeRegistry owner, int index)
    {
        this.owner = owner;
        this.index = index;
        // Without a DSM definition there is no formula, so the accessor is created for a null
        // type; name, globalName and dsmType stay null.
        calculator = DsmElementAccessor.forType( null );
        attributes = new ElementMap();
    }
    
    public final TypeRegistry getOwner() {
        return owner;
    }

    public String getName() {
        return name;
    }

    public final boolean isLeaf() {
        // True only when both linked-list pointers are null; childLinks and allChildren play no
        // part, so a type with resolved child links can still count as a leaf.
        return firstChild == null && nextSibling == null;
    }

    public final void collectChildren(Vector outputSet) {
        // First follows a downward chain, each step taking the current child's own firstChild, and
        // then walks this type's nextSibling chain; both chains are appended to outputSet in that
        // order.
        for( ElementType child = this.firstChild; child != null; child = child.firstChild )
            outputSet.add( child );
        for( ElementType next = this.nextSibling; next != null; next = next.nextSibling )
            outputSet.add( next );
    }

    public String getGlobalName() {
        return globalName;
    }
    
    public String getLocalizedName( boolean alterCapitalization ) {
        // The localized name replaces the type name only when it is non-empty; a null or empty
        // result falls back to name.
        String loc = dsmType.getNameFor( alterCapitalization );
        return loc != null && loc.length() > 0 ? loc : name;
    }

    public String getDisplayName() {
        return getLocalizedName(true);
    }

    public String getPrintName() {
        // The DSM label is used when it is non-empty, otherwise the type name.
        String name = dsmType.getLabel();
        return name != null && name.length() > 0 ? name : this.name;
    }

    public final int getIndex() {
        return index;
    }
    
    /** Returns true if this ElementType is declared as local */
    public final boolean isLocal() {
        return localFlag;
    }

    public final boolean hasDsmType() {
        return dsmType != null;
    }

    public boolean isAbstract() {
        // Abstract here means that the DSM type reports itself as simple.
        return dsmType != null && dsmType.isSimple();
    }

    public boolean isHidden() {
        // Hidden here means that the DSM type reports itself as read-only.
        return dsmType != null && dsmType.isReadOnly();
    }

    public final boolean isDetached() {
        return detached;
    }

    public boolean isWildcard() { return false; }
    public boolean isUnion() { return false; }

    /** Returns the DSM element type from which this ElementType was created. */
    public final DSMElementType getDSMElementType() {
        return dsmType;
    }

    public final DSMType getDSMType() {
        // Returns the DSM type of the owning registry, not the per-element dsmType field.
        return owner.dsmType;
    }

    public final GOMElementType[] getBaseTypes() {
        // Null, not an empty array, when the type has no bases or resolveBases has not run yet.
        return baseTypes;
    }
    
    final boolean hasBaseTypes() {
        return baseTypes != null;
    }

    /**
     * Builds the HTML annotation for this type. With a null context it returns the type's own
     * description; otherwise it describes the link under this type's name in context. An empty
     * string, never null, is returned when nothing is found.
     */
    private String describeIn( ElementType context )
    {
        String html = null;
        String name = getName();
        if( context == null ){
            // The DSM description comes first; the registry's documentation source is used only
            // when that description is null or empty.
            if( dsmType != null )
                html = dsmType.getDescription();
            if( html == null || html.length() == 0 )
                html = owner.source.getDocHtml( name );
        }
        else {
            // Links are keyed by child name, so the lookup finds the link even when it was
            // inherited from a base.
            ElementPathNode node = (ElementPathNode)context.childLinks.get( name );
            if( node != null ) {
                // A link without PARENT_FLAG was declared on the context or copied from one of its
                // bases; links that carry it were added by rebuildChildLinks for an ancestor of
                // some child.
                if( (node.flags & ElementPathNode.PARENT_FLAG) == 0 )
                {
                    StringBuffer sb = new StringBuffer();
                    // The bases are searched in collectBases order, and only the first base that
                    // documents this child is quoted, so at most one "Inherited" block is emitted
                    // here.
                    Vector bases = context.collectBases( new Vector() );
                    Enumeration e = bases.elements();
                    while( e.hasMoreElements() ) {
                        ElementType baseType = (ElementType)e.nextElement();
                        String s = owner.source.getChildDoc( name, baseType );
                        if( s.length() > 0 ) {
                            Messages.appendFormat( sb,
                                    "Inherited from its base Element Type:" +
                                    "<dl><dd><font color=\"%1%\"><code><b>%2%</b></code></font></dd></dl>",
                                    "#006666", baseType.getName() );
                            sb.append( s );
                            break;
                        }
                    }
                    // When no base has any text but the link's parent is another type, the link is
                    // still marked as inherited, naming that parent.
                    if( sb.length() == 0 && node.parent != null && node.parent != context )
                        Messages.appendFormat( sb,
                                "Inherited from its base Element Type:" +
                                "<dl><dd><font color=\"%1%\"><code><b>%2%</b></code></font></dd></dl>",
                                "#006666", node.parent.getName() );
                    
                    // The link's own text is preferred; the context's child documentation is used
                    // only when that text is null or empty.
                    String txt = node.getHandleId();
                    if( txt == null || txt.length() == 0 )
                        txt = owner.source.getChildDoc( name, context );
                    if( txt.length() > 0 ) {
                        if( sb.length() > 0 )
                            sb.append( "<p>" );
                        sb.append( txt );
                    }
                    if( node.getHandleValue() != null ) {
                        if( sb.length() > 0 )
                            sb.append( "<p>" );
                        // Bit 2 of the handle length chooses between the fixed-value note and the
                        // default-value note.
                        sb.append( (node.getHandleLength() & 2) != 0
                                ? "<i>Has a special Fixed Value (see above).</i>"
                                : "<i>Has a special Default Value (see above).</i>" );
                    }
                    html = sb.toString();
                }
                else {
                    // Ancestor link: instead of documentation, this lists the context's children
                    // that inherit from this type, sorted by display name.
                    Vector heirs = new Vector();
                    for( int k = context.allChildren.length; --k >= 0; ) {
                        ElementType c = context.allChildren[k];
                        if( isBaseOf( c ) )
                            heirs.add( c );
                    }
                    Collections.sort( heirs, NAME_ORDER );
                    String s = FileUtils.readResourceText( getClass(), "/com/syrenix/resources/doc/refs/added_as_base_et.htm" );
                    html = Messages.format( s, Messages.escapeHtml(
                            Messages.join( heirs, ", "  ) ) );
                }
            }
        }
        // Callers test length() > 0, so the empty result keeps them free of null checks.
        return html != null ? html : Messages.EMPTY;
    }

    /**
     * Renders a full HTML page for this type. context is the type under which it is shown, or
     * null, and referrer, when present, adds a note that this type was added as a subtype of that
     * base.
     */
    public String getHtmlDescription( ElementType context, ElementType referrer )
    {
        StringBuffer sb = new StringBuffer();
        sb.append( "<table border=0 cellpadding=0 cellspacing=0 valign=top>" );

        String trFmt = "<tr><td width=90><font size=\"-1\"><b>%1%&nbsp;</b></font></td>" +
            "<td valign=\"bottom\">%2%</td></tr>";
        // Derived row templates: each keeps %1% for the label and wraps the %2% value cell, strFmt
        // in code tags, emFmt in italics, and clFmt in code plus a blue font.
        String strFmt = Messages.format( trFmt,"%1%", "<code>%2%</code>" );
        String emFmt  = Messages.format( trFmt,"%1%", "<i>%2%</i>" );
        String clFmt  = Messages.format( strFmt,"%1%", "<font color=\"blue\">%2%</font>" );
        
        String name = getName();
        
        if( isUnion() )
            Messages.appendFormat( sb, strFmt, "Union&nbsp;Type:", Messages.escapeHtml(getName()) );
        else {
            Messages.appendFormat( sb, strFmt, "Element&nbsp;Type:", Messages.escapeHtml(name) );
            String dname = getDisplayName();
            if( !dname.equals( name ) )
                Messages.appendFormat( sb, strFmt, "Display&nbsp;Name:", Messages.escapeHtml(dname) );
        }
        if( isAbstract() )
            Messages.appendFormat( sb, emFmt, "Abstract:", "(see description below)" );
        if( isLocal() ) {
            Messages.appendFormat( sb, emFmt, "Local:", "(see description below)" );
            Messages.appendFormat( sb, strFmt, "Global&nbsp;Name:", getGlobalName() );
        }
        // Stays null when there are no direct bases, which also skips the annotation loop further
        // down.
        Vector ansestors = null;
        if( baseTypes != null )
        {
            Messages.appendFormat( sb, strFmt, "Extends:", Messages.escapeHtml(
                    Messages.join( baseTypes, ", "  ) ) );
            ansestors = collectBases( new Vector() );
            // The All Bases row is shown only when indirect bases exist. For example, if A extends
            // B and B extends C, baseTypes has one entry and collectBases returns two, so the row
            // lists B, C.
            if( ansestors.size() > baseTypes.length )
                Messages.appendFormat( sb, strFmt, "All&nbsp;Bases:", Messages.escapeHtml(
                        Messages.join( ansestors, ", "  ) ) );
        }

        // A wildcard lists no heirs, because inheritsFrom treats every type as an heir of a
        // wildcard.
        Vector heirs = isWildcard() ? ArrayUtil.EMPTY_VECTOR : getHeirs();
        if( !heirs.isEmpty() )
            Messages.appendFormat( sb, strFmt, "All&nbsp;Heirs:", Messages.escapeHtml(
                        Messages.join( heirs, ", "  ) ) );
        
        if( !isWildcard() && owner.source.isShowContainingTypes( name ) )
        {
            StateStore containers = findContainers();
            if( !containers.isEmpty() )
            {
                Vector c = new Vector( containers.values() );
                Collections.sort( c, NAME_ORDER );
                StringBuffer so = new StringBuffer();
                int i = 0;
                for( int n = c.size(); i < n; i++ )
                {
                    ElementType r = (ElementType)c.get(i);
                    boolean own = true;
                    // A container is drawn in grey when one of its own direct bases is also among
                    // the containers found for this type.
                    for( int k = r.baseTypes != null ? r.baseTypes.length : 0; --k >= 0; )
                        if( containers.contains( r.baseTypes[k].index ) ) {
                            own = false;
                            break;
                        }
                    if( !own )
                        so.append( "<font color=\"#666666\">" );
                    so.append( Messages.escapeHtml(r.toString()) );
                    // The separator is written before the grey font is closed, so it takes the
                    // same colour.
                    if( i < n - 1 )
                        so.append( ", " );
                    if( !own )
                        so.append( "</font>" );
                }
                Messages.appendFormat( sb, strFmt, "Contained&nbsp;in:",
                                      so.toString() );
            }
        }
        
        // Child links are looked up only in a non-union context; a union gets null, so the
        // superclass details are written without link data.
        ElementPathNode loc = context != null && !context.isUnion()
                ? (ElementPathNode)context.childLinks.get( name ) : null;
        super.appendDetails( sb, strFmt, emFmt, clFmt, loc );
        
        sb.append( "</table>" );
        // The type's own annotation follows the table, then the per-context notes, the referrer
        // note and the notes of every ancestor.
        String s = describeIn( null );
        if( s.length() > 0 )
            sb.append( "<p>" ).append( s );
        
        if( context != null )
        {
            String childFmt = "<p><u>As child of <code>%1%</code></u>:<p>";
            if( context.isUnion() )
            {
                // A union context has no links of its own, so each member is asked for its link
                // separately and given a heading only when it has text.
                ElementType[] members = ((UnionElementType)context).getMembers();
                for( int i = 0; i < members.length; i++ ) {
                    s = describeIn( members[i] );
                    if( s.length() > 0 ) {
                        Messages.appendFormat( sb, childFmt,
                              members[i].getName() );
                        sb.append( s );
                    }
                }
            }
            else {
                s = describeIn( context );
                if( s.length() > 0 ) {
                    Messages.appendFormat( sb, childFmt,
                              context.getName() );
                    sb.append( s );
                }
            }
        }
        
        if( referrer != null )
            Messages.appendFormat( sb, "<p><u>As referenced Element Type</u>:<p>" +
                          "Added as a subtype of base referenced type: <code>%1%</code>", referrer.getName() );
        
        if( ansestors!= null )
        {
            String fmt = "<p><u>Annotation for <code>%1%</code></u>:<p>";
            // Ancestors are taken in collectBases order, so direct bases come before the bases
            // they reach.
            for( int i = 0; i < ansestors.size(); i++ ) {
                ElementType r = (ElementType)ansestors.get(i);
                s = r.describeIn( null );
                if( s.length() > 0 ) {
                    Messages.appendFormat( sb, fmt, r.getName() );
                    sb.append( s );
                }
            }
        }

        if( isAbstract() )
            sb.append( "<p>" ).append( FileUtils.readResourceText( getClass(),
                    "/com/syrenix/resources/doc/refs/abstract_et.htm" ) );
        if( isLocal() )
            sb.append( "<p>" ).append( FileUtils.readResourceText( getClass(),
                    "/com/syrenix/resources/doc/refs/local_et.htm" ) );
        if( isMultiValued() )
            sb.append( "<p>" ).append( FileUtils.readResourceText( getClass(),
                    "/com/syrenix/resources/doc/refs/list_data_types.htm" ) );
        
        // Drops the paragraph break that would otherwise follow directly after a definition list.
        return Messages.replace( sb.toString(), "</dl><p>", "</dl>" );
    }
    
    public String getSmallIconName() {
        // The small icon name is taken from the DSM type's prefix.
        String iconName = dsmType.getPrefix();
        if( Messages.isBlank(iconName) )
             iconName = null;
        // A blank or missing name is looked up in the bases, depth-first and in declaration order.
        // For example, with bases [B, C] where B has no icon but B's own base D has one, D's icon
        // wins over C's.
        if( iconName == null && baseTypes != null )
            for( int i = 0; i < baseTypes.length; i++ )
            {
                iconName = baseTypes[i].getSmallIconName();
                if( iconName != null )
                    break;
            }
        return iconName;
    }

    public String getBigIconName() {
        // Same fallback through the bases as getSmallIconName, for the big icon.
        String iconName = dsmType.getBigIconName();
        if( Messages.isBlank(iconName) )
             iconName = null;
        if( iconName == null && baseTypes != null )
            for( int i = 0; i < baseTypes.length; i++ )
            {
                iconName = baseTypes[i].getBigIconName();
                if( iconName != null )
                    break;
            }
        return iconName;
    }

    public String toString() {
        // NAME_ORDER and the joined lists in the HTML output rely on this localized name.
        return getLocalizedName(true);
    }
    
    public final int compareTo( Object obj ) {
        // Compares global names exactly, so case counts here, unlike in NAME_ORDER.
        return globalName.compareTo( ((ElementType)obj).globalName );
    }

    /**
     * Checks whether the element held by context fits this type and, on success, sets the
     * element's DSM type to this one. The steps are: an exact DSM type match is accepted; an
     * element type that already inherits from this one is accepted; an unrelated type is rejected;
     * then the DSM placement rule and the filters must pass.
     */
    boolean matchesElement( ElementNode context ) throws DSMException
    {
        DSMElement elem = context.getDSMElement();
        DSMElementType dsmElementType = elem.getElementType();
        if( dsmElementType != null )
        {
            if( dsmElementType == this.dsmType )
                return true;
            ElementType recordType = (ElementType)dsmElementType.getGOMType();
            if( recordType.inheritsFrom( this ) )
                return true;
            // Going on is allowed only when this type inherits from the element's current type, or
            // when both were marked by markReachable. Otherwise the element's type is unrelated,
            // and the match fails.
            if( !(marked && recordType.marked) && !inheritsFrom( recordType ) )
                return false;
        }
        if( !dsmType.isAllowedIn( elem ) )
            return false;
        if( hasFilter && !matchesFilter( context.getQuery() ) )
            return false;

        // The side effect narrows the element's type, so a later call finds the exact match at the
        // first check.
        elem.setElementType( this.dsmType );
        return true;
    }
    
    /**
     * Evaluates this type's own filter, if any, then every base's filter; all must be true.
     * Because hasFilter is copied up from the bases, a type without its own expression still gets
     * here and checks only its bases.
     */
    private boolean matchesFilter( FlexQueryEvaluator context ) throws DSMException
    {
        if( filterExpression != null )
        {
            // Compiled once against the first evaluator passed in and reused afterwards; a compile
            // error becomes a definition error that names the DSM type and shows the expression.
            if( filter == null )
                try {
                    filter = context.compile( filterExpression, FlexQueryTypes.BOOLEAN_CLASS );
                }
                catch( FlexQueryException cefex ) {
                    throw new DSMException( Messages.format(
                            "Wrong definition of DSM Type '%1%'.\nInvalid expression of element type '%2%' filter:\n\n%3%\n\n%4%",
                            new String[] {owner.getDefinitionName(),getName(),filterExpression,cefex.getMessage()} ));
                }

            try {
                if( !context.evaluateBoolean( filter ) )
                    return false;
            }
            catch( FlexQueryException ev ) {
                // An evaluation error is labelled with this type's name before it is wrapped.
                ev.context = Messages.format(
                    "at Filter Expression of Element Type '%1%'", getName() );
                throw new DSMException( ev.toString(), ev );
            }
        }
        if( baseTypes != null )
            for( int i = baseTypes.length; --i >= 0; ) {
                ElementType base = baseTypes[i];
                // Each base checks its own bases in turn, so filters anywhere up the inheritance
                // chain are applied.
                if( base.hasFilter && !base.matchesFilter( context ) )
                    return false;
            }
        return true;
    }
    
    public ElementType findMatch( ElementNode start ) throws DSMException
    {
        // Returns this type on a match and null otherwise; a match also retypes the element, as in
        // matchesElement.
        return matchesElement( start ) ? this : null;
    }

    public final boolean hasAttributes() {
        return !attributes.isEmpty();
    }

    public final ElementMap getAttributes() {
        return attributes;
    }

    public final Enumeration enumerateAttributes() {
        return attributes.enumerate();
    }
    
    public final AttributeEntry getAttribute( String name ) {
        return name != null ? attributes.findByName( name ) : null;
    }
    
    public boolean hasSubTypes() {
        // Counts allChildren, which is filled only by resolveChildren; before that it is always
        // false.
        return allChildren.length > 0;
    }

    public boolean hasInheritedChildren() {
        // The sizes differ once rebuildChildLinks has added links that allChildren, built in
        // resolveChildren, does not list.
        return allChildren.length != childLinks.size();
    }
    
    /** Returns the child types sorted by name, taken from the child links
     * if localOnly is true, otherwise from allChildren. */
    public Iterator iterateChildren( boolean localOnly )
    {
        Vector items = new Vector();
        if( localOnly )
        {
            Collection c = childLinks.values();
            Iterator it = c.iterator();
            while( it.hasNext() ) {
                ElementPathNode node = (ElementPathNode)it.next();
                items.add( node.element );
            }
        }
        else for( int i = allChildren.length; --i >= 0; )
            items.add( allChildren[i] );
        // Order comes only from the sort, so equal display names keep no fixed order.
        Collections.sort( items, NAME_ORDER );
        return items.iterator();
    }
    
    public Iterator iterateCandidates( boolean showInheritedChildren, boolean addWildcard )
    {
        Vector items = new Vector();
        // The registry's root type is offered first only in strict mode, only when a wildcard is
        // wanted and only when no "<ANY>" link exists.
        if( addWildcard && !allowsAny && isRootExtendable() )
            items.add( owner.getRootType() );
        
        if( showInheritedChildren ) {
            Collection c = childLinks.values();
            Iterator it = c.iterator();
            while( it.hasNext() ) {
                ElementPathNode node = (ElementPathNode)it.next();
                ElementType r = node.element;
                // Wildcard children are dropped unless addWildcard is set, in both branches.
                if( !addWildcard && r.isWildcard() )
                    continue;
                items.add( r );
            }
        }
        else for( int i = allChildren.length; --i >= 0; ) {
            ElementType r = allChildren[i];
            if( !addWildcard && r.isWildcard() )
                continue;
            items.add( r );
        }
        Collections.sort( items, NAME_ORDER );
        return items.iterator();
    }
    
    /**
     * Types are keyed by index, so a type reached through several links is stored once.
     */
    public void collectInto(StateStore out, boolean showInheritedChildren) {
        if( showInheritedChildren ) {
            Collection c = childLinks.values();
            Iterator it = c.iterator();
            while( it.hasNext() ) {
                ElementPathNode node = (ElementPathNode)it.next();
                ElementType r = node.element;
                out.put( r.index, r );
            }
        }
        else for( int i = 0; i < allChildren.length; i++ ) {
            ElementType r = allChildren[i];
            out.put( r.index, r );
        }
    }

    public boolean isReferenced() {
        return referenced;
    }
    
    public boolean isFlagged() {
        return flagged;
    }

    /**
     * Scans every element type of the registry; a type counts as a container when its link under
     * this type's name points to this very instance. The result is keyed by index.
     */
    private StateStore findContainers()
    {
        StateStore out = new StateStore();
        Collection all = java.util.Arrays.asList( owner.getElementTypes() );
        for( Iterator e = all.iterator(); e.hasNext(); )
        {
            ElementType r = (ElementType)e.next();
            if( r.getChild( name ) == this )
                out.put( r.index, r );
        }
        return out;
    }
    
    public ElementType getChild( String elemName ) {
        ElementPathNode node = (ElementPathNode)childLinks.get( elemName );
        return node != null ? node.element : null;
    }
    
    public boolean hasChild( ElementType child ) {
        // Matches by name only, so another type with the same name also counts as a child.
        return childLinks.containsKey( child.getName() );
    }
    
    public boolean isFixedChild( ElementType child ) {
        ElementPathNode node = (ElementPathNode)childLinks.get( child.getName() );
        // True when the link carries TYPE_FLAG, which resolveChildren sets when a base also links
        // to the same child type.
        return node != null && (node.flags & ElementPathNode.TYPE_FLAG) != 0;
    }

    public boolean hasDefaultValue( ElementType child ) {
        ElementPathNode node = (ElementPathNode)childLinks.get( child.getName() );
        // True when the link carries PARENT_FLAG, which is set only on links added by
        // rebuildChildLinks.
        return node != null && (node.flags & ElementPathNode.PARENT_FLAG) != 0;
    }
    
    public boolean allowsAny() {
        return allowsAny;
    }
    
    /** Returns child types in no particular order. */
    public ElementType[] getSubtypes() {
        return allChildren;
    }
    
    /** Enumerates the keys recorded on the link to the given child. */
    public final Enumeration getReferrers( ElementType child ) {
        ElementPathNode node = (ElementPathNode)childLinks.get( child.getName() );
        // A missing link yields an empty enumeration, not null.
        return node != null ? node.keys.elements() : ArrayUtil.EMPTY_ENUMERATION;
    }
    
    public final boolean isRootExtendable() {
        // Follows the registry's strict-mode flag and is shared by every type of that registry.
        return owner.strictMode;
    }
    
    public boolean addChildNamed( Vector out, String childName )
    {
        // Only a direct link counts; nothing is added when there is no link with that name.
        ElementPathNode node = (ElementPathNode)childLinks.get( childName );
        if( node == null )
            return false;
        out.add( node.element );
        return true;
    }

    public final boolean addDescendantNamed( Vector out, String descName )
    {
        // The result reports whether the search added anything, by comparing the size of out
        // before and after.
        int c = out.size();
        collectDescendants( out, descName, new StateStore() );
        return out.size() > c;
    }
    
    /**
     * Depth-first search over child links for links named descName, adding each target it finds.
     * Reaching a leaf target ends the whole search and returns true, while non-leaf targets are
     * added and the search goes on, so out may gain several entries. accounted, keyed by index,
     * stops revisits in cyclic graphs; the starting type itself is not entered in it.
     */
    boolean collectDescendants( Vector out, String descName, StateStore accounted )
    {
        ElementPathNode node = (ElementPathNode)childLinks.get( descName );
        if( node != null ) {
            ElementType desc = node.element;
            out.add( desc );
            if( desc.isLeaf() )
                return true;
        }
        Collection c = childLinks.values();
        Iterator it = c.iterator();
        while( it.hasNext() ) {
            node = (ElementPathNode)it.next();
            ElementType r = node.element;
            if( accounted.contains( r.index ) )
                continue;
            accounted.put( r.index, r );
            if( r.collectDescendants( out, descName, accounted ) )
                return true;
        }
        return false;
    }

    /**
     * True when r can be reached from this type by following allChildren. A wildcard or null r is
     * never reached; for a union every member must be reachable, each member being searched with a
     * cleared accounted set.
     */
    public boolean isAncestor( ElementType r )
    {
        if( r == null || r.isWildcard() )
            return false;
        StateStore accounted = new StateStore();
        if( r.isUnion() )
        {
            ElementType[] members = ((UnionElementType)r).getMembers();
            for( int i = members.length; --i >= 0; ) {
                accounted.clear();
                if( !searchAncestor( members[i], accounted ) )
                    return false;
            }
            return true;
        }
        else
            return searchAncestor( r, accounted );
    }
    
    private boolean searchAncestor( ElementType ancestor, StateStore accounted )
    {
        // A type is tested for equality before it is entered in accounted, so reaching the target
        // through a cycle is still noticed.
        for( int i = allChildren.length; --i >= 0; )
        {
            ElementType r = allChildren[i];
            if( accounted.contains( r.index ) )
                continue;
            if( r == ancestor )
                return true;
            accounted.put( r.index, r );
            if( r.searchAncestor( ancestor, accounted ) )
                return true;
        }
        return false;
    }
    
    /** Returns all types reachable from this one, sorted by name. */
    public Iterator iterateAllDescendants( boolean depthFirst, boolean addWildcard )
    {
        StateStore accounted = new StateStore();
        collectAll( accounted, depthFirst, addWildcard );
        Vector items = new Vector( accounted.values() );
        Collections.sort( items, NAME_ORDER );
        return items.iterator();
    }
    
    public void collectAll( StateStore accounted, boolean depthFirst, boolean addWildcard )
    {
        collectDescendantsInto( accounted, depthFirst );
        
        // With addWildcard the root type is stored under key 0 in strict mode; without it,
        // whatever is under key 0 is removed.
        if( addWildcard )
        {
            if( isRootExtendable() )
                accounted.put( 0, owner.getRootType() );
        }
        else
            accounted.remove( 0 );
    }

    public void collectDescendantsInto( StateStore accounted, boolean recursive )
    {
        // Both branches recurse through the whole reachable graph. The recursive branch follows
        // childLinks, which may include ancestor links added by rebuildChildLinks, while the other
        // follows allChildren.
        if( recursive ) {
            Collection c = childLinks.values();
            Iterator it = c.iterator();
            while( it.hasNext() ) {
                ElementPathNode node = (ElementPathNode)it.next();
                ElementType r = node.element;
                if( accounted.contains( r.index ) )
                    continue;
                accounted.put( r.index, r );
                r.collectDescendantsInto( accounted, recursive );
            }
        }
        else {
            for( int i = allChildren.length; --i >= 0; ) {
                ElementType r = allChildren[i];
                if( accounted.contains( r.index ) )
                    continue;
                accounted.put( r.index, r );
                r.collectDescendantsInto( accounted, recursive );
            }
        }
    }

    /**
     * True when r can be reached from this type through child links. With depthFirst false, a type
     * whose links include "<ANY>" is treated as reaching everything. For a union every member must
     * be reachable.
     */
    public boolean isSubtypeOf( ElementType r, boolean depthFirst )
    {
        if( r == null || r.isWildcard() )
            return false;
        if( allowsAny && !depthFirst )
            return true;
        
        StateStore accounted = new StateStore();
        if( r.isUnion() )
        {
            ElementType[] members = ((UnionElementType)r).getMembers();
            for( int i = members.length; --i >= 0; ) {
                accounted.clear();
                if( !searchSubtype( members[i], accounted, depthFirst ) )
                    return false;
            }
            return true;
        }
        else
            return searchSubtype( r, accounted, depthFirst );
    }
    
    private boolean searchSubtype( ElementType parent, StateStore accounted, boolean depthFirst )
    {
        // The "<ANY>" shortcut is checked again at every step, so any reachable type with such a
        // link also ends the search with true.
        if( allowsAny && !depthFirst )
            return true;
        
        Collection c = childLinks.values();
        Iterator it = c.iterator();
        while( it.hasNext() ) {
            ElementPathNode node = (ElementPathNode)it.next();
            ElementType r = node.element;

            if( accounted.contains( r.index ) )
                continue;
            if( r == parent )
                return true;
            accounted.put( r.index , r );
            if( r.searchSubtype( parent, accounted, depthFirst ) )
                return true;
        }
        return false;
    }

    public boolean reachesAnyType( StateStore parents, boolean depthFirst )
    {
        // parents is keyed by index; an empty set gives false without any search.
        return !parents.isEmpty() && searchSubtypeOfAny( parents, new StateStore(), depthFirst );
    }

    private boolean searchSubtypeOfAny( StateStore parents, StateStore accounted, boolean depthFirst )
    {
        if( allowsAny && !depthFirst )
            return true;
        
        Collection c = childLinks.values();
        Iterator it = c.iterator();
        while( it.hasNext() ) {
            ElementPathNode node = (ElementPathNode)it.next();
            ElementType r = node.element;
            int idx = r.index;

            // Index lookups replace the identity tests of searchSubtype, so a hit on any one of
            // the parents ends the search.
            if( accounted.contains( idx ) )
                continue;
            if( parents.contains( idx ) )
                return true;
            accounted.put( idx, r );
            if( r.searchSubtypeOfAny( parents, accounted, depthFirst ) )
                return true;
        }
        return false;
    }

    public boolean isHeirOfAny( ElementType[] parents )
    {
        // True when this type is a base of at least one of the given types.
        for( int i = parents.length; --i >= 0; )
            if( parents[i].inheritsFrom( this ) )
                return true;
        return false;
    }

    public boolean reachesAnyOf( ElementType[] parents, StateStore accounted )
    {
        // An "<ANY>" link counts as reaching every type; the caller owns accounted and may have
        // seeded it.
        if( allowsAny )
            return true;
        for( int i = allChildren.length; --i >= 0; ) {
            ElementType r = allChildren[i];
            if( accounted.contains( r.index ) )
                continue;
            // A child matches when it is one of parents or inherits from one; otherwise its own
            // children are searched.
            if( r.inheritsFromAny( parents ) )
                return true;
            accounted.put( r.index , r );
            if( r.reachesAnyOf( parents, accounted ) )
                return true;
        }
        return false;
    }

    /**
     * Adds each direct child that is, inherits from or can reach one of parents. accounted is
     * cleared and seeded with the child before each check, so every child is judged on its own.
     * The return value is the size of children, including entries it already held.
     */
    public int collectMatching( ElementType[] parents, Vector children, StateStore accounted )
    {
        for( int i = allChildren.length; --i >= 0; )
        {
            ElementType r = allChildren[i];
            boolean mark = false;
            if( r.inheritsFromAny( parents ) )
                mark = true;
            else {
                accounted.clear();
                accounted.put( r.index, r );
                mark = r.reachesAnyOf( parents, accounted );
            }
            if( mark )
                children.add( r );
        }
        return children.size();
    }

    public boolean isCyclic()
    {
        // Computed once as whether this type can reach itself through allChildren. allChildren is
        // filled by resolveChildren, so a call before that caches false.
        if( !cyclicChecked )
        {
            cyclic = isAncestor( this );
            cyclicChecked = true;
        }
        return cyclic;
    }
    
    /**
     * Collects all bases, depth-first in declaration order and without duplicates. For example, if
     * A has bases [B, C] and B has base C, out becomes B, C, and C's second visit is skipped.
     */
    Vector collectBases( Vector out )
    {
        if( baseTypes != null )
            for( int i = 0; i < baseTypes.length; i++ ) {
                ElementType base = baseTypes[i];
                if( out.contains( base ) )
                    continue;
                out.add( base );
                base.collectBases( out );
            }
        return out;
    }

    public Vector getHeirs()
    {
        Vector out = new Vector();
        // Scans the whole registry, so the cost grows with the number of types; indirect heirs are
        // included through inheritsFrom.
        Collection all = java.util.Arrays.asList( owner.getElementTypes() );
        for( Iterator e = all.iterator(); e.hasNext(); ) {
            ElementType r = (ElementType)e.next();
            if( r.inheritsFrom( this ) )
                out.add( r );
        }
        Collections.sort( out, NAME_ORDER );
        return out;
    }
    
    public boolean hasBase( ElementType r )
    {
        // Checks direct bases only, by identity.
        if( baseTypes != null )
            for( int i = baseTypes.length; --i >= 0; )
                if( baseTypes[i] == r )
                    return true;
        return false;
    }

    public boolean isBaseOf( ElementType r ) {
        return r != null && r.inheritsFrom( this );
    }

    public final boolean inheritsFromAny( ElementType[] bases )
    {
        // Also true when this type is itself one of the given types.
        for( int i = bases.length; --i >= 0; )
            if( bases[i] == this || inheritsFrom( bases[i] ) )
                return true;
        return false;
    }
    
    /**
     * True when base is a direct or indirect base of this type. A detached base always gives
     * false, and an attached wildcard gives true for any type. For example, if A extends B and B
     * extends C, A.inheritsFrom(C) finds C among B's bases.
     */
    public boolean inheritsFrom( ElementType base )
    {
        if( base != null && !base.detached )
        {
            if( base.isWildcard() )
                return true;
            if( baseTypes != null )
                for( int i = baseTypes.length; --i >= 0; )
                {
                    ElementType t = baseTypes[i];
                    if( t == base || t.inheritsFrom( base ) )
                        return true;
                }
        }
        return false;
    }

    public final boolean isMarked() {
        return marked;
    }
    
    public boolean isRelatedTo( ElementType r )
    {
        // A union is left to decide the relation itself, with the arguments swapped.
        if( r instanceof UnionElementType )
            return r.isRelatedTo( this );
        
        // Related means identical, an heir of this type, or a base of it.
        return r == this || isBaseOf(r) || inheritsFrom(r);
    }
    
    public Iterator iterateRelated( boolean addWildcard )
    {
        Vector items = new Vector();
        Collection all = java.util.Arrays.asList( owner.getElementTypes() );
        for( Iterator e = all.iterator(); e.hasNext(); )
        {
            ElementType r = (ElementType)e.next();
            // Wildcards are never tested for relation; they are included or skipped only by
            // addWildcard.
            if( r.isWildcard() ) {
                if( addWildcard )
                    items.add( r );
                continue;
            }
            if( r == this || isBaseOf(r) || inheritsFrom(r) )
                items.add( r );
        }
        Collections.sort( items, NAME_ORDER );
        return items.iterator();
    }

    public boolean isCompatibleWith( ElementType r )
    {
        // Against a union, compatibility is decided by the union's isAssignableToAny.
        if( r instanceof UnionElementType )
            return ((UnionElementType)r).isAssignableToAny( this );
        
        // Compatible means identical to r or inheriting from it; a base of r does not count.
        return r == this || inheritsFrom(r);
    }
    
    private void markReachable() {
        // Stops at a type that is already marked, so a base shared through several paths is walked
        // only once.
        if( !marked )
        {
            marked = true;
            if( baseTypes != null )
                for( int e = baseTypes.length; --e >= 0; )
                    baseTypes[e].markReachable();
        }
    }
    
    /**
     * Resolves the DSM base references into baseTypes and baseFlags, resolving each base first.
     * loops holds the types on the current resolution path: meeting one of them again is cyclic
     * inheritance. For example, A naming B while B names A fails when B reaches A. Removing this
     * type at the end still allows diamonds, where two bases share a base.
     */
    private void resolveBases( StateStore loops ) throws DSMException
    {
        DSMBaseRef[] typeRefs = dsmType.getChildTypes();
        if( typeRefs != null )
        {
            if( loops == null )
                loops = new StateStore();
            loops.put( this.index, this );
            int multiCount = typeRefs.length;
            baseTypes = new ElementType[multiCount];
            baseFlags = new int[multiCount];
            for( int i = 0; i < multiCount; i++ )
            {
                DSMBaseRef ref = typeRefs[i];
                String baseName = ref.getBaseName();
                // This local shadows the baseFlags field, hence the this. prefix when the value is
                // stored below.
                int baseFlags = ref.getFlags();
                
                ElementType base = owner.findTypeByName( baseName );
                if( base == null )
                    throw owner.createDefinitionError(
                        Messages.format(
                        "Unknown base Element Type '%1%' in definition of Element Type '%2%'",
                                    baseName, getGlobalName() ) );
                
                if( loops.contains( base.index ) )
                    throw owner.createDefinitionError(
                        Messages.format(
                            "Element Type '%1%' is involved in cyclic inheritance", base.getGlobalName() ) );

                // Being named as a base makes the type usable in inheritsFrom.
                base.detached = false;
                
                if( !base.resolved )
                    base.resolveBases( loops );
                // Only types with several bases mark their bases, which enables the relaxed check
                // in matchesElement.
                if( multiCount > 1 )
                    base.markReachable();
                
                // A type without its own value type takes the value type and formula of the first
                // base that has one. For example, with bases [B, C] where B is void and C is not,
                // C supplies them, since after B the value type is still void.
                if( valueType == DSMTypeConstants.VOID_TYPE )
                {
                    valueType = base.valueType;
                    formula = base.formula;
                }
                // A filter on any base makes this type filtered too, so matchesFilter reaches the
                // base filters.
                if( base.hasFilter )
                    hasFilter = true;
                
                baseTypes[i] = base;
                this.baseFlags[i] = baseFlags;
            }
            loops.remove( this.index );
        }
        
        resolved = true;
    }
    
    /**
     * Builds the child links and attributes. Bases are resolved and linked before this type reads
     * their data, and the linked flag returns early on later calls. Links come from the DSM child
     * refs, keyed by child name, so a later ref to the same name replaces an earlier one; then the
     * links of each base are merged in.
     */
    void resolveChildren() throws DSMException
    {
        if( this.linked )
            return;
        if( !resolved )
            resolveBases( null );
        
        // References and attributes are bound to the registry before any link is built.
        super.resolveReference( owner );
        attributes.attachTo( owner );

        DSMChildType[] childRefs = dsmType.getAttributeTypes();
        if( childRefs != null)
            for( int i = 0; i < childRefs.length; i++ )
            {
                DSMChildType childRef = childRefs[i];
                if( childRef.isChildDefined() )
                {
                    String childName = childRef.getChildName();
                    if( childName != null )
                    {
                        ElementType child = owner.findTypeByName( childName );
                        // An unknown child name is a definition error naming this type and the
                        // missing child.
                        if( child == null )
                            throw owner.createDefinitionError(
                                Messages.format(
                                "Element Type '%1%' contains unknown child '%2%'",
                                            new String[] { getGlobalName(), childName } ) );

                        ElementPathNode node = new ElementPathNode( childRef, child, this );
                        childLinks.put( child.getName(), node );
                        // A link to itself does not mark the type as referenced.
                        if( child != this )
                            child.referenced = true;
                    }
                }
            }
        
        int n = baseTypes != null ? baseTypes.length : 0;
        
        for( int i = 0; i < n; i++ )
        {
            ElementType base = baseTypes[i];
            // The base is linked first so that its childLinks already include the links it
            // inherited.
            if( !base.linked )
                base.resolveChildren();
            
            HashMap bcl = base.childLinks;
            ElementMap bam = base.attributes;
            
            switch( baseFlags[i] )
            {
                case 0:
                    // copy the base's child links, merging those to the same child type
                    
                    Collection all = bcl.values();
                    Iterator it = all.iterator();
                    while( it.hasNext() )
                    {
                        ElementPathNode baseNode = (ElementPathNode)it.next();
                        ElementType r = baseNode.element;
                        String rName = r.getName();
                        ElementPathNode node = (ElementPathNode)this.childLinks.get( rName );
                        // A child the type does not link yet gets a copy of the base link, with
                        // the base's keys.
                        if( node == null )
                        {
                            node = new ElementPathNode( baseNode );
                            this.childLinks.put( rName, node );
                            
                            node.addKeys( baseNode.keys );
                        }
                        else if( node.element == r )
                        {
                            node.addKeys( baseNode.keys );
                            node.parent = baseNode.parent;
                            node.flags = ElementPathNode.TYPE_FLAG;
                        }
                    }
                    // Mode 0 adds all of the base's attributes.
                    this.attributes.addAll( bam.valueIterator() );
                    break;

                case 1:
                    // only child links and attributes that the base also has are updated from it

                    all = this.childLinks.values();
                    it = all.iterator();
                    while( it.hasNext() )
                    {
                        ElementPathNode node = (ElementPathNode)it.next();
                        ElementType r = node.element;
                        ElementPathNode baseNode = (ElementPathNode)bcl.get( r.getName() );
                        if( baseNode != null && baseNode.element == r )
                        {
                            node.parent = baseNode.parent;
                            node.flags = ElementPathNode.TYPE_FLAG;
                        }
                    }
                    for( Iterator e = this.attributes.valueIterator(); e.hasNext(); )
                    {
                        AttributeEntry attr = (AttributeEntry)e.next();
                        AttributeEntry baseAttr = bam.findByName( attr.getAttributeName() );
                        // An attribute is replaced by the base's entry only when both share the
                        // same definition.
                        if( baseAttr != null && baseAttr.getAttributeDef() == attr.getAttributeDef() )
                            this.attributes.addElement( baseAttr );
                    }
                    break;

                default:
                    break;
            }
        }
        // When there are no links, allChildren stays the shared empty array and allowsAny stays
        // false.
        if( !childLinks.isEmpty() )
        {
            allChildren = new ElementType[childLinks.size()];
            int i = 0;
            Collection all = childLinks.values();
            for( Iterator e = all.iterator(); e.hasNext(); )
            {
                ElementPathNode node = (ElementPathNode)e.next();
                allChildren[i++] = node.element;
            }
            allowsAny = childLinks.containsKey( "<ANY>" );
        }
        this.linked = true;
    }

    void rebuildChildLinks()
    {
        // Rebuilds the link map so that every child also brings links to all of its bases, marked
        // with PARENT_FLAG and carrying the child's keys. allChildren is not rebuilt, which is
        // what hasInheritedChildren detects.
        HashMap oldChildLinks = childLinks;
        childLinks = new HashMap();
        Collection newLinks = oldChildLinks.values();
        for( Iterator e = newLinks.iterator(); e.hasNext(); )
        {
            ElementPathNode origNode = (ElementPathNode)e.next();
            ElementType child = origNode.element;
            // Original links are re-put as they come. An original link replaces a base link
            // added earlier under the same name, and takes over that link's keys.
            ElementPathNode prior = (ElementPathNode)childLinks.put( child.getName(), origNode );
            // The original link takes the place of an ancestor link added earlier under the same
            // name and takes over that link's keys.
            if( prior != null && prior != origNode )
                origNode.addKeys( prior.keys );

            Vector ancestors = child.collectBases( new Vector() );
            // Ancestors are visited from last to first in collectBases order; an existing link of
            // the same name only gains keys and keeps its own flags and target.
            for( int k = ancestors.size(); --k >= 0; )
            {
                ElementType anc = (ElementType)ancestors.get( k );
                ElementPathNode aNode = (ElementPathNode)this.childLinks.get( anc.getName() );
                if( aNode == null )
                {
                    // The new link keeps the original link's flags and adds PARENT_FLAG, which
                    // describeIn and hasDefaultValue test.
                    aNode = new ElementPathNode( anc, origNode.flags | ElementPathNode.PARENT_FLAG );
                    childLinks.put( anc.getName(), aNode );
                    if( anc != this )
                        anc.referenced = true;
                }
                aNode.addKeys( origNode.keys );
            }
        }
        // Recomputed, since the rebuilt map may now hold an "<ANY>" link.
        allowsAny = childLinks.containsKey( "<ANY>" );
    }

    /**
     * Chooses how the value is computed. A formula that compiles to a query gets a
     * FormulaCalculator; a formula whose query stays null, or a missing formula, falls through to
     * a plain DSM accessor. A compile error becomes a DSMException that names the type and shows
     * the formula.
     */
    private void initCalculator() throws DSMException {
        if( formula != null )
        {
            try {
                this.compileFormula( owner );
                // query is set by compileFormula in the superclass.
                if( query != null )
                {
                    this.calculator = new FormulaCalculator( query, this );
                    return;
                }
            }
            catch( FlexQueryException cx ) {
                String msg = Messages.format(
                    "Invalid formula expression for calculated value of ElementType '%1%':\n'%2%'\n%3%",
                    new String[] { getName(), formula, cx.getMessage() } );
                throw new DSMException( msg ); 
            }
        }
        calculator = DsmElementAccessor.forType( dsmType );
    }
    
    public final FormulaValue getCalculator() {
        return calculator;
    }
    
    /**
     * Registers seven read-only properties of element types for FlexQuery expressions, each
     * working on any GOMElementType target.
     */
    public static void registerFunctions( FunctionRegistry r )
    {
        r.register( GeneratorConstants.ELEMENT_TYPE, GOMElementType.CLASS,
            new PropertyDescriptor[] {
                new PropertyDescriptor("name", FlexQueryTypes.STRING_CLASS,
                    new PropertyGetter() {
                        public Object getValue(EvalContext ctx, Object target)
                        throws SyreNixException {
                            return ((GOMElementType)target).getName();
                        }
                    }),
                new PropertyDescriptor("local", FlexQueryTypes.BOOLEAN_CLASS,
                    new PropertyGetter() {
                        public Object getValue(EvalContext ctx, Object target)
                        throws SyreNixException {
                            // Returns the Boolean constants rather than new Boolean objects.
                            return ((GOMElementType)target).isLocal() ? Boolean.TRUE : Boolean.FALSE;
                        }
                    }),
                new PropertyDescriptor("globalName", FlexQueryTypes.STRING_CLASS,
                    new PropertyGetter() {
                        public Object getValue(EvalContext ctx, Object target)
                        throws SyreNixException {
                            return ((GOMElementType)target).getGlobalName();
                        }
                    }),
                new PropertyDescriptor("displayName", FlexQueryTypes.STRING_CLASS,
                    new PropertyGetter() {
                        public Object getValue(EvalContext ctx, Object target)
                        throws SyreNixException {
                            GOMElementType t = (GOMElementType)target;
                            String name = t.getDisplayName();
                            // An empty or null display name falls back to the type name, so the
                            // property is never empty while a name exists.
                            return name != null && name.length() > 0 ? name : t.getName();
                        }
                    }),
                new PropertyDescriptor("printName", FlexQueryTypes.STRING_CLASS,
                    new PropertyGetter() {
                        public Object getValue(EvalContext ctx, Object target)
                        throws SyreNixException {
                            GOMElementType t = (GOMElementType)target;
                            String name = t.getPrintName();
                            // Same fallback as displayName, applied to the print name.
                            return name != null && name.length() > 0 ? name : t.getName();
                        }
                    }),
                new PropertyDescriptor("bigIconName", FlexQueryTypes.STRING_CLASS,
                    new PropertyGetter() {
                        public Object getValue(EvalContext ctx, Object target)
                        throws SyreNixException {
                            return ((GOMElementType)target).getBigIconName();
                        }
                    }),
                new PropertyDescriptor("smallIconName", FlexQueryTypes.STRING_CLASS,
                    new PropertyGetter() {
                        public Object getValue(EvalContext ctx, Object target)
                        throws SyreNixException {
                            return ((GOMElementType)target).getSmallIconName();
                        }
                    })
            }
        );
    }
}
