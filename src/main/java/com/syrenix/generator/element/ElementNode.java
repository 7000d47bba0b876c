/*
 * Wraps a DSM element as a generator element node that is pooled and reference-counted. Nodes are
 * built by create and copy, which first try to take one from GeneratorEngine.variableCache.
 * release decrements refCount, and recycle then clears the fields and returns the node to that
 * cache. Each node has a current type that matching may refine and a pinned type that, once set,
 * stops further refinement. Attribute access goes through the type's AttributeEntry value source
 * when the type declares the attribute, and falls back to the raw DSM element otherwise.
 * Per-element properties live in the context's nameMap, keyed by element key and name.
 */
package com.syrenix.generator.element;

import com.syrenix.api.SyreNixException;
import com.syrenix.api.dsm.DSMAttr;
import com.syrenix.api.dsm.DSMElement;
import com.syrenix.api.dsm.DSMElementType;
import com.syrenix.api.dsm.DSMException;
import com.syrenix.api.dsm.DSMImageProvider;
import com.syrenix.api.dsm.DSMTypeConstants;
import com.syrenix.api.flexquery.EvalContext;
import com.syrenix.api.flexquery.FlexQuery;
import com.syrenix.api.flexquery.FlexQueryException;
import com.syrenix.api.flexquery.FlexQueryTypes;
import com.syrenix.api.flexquery.PropertyGetter;
import com.syrenix.api.flexquery.FunctionRegistry;
import com.syrenix.api.flexquery.FlexQueryEvaluator;
import com.syrenix.api.flexquery.PropertyDescriptor;
import com.syrenix.api.generator.GOMAttribute;
import com.syrenix.api.generator.GOMContext;
import com.syrenix.api.generator.GOMElement;
import com.syrenix.api.generator.GOMElementType;
import com.syrenix.api.generator.GOMImageMapArea;
import com.syrenix.api.generator.GeneratorException;
import com.syrenix.api.generator.LinkCollector;
import com.syrenix.api.util.PooledObject;
import com.syrenix.api.util.QualifiedName;
import com.syrenix.data.AttributeEntry;
import com.syrenix.data.ElementMap;
import com.syrenix.data.ElementType;
import com.syrenix.data.TypeRegistry;
import com.syrenix.data.UnionElementType;
import com.syrenix.util.ArrayUtil;
import com.syrenix.util.Messages;

import java.awt.Image;
import java.awt.Rectangle;
import java.awt.Shape;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.Vector;

/**
 * GOMElement implementation wrapping a DSMElement.
 */
public final class ElementNode extends PooledObject implements GOMElement {

    /**
     * Owning context. It supplies the query evaluator, element lookup, the cacheEnabled switch,
     * the image provider and the property nameMap, and is null once the node is recycled.
     */
    private DsmContext dsmContext;

    /**
     * Taken from the context in init. It supplies the root type reported when no type is set, and
     * the matchers used by the resolve methods.
     */
    private TypeRegistry registry;

    /**
     * Wrapped DSM element, package-visible so other generator classes read it directly. Copies
     * share it with their source, and only an unshared node resets it on recycle.
     */
    DSMElement element;

    /**
     * Identity reported by getId and used as the image key. It falls back to the key when the
     * element has no id.
     */
    private Object id;

    /**
     * Element key that drives equality, the cached hash and the property map lookups.
     */
    private Object key;

    /**
     * Cached key.hashCode(), taken once in init so that equals and hashCode need not recompute it.
     */
    private int hash = 0;

    /**
     * Current, refinable type; null means unknown. getType then reports the registry root type,
     * and value access uses DsmElementAccessor.singleValued.
     */
    ElementType type = null;

    /**
     * Once non-null, the type is fixed: refineType returns early and the resolve methods skip
     * their lookup. It is set when a detached type is reached or when a resolve finds a match.
     */
    ElementType pinnedType = null;

    /**
     * Node this one was reached from, forming the chain walked by the predecessor methods. Each
     * link holds one count on the node it points to.
     */
    ElementNode predecessor = null;

    /**
     * Number of holders; release recycles the node when this drops to zero or below.
     */
    int refCount;

    /**
     * Cleared by keep(), which makes recycle a no-op so the node is never put back into the cache.
     */
    boolean active;

    /**
     * True when the DSM element is also held by another node (a copy, or the source of a copy), so
     * recycle must not reset it.
     */
    private boolean shared;

    /**
     * Private so that instances come only from create and copy, which reuse cached nodes before
     * allocating new ones.
     */
    private ElementNode() {
    }

    /**
     * Resets the pooled fields for a fresh element, since a node taken from the cache may still
     * carry earlier values. It relies on recycle having nulled type, pinnedType and predecessor:
     * type is assigned here only when the element has a DSM type, and predecessor not at all.
     */
    private void init(DsmContext ctx, DSMElement element) {

        this.refCount = 1;
        this.active = true;
        this.shared = false;
        this.dsmContext = ctx;
        this.registry = ctx.context;
        this.element = element;

        id = element.getId();
        key = element.getKey();
        // The key must be non-null here, because its hash is taken unconditionally.
        hash = key.hashCode();
        if (id == null) {
            id = key;
        }

        DSMElementType dsmType = element.getElementType();
        if (dsmType != null) {
            type = (ElementType) dsmType.getGOMType();
            // A detached type is pinned at once, so later matching cannot replace it.
            if (type.isDetached()) {
                pinnedType = type;
            }
        }
    }

    /**
     * Returns null for a null DSM element, so navigation can hand a missing parent straight
     * through. Otherwise the node starts with refCount 1, unshared and with no predecessor.
     */
    static ElementNode create(DsmContext ctx, DSMElement dsmElement) {
        if (dsmElement == null) {
            return null;
        }
        ElementNode p = (ElementNode) GeneratorEngine.variableCache.take();
        if (p == null) { // no ElementNode on cache
            p = new ElementNode();
        }
        // reset its instance vars
        p.init(ctx, dsmElement);
        return p;
    }

    /**
     * Like the two-argument create, but also links the new node to predecessor and raises the
     * predecessor's refCount. The predecessor therefore stays alive until this node is recycled
     * and releases it.
     */
    static ElementNode create(DsmContext ctx, DSMElement dsmElement,
            ElementNode predecessor) {
        if (dsmElement == null) {
            return null;
        }
        ElementNode p = (ElementNode) GeneratorEngine.variableCache.take();
        if (p == null) { // no ElementNode on cache
            p = new ElementNode();
        }
        // reset its instance vars
        p.init(ctx, dsmElement);
        if (p != null && predecessor != null) {
            predecessor.refCount++;
            p.predecessor = predecessor;
        }
        return p;
    }

    /**
     * Makes a second node over the same DSM element, with the same id, key, hash and types. It
     * gets its own refCount of 1 and the given predecessor instead of this node's.
     */
    ElementNode copy(ElementNode predecessor) {

        ElementNode p = (ElementNode) GeneratorEngine.variableCache.take();
        if (p == null) { // no ElementNode on cache
            p = new ElementNode();
        }

        p.refCount = 1;
        p.active = true;
        p.shared = true;
        p.dsmContext = dsmContext;
        p.registry = registry;
        p.element = element;
        p.id = id;
        p.key = key;
        p.hash = hash;
        p.type = type;
        p.pinnedType = pinnedType;

        if (predecessor != null) {
            predecessor.refCount++;
            p.predecessor = predecessor;
        }
        // Marking the source shared as well is required: otherwise recycling the source first
        // would reset the element that the copy still uses.
        shared = true;
        return p;
    }

    /**
     * Clears every reference so the pooled node holds nothing from its previous use. It then
     * releases the predecessor, which may recycle that node too and so unwind the chain one link
     * at a time, and finally returns this node to the cache.
     */
    void recycle() {
        // nodes marked by keep() are never recycled
        if (!active) {
            return;
        }
        if (!shared) {
            element.reset(); // Recycle DSMElement
        }

        dsmContext = null;
        registry = null;
        element = null;
        id = null;
        key = null;
        type = null;
        pinnedType = null;
        if (predecessor != null) {
            predecessor.release(); // recursive
            predecessor = null;
        }
        GeneratorEngine.variableCache.put(this);
    }

    /**
     * Keeps the node out of the pool for good: release still counts down refCount, but recycle
     * does nothing.
     */
    public void keep() {
        active = false;
    }

    /**
     * Example: a node created with refCount 1 that becomes the predecessor of two nodes reaches 3,
     * and it is recycled only after all three releases.
     */
    public void release() {
        if (--refCount <= 0) {
            recycle();
        }
    }

    public DSMElement getDSMElement() {
        return element;
    }

    public DSMElementType getDSMElementType() {
        return element.getElementType();
    }

    /**
     * Narrows the type toward newType unless the node is pinned. If the current type already
     * inherits from newType, the more specific current type is kept. Otherwise newType replaces it
     * and is pinned when detached.
     */
    void refineType(ElementType newType) {

        if (type == newType || pinnedType != null) {
            return;
        }
        if (type == null || !type.inheritsFrom(newType)) {
            type = newType;
            if (newType.isDetached()) {
                pinnedType = newType;
            }
            // Keeps the DSM element's type in step with the node's, so getDSMElementType reports
            // the refined type as well.
            element.setElementType(newType.getDSMElementType());
        }
    }

    public ElementType getType() {
        return (type != null) ? type : registry.getRootType();
    }

    /**
     * Decides whether this node is of testType, cheapest checks first. A wildcard or the identical
     * type matches at once, and a pinned type is answered by inheritance or union assignability
     * alone. Otherwise an inheritance or union hit returns true and a clear mismatch returns
     * false. Only undecided cases reach testType.findMatch, and a found type then refines this
     * node, so the call can change later results.
     */
    public boolean matchesType(ElementType testType) throws DSMException {

        if (type == testType || testType.isWildcard()) {
            return true;
        }

        if (pinnedType != null) {
            if (testType.isUnion()) {
                return ((UnionElementType) testType)
                        .isAssignableToAny(pinnedType);
            }
            return pinnedType.inheritsFrom(testType);
        }

        if (type != null) {
            if (testType.isUnion()) {
                if (((UnionElementType) testType).isAssignableToAny(type)) {
                    return true;
                }
                else if (!type.isMarked() && !testType.isRelatedTo(type)) {
                    return false;
                }
            }
            else {
                if (type.inheritsFrom(testType)) {
                    return true;
                }
                else if (!(type.isMarked() && testType.isMarked())
                        && !testType.inheritsFrom(type)) {
                    return false;
                }
            }
        }

        // Reached when there is no type yet or the cheap checks could not decide.
        ElementType t = testType.findMatch(this);
        if (t != null) {
            type = t; // refine to matching type
            if (t.isDetached()) {
                pinnedType = t;
            }
            return true;
        }
        return false;
    }

    /**
     * Tests the types from last to first and stops at the first match, so earlier entries may
     * never be tested and cannot refine the type. An empty array counts as a match, meaning no
     * restriction.
     */
    public boolean matchesAny(ElementType[] testTypes) throws DSMException {
        int i = testTypes.length;
        while (--i >= 0) {
            if (matchesType(testTypes[i])) {
                return true;
            }
        }
        return testTypes.length == 0;
    }

    /**
     * Vector form of the same rule: the last element is tried first, and an empty vector matches.
     */
    public boolean matchesAny(Vector testTypes) throws DSMException {
        int p = testTypes.size();
        int i = p;
        while (--i >= 0) {
            if (matchesType((ElementType) testTypes.get(i))) {
                return true;
            }
        }
        return p == 0;
    }

    /**
     * Looks for a matching type among allowedTypes only while the node is unpinned. A match
     * becomes both the pinned and the current type; a failed lookup changes neither and returns
     * null.
     */
    public ElementType resolveType(ElementType[] allowedTypes)
            throws DSMException {
        if (pinnedType == null) {
            pinnedType = registry.findMatchAmong(this, allowedTypes);
            if (pinnedType != null) {
                type = pinnedType;
            }
        }
        return pinnedType;
    }

    /**
     * Same as the array form, but the allowed types are names separated by ';', so "A;B" becomes a
     * two-entry list. A null string is passed on to the registry as a null list.
     */
    public ElementType resolveType(String allowedTypeNames)
            throws DSMException {
        if (pinnedType == null) {
            Vector types = (allowedTypeNames != null) 
                    ? Messages.splitList(allowedTypeNames, ';')
                    : null;

            pinnedType = registry.findMatchByNames(this, types);
            if (pinnedType != null) {
                type = pinnedType;
            }
        }
        return pinnedType;
    }

    /**
     * Uses the element's own name as the type name. Unlike resolveType, it never returns null:
     * with no pinned or current type it returns the registry root type.
     */
    ElementType resolveTypeByName() throws DSMException {
        if (pinnedType == null) {
            String typeName = element.getName();
            pinnedType = registry.findMatchByName(this, typeName);
            if (pinnedType != null) {
                type = pinnedType;
            }
        }
        return (type != null) ? type : registry.getRootType();
    }

    /**
     * The element's name serves as the list of allowed type names, split by the same rule as in
     * resolveType(String). The result may be null when nothing matches.
     */
    public GOMElementType getElementType() throws DSMException {
        return (pinnedType != null ? pinnedType : 
            resolveType(element.getName()));
    }

    /**
     * The evaluator comes from the owning context, which receives this node.
     */
    public FlexQueryEvaluator getQuery() {
        return dsmContext.getQuery(this);
    }

    DsmContext getDsmContext() {
        return dsmContext;
    }

    public TypeRegistry getRegistry() {
        return registry;
    }

    /**
     * Compares the cached hashes first as a cheap reject, then the identity of the DSM element,
     * then key equality. Two nodes over different DSM element objects with equal keys are
     * therefore equal, which agrees with hashCode being derived from the key.
     */
    public boolean equals(Object obj) {
        if (!(obj instanceof ElementNode)) {
            return false;
        }
        ElementNode otherNode = (ElementNode) obj;
        if (hash != otherNode.hash) {
            return false;
        }
        if (element == otherNode.element) {
            return true;
        }
        return key.equals(otherNode.key);
    }

    public int hashCode() {
        return hash;
    }

    /**
     * Returns the trimmed name, or the empty string when the element has no name.
     */
    public String toString() {
        return getName();
    }

    // --- GOMElement Interface -----------------------------------------//

    public String getName() {
        String s = element.getName();
        return (s != null ? s.trim() : Messages.EMPTY);
    }

    public Object getId() {
        return id;
    }

    public Object getKey() {
        return key;
    }

    /**
     * Used when no type is known. The "valueType" query property indexes
     * DSMTypeConstants.TYPE_NAMES with this value.
     */
    public int getValueType() {
        return (type != null ? type.getValueType() : 2);
    }

    public String getPhysicalType() {
        return (type != null ? type.getPhysicalType() : null);
    }

    /**
     * The lowest bit of this mode is what the multiValued query property reports; the mode is 0
     * when no type is set.
     */
    public int getValueMode() {
        return (type != null ? type.getValueMode() : 0);
    }

    public boolean isMultiValued() {
        return (type != null && type.isMultiValued());
    }

    /**
     * Delegates to the type's calculator, or to DsmElementAccessor.singleValued when there is no
     * type. The context is cast to GenContext without a check.
     */
    public Object getValue(GOMContext ctx) throws GeneratorException,
            DSMException {
        return (type != null ? type.getCalculator()
                : DsmElementAccessor.singleValued).getValue(this, (GenContext) ctx);
    }

    public Object[] getValues(GOMContext ctx) throws GeneratorException,
            DSMException {
        return (type != null ? type.getCalculator()
                : DsmElementAccessor.singleValued).getValues(this, (GenContext) ctx);
    }

    /**
     * The full value is whatever the calculator's getIndex returns.
     */
    public Object getFullValue(GOMContext ctx) throws GeneratorException,
            DSMException {
        return (type != null ? type.getCalculator()
                : DsmElementAccessor.singleValued).getIndex(this, (GenContext) ctx);
    }

    /**
     * Passes val to the calculator's setValue and returns its result.
     */
    public Object getValueFor(Object val) throws GeneratorException,
            DSMException {
        return (type != null ? type.getCalculator()
                : DsmElementAccessor.singleValued).setValue(this, val);
    }

    /**
     * Builds a pooled attribute for attrEntry. If the entry belongs to a type other than the
     * current one, the entry of the same name is looked up on the current type. When that type
     * lacks it, the raw DSM attribute is read with no definition and paired with a null entry.
     * Calculated entries are always paired with a null DSM attribute.
     */
    public PooledAttribute attributeOf(AttributeEntry attrEntry)
            throws DSMException {
        String aName = attrEntry.getAttributeName();
        DSMAttr atr;
        if (type != attrEntry.getElementType() && type != null) {
            attrEntry = type.getAttribute(aName);
            if (attrEntry == null) {
                atr = element.getAttribute(aName, null);
                return PooledAttribute.obtain(this, attrEntry, atr);
            }
        }
        atr = (attrEntry.isCalculated() ? null : 
                element.getAttribute(aName, attrEntry.getAttributeDef()));
        return PooledAttribute.obtain(this, attrEntry, atr);
    }

    /**
     * Same pairing as attributeOf, but starting from a name. Without a type or a declared entry,
     * the raw attribute is read with a null definition.
     */
    public PooledAttribute findAttribute(String name) throws DSMException {
        AttributeEntry attrEntry = (type != null) ? type.getAttribute(name) 
                : null;
        DSMAttr atr;
        if (attrEntry == null) {
            atr = element.getAttribute(name, null);
        }
        else {
            atr = (attrEntry.isCalculated() ? null : 
                element.getAttribute(name, attrEntry.getAttributeDef()));
        }
        return PooledAttribute.obtain(this, attrEntry, atr);
    }

    /**
     * Passes the declared attribute definition when the type has one, so the DSM element checks
     * against it.
     */
    public boolean hasAttribute(String attrName) {
        AttributeEntry attrDef = (type != null) ? type
                .getAttribute(attrName) : null;
        return element.hasAttribute(attrName, (attrDef != null) 
                    ? attrDef.getAttributeDef() : null);
    }

    /**
     * Performs exactly the same check as hasAttribute.
     */
    public boolean hasValue(String attrName) throws DSMException {
        AttributeEntry attrDef = (type != null) ? type
                .getAttribute(attrName) : null;
        return element.hasAttribute(attrName, (attrDef != null) ?
                attrDef.getAttributeDef() : null);
    }

    public GOMAttribute getAttribute(String attrName) throws DSMException {
        return findAttribute(attrName);
    }

    /**
     * A declared attribute delegates to its value source. Otherwise an absent attribute never
     * matches, and a present one matches when its raw value equals val or both are null.
     */
    public boolean matches(GenContext ctx, String attrName, Object val)
            throws GeneratorException, DSMException {

        if (type != null) {
            AttributeEntry attrEntry = type.getAttribute(attrName);
            if (attrEntry != null) {
                return (attrEntry.getValueSource().matches(this, ctx, val));
            }
        }
        if (!element.hasAttribute(attrName, null)) {
            return false;
        }
        Object o = element.getAttributeValue(attrName, null);
        return (o != null ? o.equals(val) : val == null);
    }

    /**
     * Declared attributes are read through the entry's value source, with the context cast to
     * GenContext. Undeclared ones are read from the DSM element with no definition.
     */
    public Object getAttributeValue(GOMContext ctx, String attrName)
            throws GeneratorException, DSMException {
        if (type != null) {
            AttributeEntry attrEntry = type.getAttribute(attrName);
            if (attrEntry != null) {
                return attrEntry.getValueSource().getValue(this, (GenContext) 
                        ctx);
            }
        }
        return element.getAttributeValue(attrName, null);
    }

    /**
     * For an undeclared attribute this never returns null: a missing raw value becomes
     * ArrayUtil.EMPTY_ARRAY.
     */
    public Object[] getAttributeValues(GOMContext ctx, String attrName)
            throws GeneratorException, DSMException {
        if (type != null) {
            AttributeEntry attrEntry = type.getAttribute(attrName);
            if (attrEntry != null) {
                return attrEntry.getValueSource().getValues(this, (GenContext) 
                        ctx);
            }
        }
        Object[] values = element.getAttributeValues(attrName, null);
        return ((values != null) ? values : ArrayUtil.EMPTY_ARRAY);
    }

    /**
     * A declared attribute's full value comes from its value source's getIndex; an undeclared one
     * returns the element's raw attribute data.
     */
    public Object getAttributeFullValue(GOMContext ctx, String attrName)
            throws GeneratorException, DSMException {
        if (type != null) {
            AttributeEntry attrEntry = type.getAttribute(attrName);
            if (attrEntry != null) {
                return attrEntry.getValueSource().getIndex(this, 
                        (GenContext) ctx);
            }
        }
        return element.getAttributeData(attrName, null);
    }
    
    /**
     * Writes through the declared value source when present, and otherwise stores val as the raw
     * DSM attribute value. It returns whatever the chosen writer returns.
     */
    public Object setAttribute(String attrName, Object val)
            throws GeneratorException, DSMException {
        if (type != null) {
            AttributeEntry attrEntry = type.getAttribute(attrName);
            if (attrEntry != null) {
                return attrEntry.getValueSource().setValue(this, val);
            }
        }
        return element.setAttributeValue(attrName, null, val);
    }

    /**
     * Lists one pooled attribute per DSM attribute, in the element's own order. Each is paired
     * with the type's entry of that name, else the entry in rootAttrs, else null; rootAttrs may be
     * null. Attributes the type declares but the element lacks are not listed.
     */
    public Vector collectAttributes(ElementMap rootAttrs) {
        Vector result = new Vector();
        if (type != null) {
            ElementMap typeAttrs = type.getAttributes();
            for (Enumeration en = element.getAttributeEnumeration(); en.hasMoreElements();) {
                DSMAttr dsmAttr = (DSMAttr) en.nextElement();
                String attrName = dsmAttr.getName();
                AttributeEntry attrEntry = typeAttrs.findByName(attrName);
                if (attrEntry == null && rootAttrs != null) {
                    attrEntry = rootAttrs.findByName(attrName); // search rootAttrs
                }
                result.add(PooledAttribute.obtain(this, attrEntry, dsmAttr));
            }
        }
        else {
            for (Enumeration en = element.getAttributeEnumeration(); en.hasMoreElements();) {
                DSMAttr dsmAttr = (DSMAttr) en.nextElement();
                result.add(PooledAttribute.obtain(this, (rootAttrs != null)
                        ? rootAttrs.findByName(dsmAttr.getName()) : null,
                        dsmAttr));
            }
        }
        return result;
    }

    // --- Element Search ------------------------------------------------//

    public ElementNode findElement(GenContext ctx, String attrName,
            ElementType[] allowedTypes) throws GeneratorException, DSMException {
        // Follows the reference held in attrName, but only when the type declares that attribute
        // with value type 11. Search types are allowedTypes when given, else the reference
        // target's self array, else an empty array. The result is null when there is no type, the
        // attribute is not declared that way, or its value is null.
        ElementNode p = null;
        if (type != null) {
            AttributeEntry attrEntry = type.getAttribute(attrName);
            if ((attrEntry != null)
                    && (attrEntry.getValueType() == 11)) {
                Object v = attrEntry.getValueSource().getValue(this, ctx);
                if (v != null) {
                    ElementType[] searchTypes;
                    if (allowedTypes == null || allowedTypes.length == 0) {
                        ElementType refType = attrEntry.getReferenceTarget();
                        searchTypes = ((refType != null) 
                                ? refType.self : ElementType.EMPTY_ARRAY);
                    }
                    else {
                        searchTypes = allowedTypes;
                    }
                    p = dsmContext.findElement(v, searchTypes);
                }
            }
        }
        return p;
    }

    /**
     * Index form of the reference lookup. For an index above 0 on a multi-valued entry, the value
     * at that index is used: with values [a, b, c], index 2 follows c. Index 3, a negative index,
     * or a single-valued entry yields null.
     */
    public ElementNode findElement(GenContext ctx, String attrName,
            int valIndex, ElementType[] allowedTypes) 
            throws GeneratorException, DSMException {
        ElementNode p = null;
        if (type != null) {
            AttributeEntry attrEntry = type.getAttribute(attrName);
            if ((attrEntry != null)
                    && (attrEntry.getValueType() == 11)) {
                Object v = null;
                if (valIndex == 0) { // index 0 takes the single value
                    v = attrEntry.getValueSource().getValue(this, ctx);
                }
                else if (attrEntry.isMultiValued()) { // multi-valued
                    Object[] vals = attrEntry.getValueSource().getValues(this,
                            ctx);
                    // Index 0 never reaches this line, and only indexes inside the values array
                    // are read.
                    if (vals != null && valIndex > 0 && valIndex < vals.length) {
                        v = vals[valIndex];
                    }
                }
                if (v != null) {
                    ElementType[] searchTypes;
                    if (allowedTypes == null || allowedTypes.length == 0) {
                        ElementType refType = attrEntry.getReferenceTarget();
                        searchTypes = ((refType != null) 
                                ? refType.self : ElementType.EMPTY_ARRAY);
                    }
                    else {
                        searchTypes = allowedTypes;
                    }
                    p = dsmContext.findElement(v, searchTypes);
                }
            }
        }
        return p;
    }

    /**
     * Follows every value of a reference attribute. Without a filter, a DsmElementEnumeration
     * resolves the values as it is read. With a filter, each value is resolved now, set as the
     * current element, and kept only when the filter is true; rejected nodes are released at once.
     * Null values and values that resolve to nothing are skipped.
     */
    public Enumeration findElements(GenContext ctx, String attrName,
            FlexQuery filterExpr) throws GeneratorException, DSMException {
        Enumeration result;
        if (type != null) {
            AttributeEntry attrEntry = type.getAttribute(attrName);
            if ((attrEntry != null)
                    && (attrEntry.getValueType() == 11)) {
                Object[] vals = attrEntry.getValueSource()
                        .getValues(this, ctx);
                int len;
                if ((len = vals.length) > 0) {
                    ElementType[] searchTypes;
                    ElementType refType = attrEntry.getReferenceTarget();
                    searchTypes = ((refType != null) 
                            ? refType.self : ElementType.EMPTY_ARRAY);

                    if (filterExpr != null) { // apply filter to result
                        Vector filteredNodes = new Vector();
                        // The scope is saved because setCurrentElement changes the context, and
                        // the finally block leaves it whether or not evaluation succeeds.
                        ctx.enterScopeAndSave();
                        boolean completed = false;
                        try {
                            FlexQueryEvaluator filterEval 
                                = ctx.flexQueryEvaluator;
                            for (int i = 0; i < len; i++) {
                                Object v = vals[i];
                                if (v != null) {
                                    ElementNode p = dsmContext.findElement(
                                            v, searchTypes);
                                    if (p != null) {
                                        ctx.setCurrentElement(p);
                                        if (filterEval.evaluateBoolean(filterExpr)) {
                                            filteredNodes.add(p);
                                        }
                                        else {
                                            p.release();
                                        }
                                    }
                                }
                            }
                            completed = true;
                        }
                        catch (FlexQueryException ex) {
                            throw new GeneratorException(ex, "at Filter Expression");
                        }
                        finally {
                            ctx.leaveScope();
                            // On failure, the nodes already kept are released so none escapes the
                            // pool. On success they pass to the caller through the enumeration.
                            if (!completed) {
                                for (int i = 0; i < filteredNodes.size(); i++) {
                                    ((ElementNode) filteredNodes.get(i)).release();
                                }
                            }
                        }
                        result = filteredNodes.elements();
                    }
                    else {
                        result = new DsmElementEnumeration(dsmContext, vals,
                                searchTypes);
                    }
                    return result;
                }
            }
        }
        // No type, an undeclared or non-reference attribute, or an empty value array all give the
        // shared empty enumeration.
        return ArrayUtil.EMPTY_ENUMERATION;
    }

    // --- Element Sequences (Containers) ----------------------------//

    public NodeSequence selectNodes(ElementType[] types) throws DSMException {
        // With cacheEnabled, the DSM element's child lists are wrapped, choosing the all, one-type
        // or several-types query by array length. Otherwise an ElementCursor walks the children.
        // An empty array selects all children in both modes.
        NodeSequence it;
        if (dsmContext.cacheEnabled) {
            switch (types.length) {
                case 0:
                    it = DSMElementIterator.of(this, element.getChildren());
                    break;
                case 1:
                    it = DSMElementIterator.of(this, element
                            .getChildrenOfType(types[0]));
                    break;
                default:
                    it = DSMElementIterator.of(this, element
                            .getChildrenOfTypes(types));
                    break;
            }
        }
        else {
            it = ElementCursor.obtain(this, types);
        }
        return it;
    }

    /**
     * Single-type form; the cursor branch passes the type's self array.
     */
    public NodeSequence selectNodes(ElementType type) throws DSMException {
        NodeSequence it;
        if (dsmContext.cacheEnabled) {
            it = DSMElementIterator.of(this, element
                    .getChildrenOfType(type));
        }
        else {
            it = ElementCursor.obtain(this, type.self);
        }
        return it;
    }

    public NodeSequence selectAll() throws DSMException {
        NodeSequence it;
        if (dsmContext.cacheEnabled) {
            it = DSMElementIterator.of(this, element.getChildren());
        }
        else {
            it = ElementCursor.obtain(this, ElementType.EMPTY_ARRAY);
        }
        return it;
    }

    /**
     * Builds a ChainIterator that starts at this node and follows the next path types.
     */
    public NodeSequence chain(ElementType[] nextPathTypes) throws DSMException {
        return ChainIterator.obtain(this, nextPathTypes);
    }

    public NodeSequence chain(ElementType nextPathType) throws DSMException {
        return ChainIterator.obtain(this, nextPathType.self);
    }

    /**
     * With cacheEnabled, the DSM element counts directly. Otherwise the cursor is walked to the
     * end and each node it yields is released at once, since only the number is needed.
     */
    public int count(ElementType[] types) throws DSMException {
        int n = 0;
        if (dsmContext.cacheEnabled) {
            switch (types.length) {
                case 0:
                    n = element.getChildCount();
                    break;
                case 1:
                    n = element.countChildrenOfType(types[0]);
                    break;
                default:
                    n = element.countChildrenOfTypes(types);
                    break;
            }
        }
        else {
            NodeSequence it = ElementCursor.obtain(this, types);
            while (it.hasMore()) {
                it.nextNode().release();
                n++;
            }
        }
        return n;
    }

    /**
     * Returns the first selected child that satisfies query, then resets the sequence before
     * returning.
     */
    public ElementNode findFirst(GenContext genCtx, ElementType[] types,
            FlexQuery query) throws DSMException, FlexQueryException {
        NodeSequence it = selectNodes(types);
        ElementNode p = it.findFirst(genCtx, query);
        it.reset();
        return p;
    }

    // --- Tree Data Navigation ----------------------------------------//

    public GOMElement getParent() throws DSMException {
        // Wraps the DSM parent in a new node with no predecessor; the result is null at the root.
        return create(this.dsmContext, (this.element.getParent()));
    }

    /**
     * Collects the parent, the grandparent and so on, nearest first, until getParent returns null.
     * Each entry is a newly created node.
     */
    public GOMElement[] getAncestors() throws DSMException {
        Vector ancestors = new Vector();
        for (GOMElement ancestor = getParent(); ancestor != null; ancestor = ancestor.getParent()) {
            ancestors.add(ancestor);
        }
        return (GOMElement[]) ancestors.toArray(new GOMElement[ancestors.size()]);
    }

    /**
     * An empty array means any parent, so the direct parent is wrapped; any other length searches
     * upward with findAncestor.
     */
    public GOMElement getParent(ElementType[] allowedTypes) throws DSMException {
        DSMElement pElement;
        switch (allowedTypes.length) {
            case 0:
                pElement = element.getParent();
                break;
            default:
                return findAncestor(allowedTypes);
        }
        return create(this.dsmContext, pElement);
    }

    /**
     * Nearest ancestor matching any allowed type, or null. Rejected ancestors are released.
     */
    private ElementNode findAncestor(ElementType[] allowedTypes) throws DSMException {
        // The next parent is read before the rejected node is released, because recycling an
        // unshared node resets the very DSM element the walk is reading.
        DSMElement pElement = element.getParent();
        while (pElement != null) {
            ElementNode p = create(this.dsmContext, pElement);
            if (p.matchesAny(allowedTypes)) {
                return p;
            }
            pElement = pElement.getParent();
            p.release();
        }
        return null;
    }

    public GOMElement getPredecessor() {
        return predecessor;
    }

    /**
     * Nearest predecessor first, back to the start of the chain. The nodes are not copied and
     * their counts are not raised.
     */
    public GOMElement[] getPredecessors() {
        Vector preds = new Vector();
        for (ElementNode p = predecessor; p != null; p = p.predecessor) {
            preds.add(p);
        }
        return (GOMElement[]) preds.toArray(new GOMElement[preds.size()]);
    }

    /**
     * Returns the nearest predecessor that matches any allowed type, trying the types in array
     * order. An empty array never matches, unlike in matchesAny, and matching may refine a
     * predecessor's type.
     */
    public GOMElement findPredecessor(ElementType[] allowedTypes)
            throws DSMException {
        int n = allowedTypes.length;
        for (ElementNode p = predecessor; p != null; p = p.predecessor) {
            for (int i = 0; i < n; i++) {
                if (p.matchesType(allowedTypes[i])) {
                    return p;
                }
            }
        }
        return null;
    }

    /**
     * Collects predecessors up to the first that matches an allowed type, adding that one only
     * when includeMatch is set. Example: with predecessors C, B, A (nearest first) and B matching,
     * the result is [C, B] with includeMatch and [C] without. With no match, the whole chain is
     * returned.
     */
    public Vector predecessorsUntil(ElementType[] allowedTypes,
            boolean includeMatch) throws DSMException {
        int n = allowedTypes.length;
        Vector preds = new Vector();
        for (ElementNode p = predecessor; p != null; p = p.predecessor) {
            for (int i = 0; i < n; i++) {
                if (p.matchesType(allowedTypes[i])) {
                    if (includeMatch) {
                        preds.add(p);
                    }
                    return preds; // this is the end
                }
            }
            preds.add(p);
        }
        return preds;
    }

    /**
     * Same walk as predecessorsUntil, but it stops at the first predecessor whose id equals the
     * given id.
     */
    public Vector predecessorsUntilId(Object id, boolean includeMatch) {
        Vector preds = new Vector();
        for (ElementNode p = predecessor; p != null; p = p.predecessor) {
            if (!p.id.equals(id)) {
                preds.add(p);
            }
            else {
                if (includeMatch) {
                    preds.add(p);
                }
                break;
            }
        }
        return preds;
    }

    // --- Element data model -----------------------------------------//

    public Object putProperty(String name, Object val) {
        // Properties live in the context-wide nameMap under the pair (key, name), so nodes with
        // equal keys, including copies, see the same properties. A new QualifiedName is built here
        // because the map keeps it, whereas lookups reuse a probe.
        QualifiedName qName
            = new QualifiedName(key, name);
        return dsmContext.nameMap.put(qName, val);
    }

    public Object getProperty(String name) {
        // Reuses the static QualifiedName.lookupKey as a probe instead of allocating. Since it is
        // overwritten on every lookup, it must never become a stored map key.
        QualifiedName.lookupKey.set(key, name);
        return dsmContext.nameMap
            .get(QualifiedName.lookupKey);
    }

    public boolean hasProperty(String name) {
        QualifiedName.lookupKey.set(key, name);
        return dsmContext.nameMap
            .containsKey(QualifiedName.lookupKey);
    }

    public Object removeProperty(String name) {
        QualifiedName.lookupKey.set(key, name);
        return dsmContext.nameMap
            .remove(QualifiedName.lookupKey);
    }

    // ---- Image Services ----------------------------------------------//

    boolean hasImage() {
        // Every image service goes through the context's image provider and falls back when there
        // is none: no image, a zero count, null files and nothing written.
        DSMImageProvider ip = dsmContext.imageProvider;
        return (ip != null && ip.hasImage(element));
    }

    /**
     * Asks the provider for the path of relative; without a provider, relative is returned
     * unchanged.
     */
    String getImageFormat(String relative) {
        DSMImageProvider ip = dsmContext.imageProvider;
        return (ip != null ? ip.getImagePath(element, relative) 
                : relative);
    }

    /**
     * The key under which the image of this element is saved once per output: its id.
     */
    Object getImageKey() {
        return id;
    }

    /**
     * 0 when the provider has the image as a file (getImageFile), 1 when it writes it
     * (writeImage).
     */
    int getContentKind() throws IOException {
        return (getImageFile() != null ? 0 : 1);
    }

    /**
     * Returns the trimmed provider name, or the empty string when there is no provider or no name.
     */
    String getImageName() {
        DSMImageProvider ip = dsmContext.imageProvider;
        String s = (ip != null ? ip.getImageName(element) 
                : null);
        return (s != null ? s.trim() : Messages.EMPTY);
    }

    /**
     * For display, a missing name or one without text becomes "???".
     */
    String getDisplayImageName() {
        DSMImageProvider ip = dsmContext.imageProvider;
        String s = (ip != null ? ip.getImageName(element) 
                : null);
        return (Messages.hasText(s) ? s.trim() : "???");
    }

    /**
     * The count comes from the provider as a whole, not from this element.
     */
    int getImageCount() {
        DSMImageProvider ip = dsmContext.imageProvider;
        return (ip != null ? ip.getImageCount() : 0);
    }

    File getImageFile() throws IOException {
        DSMImageProvider ip = dsmContext.imageProvider;
        return (ip != null ? ip.getImageFile(element) : null);
    }

    void writeImage(OutputStream out, String format) throws IOException {
        DSMImageProvider ip = dsmContext.imageProvider;
        if (ip != null) {
            ip.writeImage(element, out, format);
        }
    }

    /*
     * Passes each image map area of this element to the specified visitor.
     */
    void visitAreas(LinkCollector visitor) throws DSMException {
        DSMImageProvider ip = dsmContext.imageProvider;
        if (ip != null) {
            ip.render(element, visitor);
        }
    }

    /*
     * Return the image map areas specified by this element.
     */
    public GOMImageMapArea[] getImageMapAreas() throws DSMException {
        // Renders the element through the provider with a collector that turns each link shape
        // into its bounding rectangle and a new node for the linked element. It returns null, not
        // an empty array, when there is no provider or no area was reported.
        GOMImageMapArea[] result = null;
        final DSMImageProvider ip = dsmContext.imageProvider;
        if (ip != null) {
            final Vector collected = new Vector();
            ip.render(element, new LinkCollector() {
                public void addLink(Shape r, DSMElement dsmElement) {
                    // create returns null for a null linked element, so such an area carries no
                    // referenced element.
                    collected.add(new ImageMapArea(r.getBounds(), ElementNode
                            .create(dsmContext, dsmElement)));
                }
            });
            int n = collected.size();
            if (n > 0) {
                result = (GOMImageMapArea[]) collected
                        .toArray(new GOMImageMapArea[n]);
            }
        }
        return result;
    }

    /**
     * loadImage and getImage call different provider methods; both return null without a provider.
     */
    Image loadImage() {
        DSMImageProvider ip = dsmContext.imageProvider;
        return (ip != null ? ip.loadImage(element) : null);
    }

    Image getImage() {
        DSMImageProvider ip = dsmContext.imageProvider;
        return (ip != null ? ip.getImage(element) : null);
    }

    /**
     * Registers the properties that queries in GeneratorConstants.QUERY_SCOPE can read on
     * elements, image map areas and rectangles. The element getters cast their target to
     * ElementNode, so they rely on every element reaching them being an ElementNode.
     */
    static void registerQueryFields(FunctionRegistry qc) {

        qc.register(GeneratorConstants.QUERY_SCOPE,
            GOMElement.CLASS,
            new PropertyDescriptor[] { 
                new PropertyDescriptor("name",
                    FlexQueryTypes.STRING_CLASS, new PropertyGetter() {
                    public Object getValue(EvalContext qe, Object tgt)
                            throws SyreNixException {
                        return ((ElementNode) tgt).getName();
                    }
                }), new PropertyDescriptor("id", FlexQueryTypes.OBJECT_CLASS, new PropertyGetter() {
                    public Object getValue(EvalContext qe, Object tgt)
                            throws SyreNixException {
                        // Reads the field directly, so it yields the element's id or, when there
                        // is none, the key set in init.
                        return ((ElementNode) tgt).id;
                    }
                }), new PropertyDescriptor("valueType", FlexQueryTypes.STRING_CLASS, new PropertyGetter() {
                    public Object getValue(EvalContext qe, Object tgt)
                            throws SyreNixException {
                        return DSMTypeConstants.TYPE_NAMES[
                                ((ElementNode) tgt).getValueType()];
                    }
                }), new PropertyDescriptor("physicalType", FlexQueryTypes.STRING_CLASS, new PropertyGetter() {
                    public Object getValue(EvalContext qe, Object tgt)
                            throws SyreNixException {
                        return ((ElementNode) tgt).getPhysicalType();
                    }
                }), new PropertyDescriptor("multiValued", FlexQueryTypes.BOOLEAN_CLASS,
                    new PropertyGetter() {
                        public Object getValue(EvalContext qe, Object tgt)
                                throws SyreNixException {
                            // True when the lowest bit of the value mode is set: mode 3 gives
                            // true, mode 2 gives false.
                            return ((((ElementNode) tgt).getValueMode() 
                                    & 1) != 0 ? 
                                    Boolean.TRUE : Boolean.FALSE);
                        }
                    }), new PropertyDescriptor("value", FlexQueryTypes.OBJECT_CLASS,
                    new PropertyGetter() {
                        public Object getValue(EvalContext qe, Object tgt)
                                throws SyreNixException {
                            // The evaluation context is cast to GOMContext here and then to
                            // GenContext inside getValue.
                            return ((ElementNode) tgt)
                                    .getValue((GOMContext) qe.getContext());
                        }
                    }), new PropertyDescriptor("values", FlexQueryTypes.OBJECT_ARRAY_CLASS,
                    new PropertyGetter() {
                        public Object getValue(EvalContext qe, Object tgt)
                                throws SyreNixException {
                            return ((ElementNode) tgt)
                                    .getValues((GOMContext) qe.getContext());
                        }
                    }), new PropertyDescriptor("fullValue", FlexQueryTypes.OBJECT_CLASS,
                    new PropertyGetter() {
                        public Object getValue(EvalContext qe, Object tgt)
                                throws SyreNixException {
                            return ((ElementNode) tgt)
                                    .getFullValue((GOMContext) qe.getContext());
                        }
                    }), new PropertyDescriptor("hasImage", FlexQueryTypes.BOOLEAN_CLASS,
                    new PropertyGetter() {
                        public Object getValue(EvalContext qe, Object tgt)
                                throws SyreNixException {
                            return (((ElementNode) tgt).hasImage() ? 
                                    Boolean.TRUE
                                            : Boolean.FALSE);
                        }
                    }), new PropertyDescriptor("elementType", GOMElementType.CLASS, 
                    new PropertyGetter() {
                        public Object getValue(EvalContext qe, 
                                Object tgt) throws SyreNixException {
                            // Reading this property may resolve the type by name and pin it on the
                            // node.
                            return ((ElementNode) tgt).getElementType();
                        }
                    }), new PropertyDescriptor("parent", GOMElement.CLASS, 
                            new PropertyGetter() {
                        public Object getValue(EvalContext qe, 
                                Object tgt) throws SyreNixException {
                            // Each read creates a new node for the parent.
                            return ((ElementNode) tgt).getParent();
                        }
                    }), new PropertyDescriptor("ancestors", GOMElement.ARRAY,
                    new PropertyGetter() {
                        public Object getValue(EvalContext qe, 
                                Object tgt) throws SyreNixException {
                            return ((ElementNode) tgt).getAncestors();
                        }
                    }), new PropertyDescriptor("predecessor", GOMElement.CLASS, 
                            new PropertyGetter() {
                        public Object getValue(EvalContext qe, 
                                Object tgt) throws SyreNixException {
                            return ((ElementNode) tgt).getPredecessor();
                        }
                    }), new PropertyDescriptor("predecessors", GOMElement.ARRAY,
                    new PropertyGetter() {
                        public Object getValue(EvalContext qe, 
                                Object tgt) throws SyreNixException {
                            return ((ElementNode) tgt).getPredecessors();
                        }
                    }), new PropertyDescriptor("dsmElement", DSMElement.CLASS,
                    new PropertyGetter() {
                        public Object getValue(EvalContext qe,
                                Object tgt) throws SyreNixException {
                            return ((ElementNode) tgt).getDSMElement();
                        }
                    })
            });
        
        qc.register(GeneratorConstants.QUERY_SCOPE, 
            GOMImageMapArea.CLASS,
            new PropertyDescriptor[] { 
                new PropertyDescriptor("bounds",
                    FlexQueryTypes.RECTANGLE_CLASS, new PropertyGetter() {
                    public Object getValue(EvalContext qe, Object tgt) {
                        return ((GOMImageMapArea) tgt).getBounds();
                    }
                }), new PropertyDescriptor("referencedElement", GOMElement.CLASS,
                    new PropertyGetter() {
                        public Object getValue(EvalContext qe, 
                                Object tgt) throws SyreNixException {
                            return ((GOMImageMapArea) tgt).getReferencedElement();
                        }
                    })
            });
        
        qc.register(GeneratorConstants.QUERY_SCOPE,
            FlexQueryTypes.RECTANGLE_CLASS,
            new PropertyDescriptor[] { 
                new PropertyDescriptor("height",
                    FlexQueryTypes.INTEGER_CLASS, new PropertyGetter() {
                    public Object getValue(EvalContext qe, Object tgt) {
                        // Rectangle fields are exposed as Integer objects through
                        // ArrayUtil.toInteger.
                        return ArrayUtil.toInteger(((Rectangle) tgt).height);
                    }
                }), new PropertyDescriptor("width", FlexQueryTypes.INTEGER_CLASS,
                    new PropertyGetter() {
                        public Object getValue(EvalContext qe, Object tgt) {
                            return ArrayUtil.toInteger(((Rectangle) tgt).width);
                        }
                    }), new PropertyDescriptor("x", FlexQueryTypes.INTEGER_CLASS, new PropertyGetter() {
                    public Object getValue(EvalContext qe, Object tgt) {
                        return ArrayUtil.toInteger(((Rectangle) tgt).x);
                    }
                }), new PropertyDescriptor("y", FlexQueryTypes.INTEGER_CLASS, new PropertyGetter() {
                    public Object getValue(EvalContext qe, Object tgt) {
                        return ArrayUtil.toInteger(((Rectangle) tgt).y);
                    }
                })
            });
    }

    /**
     * Holds an area's bounds and the element it links to, as built by getImageMapAreas; it offers
     * no setters.
     */
    private static final class ImageMapArea implements GOMImageMapArea {

        private Rectangle bounds;

        private GOMElement element;

        ImageMapArea(Rectangle bounds, GOMElement elem) {
            this.bounds = bounds;
            element = elem;
        }

        public Rectangle getBounds() {
            return bounds;
        }

        public GOMElement getReferencedElement() {
            return element;
        }
    }
}
