/*
 * Tracks a template section's place in its container and its scalar settings: name, break level,
 * output expression and collapsed flag. Attribute queries are routed either to the element chain
 * or straight to its SectionAttributes. The effective format type is the stored type option,
 * checked against allowedTypes for the parent's level. So getFormatType, the routing methods and
 * the attribute overrides all shift when the section is re-parented or its type changes.
 * setContainer must run on attach: it sets the parent, drops a stored type no longer allowed, and
 * zeroes the break level in stock. Stock sections are indexed by name in their StockSectionList
 * and fire template completion when renamed or unlinked.
 */
package com.syrenix.element;

import com.syrenix.api.template.TemplateException;
import com.syrenix.util.ArrayUtil;
import com.syrenix.util.LengthUnit;
import com.syrenix.util.Messages;
import com.syrenix.model.ValueScope;
import com.syrenix.model.Option;

import java.io.IOException;
import java.util.Enumeration;
import java.util.HashMap;

/**
 * Base class of template sections.
 */
public abstract class Section extends BaseElement implements TemplateElement {

    /**
     * Container that holds this section.
     */
    protected ContainerElement container = null;

    /**
     * Name of the section; written only for stock sections.
     */
    private String name = Messages.EMPTY;

    /**
     * Zero means no break. It is forced to zero in stock and written as BREAK_PARENT_BLOCK only
     * when nonzero.
     */
    private int breakLevel = 0;

    /**
     * Expression stored as ON_OUTPUT_EXPR.
     */
    private String outputExpr = Messages.EMPTY;

    /**
     * Stored as COLLAPSED.
     */
    private boolean collapsed = false;

    public Section() {
        super();
        // getFormatType, validateType and valueHolder access all cast format to SectionAttributes,
        // so this assignment must stay.
        format = new SectionAttributes(this);
    }

    /**
     * Copies only the scalar fields. container is not set here, so the copy stays unattached until
     * setContainer is called.
     */
    protected Section(Section from) {
        super(from);
        name = from.name;
        breakLevel = from.breakLevel;
        outputExpr = from.outputExpr;
        collapsed = from.collapsed;
    }

    public void unlink() {
        // Requires an attached section, since container is dereferenced without a null check.
        container.remove(this);
        if (isInStock()) {
            getTemplate().fireCompletion();
        }
    }

    public int indexInParent() {
        return container.indexOf(this);
    }

    public void moveTo(int idx) {
        // The section is reinserted only if removal succeeded. idx is therefore counted in the
        // list without this section: moving from index 2 with idx 5 lands where the old index 6
        // was.
        if (container.remove(this)) container.insert(idx, this);
    }

    public void insertAfter(Section sibling) {
        // Places sibling directly after this section in the same container, shifting any later
        // sections down by one.
        container.insert(container.indexOf(this) + 1, sibling);
    }

    public boolean isInStock() {
        return container instanceof StockSectionList;
    }

    public String getName() {
        return name;
    }

    public void setName(String newName) {
        if (!name.equals(newName)) {
            if (container instanceof StockSectionList) {
                // For stock sections the sectionsByName map is kept keyed by the current name. The
                // old key is removed before the new one is put, so the map never holds both. An
                // existing entry under newName is replaced by this section.
                HashMap map = ((StockSectionList) container).sectionsByName;
                map.remove(name);
                map.put(newName, this);
                name = newName;
                getTemplate().fireCompletion();
            } else name = newName;
        }
    }

    public final boolean hasBreak() {
        return breakLevel != 0;
    }

    public final int getBreakLevel() {
        return breakLevel;
    }

    /**
     * Ignored for sections located in stock.
     */
    public final void setBreakLevel(int level) {
        // Stock sections always keep the level at zero, matching the reset in setContainer.
        if (!(container instanceof StockSectionList)) breakLevel = level;
    }

    public final String getOutputExpr() {
        return outputExpr;
    }

    /**
     * Sets the output expression, trimmed.
     * @param expr can be null.
     */
    public final void setOutputExpr(String expr) {
        // For example, " a+b " is stored as "a+b", and null is stored as the empty string.
        outputExpr = expr != null ? expr.trim() : Messages.EMPTY;
    }

    boolean isFixed() {
        return false;
    }

    public abstract int getType();

    public boolean isRepeating() {
        // isRepeating and setKeepTogether share the one collapsed flag, which is read and written
        // as COLLAPSED.
        return collapsed;
    }

    public void setKeepTogether(boolean flag) {
        collapsed = flag;
    }

    // #section elements methods

    public TemplateElement getParentElement() {
        return container;
    }

    public Enumeration getChildren() {
        return ArrayUtil.EMPTY_ENUMERATION;
    }

    public boolean contains(TemplateElement child) {
        return false;
    }

    public Object clone() {
        return copy();
    }

    // #attribute objects methods

    public Object getValueById(int id) {
        // Dispatches on bits 24–30 of the id and on the current format type. For example, 67108867
        // masks to 67108864 and is resolved through the element chain for types 17 and 18,
        // otherwise by format. With type 4, group 117440512 returns the attribute object's parent
        // value, bypassing any stored value. Groups not listed, and cases that break, fall through
        // to format.
        switch (id & 0x7f000000) {
        case 50331648:
        case 67108864: {
            switch (getFormatType()) {
            case 17:
            case 18: return super.getValueById(id);
            default: return format.getValueById(id);
            }
        }
        case 100663296: {
            if (getFormatType() != 4) return super.getValueById(id);
            break; }
        case 117440512: {
            if (getFormatType() == 4) return format.parentValue(id);
            break; }
        case 150994944: {
            switch (getFormatType()) {
            case 5:
            case 6: return format.getValueById(id);
            default: return super.getValueById(id);
            }
        } }
        return format.getValueById(id);
    }

    /**
     * Follows the same routing as getValueById. With type 4, group 117440512 is reported as not
     * visible.
     */
    public boolean isVisibleId(int id) {
        switch (id & 0x7f000000) {
        case 50331648:
        case 67108864: {
            switch (getFormatType()) {
            case 17:
            case 18: return super.isVisibleId(id);
            default: return format.isVisibleId(id);
            }
        }
        case 100663296: {
            if (getFormatType() != 4) return super.isVisibleId(id);
            break; }
        case 117440512: {
            if (getFormatType() == 4) return false;
            break; }
        case 150994944: {
            switch (getFormatType()) {
            case 5:
            case 6: return format.isVisibleId(id);
            default: return super.isVisibleId(id);
            }
        } }
        return format.isVisibleId(id);
    }

    /**
     * This method has no case for group 117440512, so those ids reach
     * SectionAttributes.isVisibleInChain, which returns false for type 4.
     */
    public boolean isVisibleInChain(int id) {
        switch (id & 0x7f000000) {
        case 50331648:
        case 67108864: {
            switch (getFormatType()) {
            case 17:
            case 18: return super.isVisibleInChain(id);
            default: return format.isVisibleInChain(id);
            }
        }
        case 100663296: {
            if (getFormatType() != 4) return super.isVisibleInChain(id);
            break; }
        case 150994944: {
            switch (getFormatType()) {
            case 5:
            case 6: return format.isVisibleInChain(id);
            default: return super.isVisibleInChain(id);
            }
        } }
        return format.isVisibleInChain(id);
    }

    /**
     * With type 4, group 117440512 answers from isParentVisible, in line with getValueById
     * returning parentValue.
     */
    public boolean isVisibleWithParent(int id) {
        switch (id & 0x7f000000) {
        case 50331648:
        case 67108864: {
            switch (getFormatType()) {
            case 17:
            case 18: return super.isVisibleWithParent(id);
            default: return format.isVisibleWithParent(id);
            }
        }
        case 100663296: {
            if (getFormatType() != 4) return super.isVisibleWithParent(id);
            break; }
        case 117440512: {
            if (getFormatType() == 4) return format.isParentVisible(id);
            break; }
        case 150994944: {
            switch (getFormatType()) {
            case 5:
            case 6: return format.isVisibleWithParent(id);
            default: return super.isVisibleWithParent(id);
            }
        } }
        return format.isVisibleWithParent(id);
    }

    /**
     * Routes like getValueById, except that group 117440512 always goes to format.
     */
    public ValueScope getEntryOwner(int id) {
        switch (id & 0x7f000000) {
        case 50331648:
        case 67108864: {
            switch (getFormatType()) {
            case 17:
            case 18: return super.getEntryOwner(id);
            default: return format.getEntryOwner(id);
            }
        }
        case 100663296: {
            if (getFormatType() != 4) return super.getEntryOwner(id);
            break; }
        case 150994944: {
            switch (getFormatType()) {
            case 5:
            case 6: return format.getEntryOwner(id);
            default: return super.getEntryOwner(id);
            }
        } }
        return format.getEntryOwner(id);
    }

    public int getLevel() {
        // Types 3 and 18 map to 8, type 16 maps to 2, and any other type is returned unchanged. A
        // child's getTypeCode reads this value from its parent.
        int type = getFormatType();
        switch (type) {
        case 3:
        case 18: return 8;
        case 16: return 2;
        } return type;
    }

    public String describeLocation() {
        // Uses parent, not container, to append the enclosing location.
        if (isInStock()) return Messages.format("at Stock Section '%1%'\n%2%", name, parent.describeLocation());
        else return super.describeLocation();
    }

    public abstract int getKind();

    public abstract BaseElement copy();

    public Container createBinding() {
        // The binding is the current container, so it is null while the section is unattached.
        return container;
    }

    /**
     * setParent must run before validateType, because validateType reaches allowedTypes through
     * getTypeCode, which reads parent. The stock reset comes last so the break level ends at zero
     * regardless of earlier steps.
     */
    public void setContainer(Container c) {
        // Set parent to binded container.
        container = (ContainerElement) c;
        // Set parent for this element to binded container.
        setParent(c);
        // Validate type related to allowed types.
        validateType();
        // For section located in stock, break type must always be 0.
        if (c instanceof StockSectionList) breakLevel = 0;
    }

    public int getTypeCode() {
        // An unattached section uses type code 2 when choosing its allowed types.
        return parent != null? parent.getLevel() : 2;
    }

    public abstract int[] allowedTypes(int typeCode);

    private int[] currentAllowed() {
        return allowedTypes(getTypeCode());
    }

    public int getFormatType() {
        // allowedTypes must return at least one element, because allowed[0] is the fallback. A
        // stored type outside the allowed set is reported as allowed[0] but left stored; only
        // validateType clears it. A stored 5 becomes 6 when property 150994945 is 2, whether or
        // not 6 is itself allowed.
        int[] allowed = currentAllowed();
        int type;
        Option type_op = ((SectionAttributes) format).valueHolder;
        if (type_op.hasStoredValue()) {
            type = ((Integer) type_op.getStoredValue()).intValue();
            // Check whether this type is allowed.
            if (ArrayUtil.indexOf(allowed, type) < 0) type = allowed[0];
            else {
                // Type 5 is reported as 6 when property 150994945 equals 2.
                if (type == 5) {
                    int ec = format.getInt(150994945);
                    if (ec == 2) type = 6;
                }
            }
        } else type = allowed[0];
        return type;
    }

    /**
     * Clears the stored type if it is not among the currently allowed types.
     */
    public void validateType() {
        // Once the stored value is cleared, getFormatType and the type option's parent value both
        // fall back to the first allowed type.
        Option type_op = ((SectionAttributes) format).valueHolder;
        if (type_op.hasStoredValue()) {
            int type = ((Integer) type_op.getStoredValue()).intValue();
            // Check whether this type is allowed.
            if (ArrayUtil.indexOf(currentAllowed(), type) < 0) {
                type_op.clearStoredValue();
            }
        }
    }

    // #a styles methods

    public void setProperties(HashMap p) {
        // Forwards the map as event 5, wrapped in a one-element array.
        onEvent(5, new Object[] { p });
    }

    // #section properties methods

    public boolean readProperty(int prop, TemplateReader reader)
    throws TemplateException, IOException {
        // Returns true when the property was consumed here; unknown codes go to the superclass.
        // The output expression is stored as read, without the trimming setOutputExpr applies. The
        // break level goes through setBreakLevel and so obeys the stock rule.
        switch (prop) {
        case -1959401453:
            outputExpr = reader.readPath();
            break;

        case -1180263158:
            name = reader.readPath();
            break;

        case -482594824:
            setBreakLevel(reader.readEnumValue(ParamConstants.WHEN_NAMES));
            break;

        case 371810871:
            collapsed = reader.readOptionalBoolean();
            break;

        default:
            return super.readProperty(prop, reader);
        }
        return true;
    }

    /**
     * Stock sections write SS_NAME before the inherited properties and never write a break level
     * or output expression. Other sections write those two, when set, after the inherited
     * properties. COLLAPSED is written in both cases, and only when true.
     */
    protected void writeProperties(TemplateWriter writer) {
        if (isInStock()) {
            writer.writeString(name, "SS_NAME");
            super.writeProperties(writer);
        } else {
            super.writeProperties(writer);
            if (breakLevel != 0) writer.writeEnum(breakLevel, ParamConstants.WHEN_NAMES, "BREAK_PARENT_BLOCK");
            if (outputExpr.length() > 0) writer.writeString(outputExpr, "ON_OUTPUT_EXPR");
        }
        if (collapsed) writer.writeBoolean(collapsed, "COLLAPSED");
    }

    /**
     * Class represents attributes for any Section.
     */
    private final static class SectionAttributes extends FormulaControl {
        /**
         * Back-reference used to ask the owning section for its format type, type code and allowed
         * types.
         */
        private Section section;

        // cached type option
        Option valueHolder;

        public SectionAttributes(Section owner) {
            super(StyleConstants.sectionPropertySpecs, StyleConstants.sectionGroups);
            this.section = owner;
        }

        protected SectionAttributes(Section owner, SectionAttributes from) {
            super(from);
            this.section = owner;
        }

        /** [overriden] */
        protected void onInit() {
            super.onInit();

            // Caches the type option once items exist. valueHolder stays null until onInit has
            // run.
            valueHolder = getItemById(1929379840);
        }

        public Object copy(TemplateContext owner) {
            return new SectionAttributes((Section) owner, this);
        }

        /** [overriden] */
        public boolean isParentVisible(int id) {
            // Groups 67108864 and 117440512 use a derived-id rule: clearing bits 8–11 gives the
            // base id. For example, 0x4200101 has base 0x4200001, and a visible base makes the
            // derived id visible. With type 4, group 117440512 is remapped by replacing bits
            // 20–30. For example, 119537664+1 (0x7200001) becomes 0x6100001, and visibility is
            // checked there. The type option always counts as having a parent value.
            switch (id & 0x7f000000) {
            case 67108864: {
                if ((id & 0x7ff00000) == 69206016 && (id & 0xf00) != 0 && isVisibleId(id & ~0xf00)) return true;
                break; }
            case 100663296: {
                if (section.getFormatType() == 4) {
                    switch (id & 0x7ff00000) {
                    case 101711872: {
                        switch (id) {
                        case 101720066:
                        case 101720067: return isVisibleId(101720065);
                        case 101724161: return true;
                        case 101724162:
                        case 101724163: return isVisibleId(101724161);
                        default: return false;
                        }
                    }
                    case 103809024:
                        return (id & 0xf00) != 0;
                    }
                    return false;
                }
                break; }
            case 117440512: {
                if (section.getFormatType() == 4) {
                    switch (id & 0x7ff00000) {
                    case 119537664: return isVisibleWithParent(id & 0x800fffff | 0x6100000);
                    case 120586240: return isVisibleWithParent(id & 0x800fffff | 0x6200000);
                    case 121634816: return isVisibleWithParent(id & 0x800fffff | 0x6300000);
                    case 122683392: return isVisibleWithParent(id & 0x800fffff | 0x6500000);
                    default: return false;
                    }
                }
                if ((id & 0x7ff00000) == 121634816 && (id & 0xf00) != 0 && isVisibleId(id & ~0xf00)) return true;
                break; }
            case 167772160: {
                if ((id & 0x7ff00000) == 168820736 && section.getFormatType() == 5) {
                    return isVisibleWithParent(id & 0x800fffff | 0x9310000);
                }
                break; }
            case 1929379840:
                return true;
            }
            return super.isParentVisible(id);
        }

        /** [overriden] */
        public Object parentValue(int id) {
            // Mirrors isParentVisible with values instead of flags. For type 4, 101724161 defaults
            // to 2 points converted into the template's layout unit and rounded, and the ids
            // paired with 101720065 and 101724161 copy those values. The type option defaults to
            // the first allowed type, the same fallback getFormatType uses.
            switch (id & 0x7f000000) {
            case 67108864: {
                if ((id & 0x7ff00000) == 69206016 && (id & 0xf00) != 0) {
                    int k = id & ~0xf00;
                    if (isVisibleId(k)) return getValueById(k);
                }
                break; }
            case 100663296: {
                if (section.getFormatType() == 4) {
                    switch (id & 0x7ff00000) {
                    case 101711872: {
                        switch (id) {
                        case 101720066:
                        case 101720067: return getValueById(101720065);
                        case 101724161: {
                            LengthUnit unit = section.getTemplate().getLayout();
                            return new Float(unit.roundValue(unit.fromPoints(2.0F)));
                        }
                        case 101724162:
                        case 101724163: return getValueById(101724161);
                        default: return null;
                        }
                    }
                    case 103809024: {
                        if ((id & 0xf00) != 0) return getValueById(id & ~0xf00);
                        break; }
                    }
                    return null;
                }
                break; }
            case 117440512: {
                if (section.getFormatType() == 4) {
                    switch (id & 0x7ff00000) {
                    case 119537664: return getValueById(id & 0x800fffff | 0x6100000);
                    case 120586240: return getValueById(id & 0x800fffff | 0x6200000);
                    case 121634816: return getValueById(id & 0x800fffff | 0x6300000);
                    case 122683392: return getValueById(id & 0x800fffff | 0x6500000);
                    default: return null;
                    }
                }
                if ((id & 0x7ff00000) == 121634816 && (id & 0xf00) != 0) {
                    int k = id & ~0xf00;
                    if (isVisibleId(k)) return getValueById(k);
                }
                break; }
            case 167772160: {
                if ((id & 0x7ff00000) == 168820736 && section.getFormatType() == 5) {
                    return getValueById(id & 0x800fffff | 0x9310000);
                }
                break; }
            case 1929379840:
                return ArrayUtil.toInteger(section.currentAllowed()[0]);
            }
            return super.parentValue(id);
        }

        /** [overriden] */
        public boolean isVisibleInChain(int id) {
            // With type 4, the whole 117440512 group is hidden. For group 121634816, the four
            // listed ids are forced visible when 121634817 or their own partner id is visible. For
            // example, 121635072 pairs with 121635073. The last two ids are forced hidden first
            // whenever 121636097 is visible. Every other case defers to the superclass.
            if ((id & 0x7f000000) == 117440512) {
                if (section.getFormatType() == 4) return false;
                if ((id & 0x7ff00000) == 121634816) {
                    boolean visible = isVisibleId(121634817);
                    switch (id) {
                    case 121635072:
                        if (visible || isVisibleId(121635073)) return true;
                        break;
                    case 121635328:
                        if (visible || isVisibleId(121635329)) return true;
                        break;
                    case 121639680:
                        if (isVisibleId(121636097)) return false;
                        if (visible || isVisibleId(121635585)) return true;
                        break;
                    case 121639936:
                        if (isVisibleId(121636097)) return false;
                        if (visible || isVisibleId(121635841)) return true;
                        break;
                    }
                }
            }
            return super.isVisibleInChain(id);
        }

        /** [overriden] */
        public Object getOverrideValue(int id) {
            // These three ids are computed on each read from the owning section rather than
            // stored. Any other id yields null.
            switch (id) {
            case 1879048192: return ArrayUtil.toInteger(section.getFormatType());
            case 1895825408: return ArrayUtil.toInteger(section.getTypeCode());
            case 1912602624: return ArrayUtil.toInteger(section.getLevel());
            default: return null;
            }
        }

        public int[] getItemDependencies(Option o) {
            switch (o.getCode()) {
            case 152043521:
                // The choices for option 152043521 depend on whether property 150994945 equals 1.
                // The type option's choices are the allowed types for the current type code.
                return getInt(150994945) == 1 ? DelimiterConstants.FLAG_TYPES : DelimiterConstants.NON_FLAG_TYPES;
            case 1929379840: return section.allowedTypes(section.getTypeCode());
            default: return super.getItemDependencies(o);
            }
        }
    }
}
