/*
 * Extends BorderFormat with an Area model that follows the border through copying, events,
 * resolution, reading and writing, and it changes how attribute ids are looked up. Ids are grouped
 * by their top byte, attrId & 0x7f000000. For the 0x03000000 and 0x04000000 groups at levels 4 and
 * 5, this class supplies or hides values itself. Its nested accessor decides parent visibility and
 * inherited values for several groups before falling back to ControlAccessor.
 */
package com.syrenix.element;

import com.syrenix.api.SyreNixException;
import com.syrenix.api.template.TemplateException;
import com.syrenix.data.ElementType;
import com.syrenix.util.ArrayUtil;
import com.syrenix.util.LengthUnit;
import com.syrenix.model.Attribute;
import com.syrenix.model.Option;

import java.io.IOException;

 public class ParagraphBorder extends BorderFormat {
    private Area model;

    /**
     * The area model is created through the provider before the parameter groups are registered.
     * The item looked up by id must exist and be a TemplateProperty, or the cast or the calls on it
     * throw.
     */
    public ParagraphBorder(ModelFactory provider) {
        model = provider.createArea(this);
        // Registered before getItemById below, which looks the parameter up among these groups.
        format.addItemGroups(new TemplateProperty[][] {StyleConstants.tablePropertySpecs, StyleConstants.cellPropertySpecs});

        format.addBindingGroups(new Attribute[][] {StyleConstants.tableGroups, StyleConstants.cellGroups});
        TemplateProperty param = (TemplateProperty) format.getItemById(1912602624);
        param.setFlag(528, false);
        param.setFlag(32, true);
        param.setValue(ArrayUtil.toInteger(2));
    }

    private ParagraphBorder(ParagraphBorder base) {
        super(base);
        model = (Area) base.model.copy(this);
    }

    public Area getBorderSides() {
        return model;
    }

    /**
     * Whether any border side is set in the area model.
     */
    public boolean isBorderSideOn() {
        return model.getItemCount() > 0;
    }

    @Override
    public void onParentSet() {
    }

    @Override
    public boolean isBindable() {
        // This query changes state: a stored value is cleared and true returned, so a second call
        // right after returns false until a value is stored again.
        TemplateProperty param = (TemplateProperty) format.getItemById(303038466);
        if (param.hasStoredValue()) {
            param.clearStoredValue();
            return true;
        }
        return false;
    }

    @Override
    public final int getKind() {
        return KIND_PANEL_CONTROL;
    }

    @Override
    public BaseElement copy() {
        return new ParagraphBorder(this);
    }

    @Override
    public boolean accepts(ElementType etype) {
        return model.matches(etype);
    }

    @Override
    public boolean hasTarget() {
        return model.hasSource();
    }

    @Override
    public int[] getValueRange() {
        // Format type 14 selects Constants.specialValueRange; every other type gets
        // defaultValueRange.
        return (getFormatType() == 14)
                ? Constants.specialValueRange : Constants.defaultValueRange;
    }

    @Override
    public int getLevel() {
        int depth = super.getLevel();
        // Level 5 becomes 6 when the format int at 150994945 is 2, which takes the border out of
        // the level 4 and 5 cases in the lookups below.
        if (depth == 5) {
            if (format.getInt(150994945) == 2) {
                depth = 6;
            }
        }
        return depth;
    }

    /**
     * factory method
     */
    @Override
    protected FormulaControl createState() {
        return new DocumentTemplateAccessor(this);
    }

    @Override
    public Object getValueById(int attrId) {
        // The mask keeps the top byte without the sign bit, so 67108867 (0x04000003) falls in case
        // 67108864 (0x04000000). At levels 4 and 5 the 0x03 group returns the template context's
        // start bound. The 0x04 group returns null there, except id 67108867 under format type 14,
        // which redirects to 135270401.
        switch (attrId & 0x7f000000) {
        case 50331648:
            switch (getLevel()) {
            case 4:
            case 5:
                return getTemplate().getContext().getStartBound();
            }
            break;
        case 67108864:
            switch (getLevel()) {
            case 4:
            case 5:
                if (attrId == 67108867 && getFormatType() == 14) {
                    return format.getValueById(135270401);
                }
                return null;
            }
            break;
        }
        // Reached for other groups, and for the 0x03 and 0x04 groups at any level but 4 and 5.
        return format.getValueById(attrId);
    }

    @Override
    public boolean isVisibleId(int attrId) {
        switch (attrId & 0x7f000000) {
        case 50331648:
        case 67108864:
            switch (getLevel()) {
            case 4:
            case 5:
                return false;
            }
            break;
        }
        return format.isVisibleId(attrId);
    }

    @Override
    public boolean isVisibleInChain(int attrId) {
        switch (attrId & 0x7f000000) {
        case 50331648:
        case 67108864:
            switch (getLevel()) {
            case 4:
            case 5:
                return false;
            }
            break;
        }
        return format.isVisibleInChain(attrId);
    }

    @Override
    public boolean isVisibleWithParent(int attrId) {
        // Unlike isVisibleId, the 0x03 group counts as visible with the parent at levels 4 and 5,
        // and the 0x04 group follows the same 67108867 redirect as getValueById.
        switch (attrId & 0x7f000000) {
        case 50331648:
            switch (getLevel()) {
            case 4:
            case 5:
                return true;
            }
            break;
        case 67108864:
            switch (getLevel()) {
            case 4:
            case 5:
                if (attrId == 67108867 && getFormatType() == 14) {
                    return format.isVisibleWithParent(135270401);
                }
                return false;
            }
            break;
        }
        return format.isVisibleWithParent(attrId);
    }

    @Override
    public void onEvent(int event, Object param[]) {
        // The base handles the event before the area model gets it.
        super.onEvent(event, param);
        model.onEvent(event, param);
    }

    @Override
    public void resolve() throws SyreNixException {
        super.resolve();
        // The model is resolved only if the base resolution does not throw.
        model.resolve();
    }

    @Override
    public boolean readProperty(int id, TemplateReader reader) throws TemplateException, IOException {
        // This id carries the area items, which the model reads; all other ids go to the base.
        if (id == 1780289173) {
            model.readItems(reader);
            return true;
        }
        return super.readProperty(id, reader);
    }

    @Override
    protected void writeTail(TemplateWriter writer) {
        // The tail consists of the area model's output alone.
        model.writeTo(writer);
    }
    
    // ------------------------------------------------------------

    private static final class DocumentTemplateAccessor extends ControlAccessor {
        public DocumentTemplateAccessor(BorderFormat base) {
            super(base);
        }

        protected DocumentTemplateAccessor(BorderFormat base, DocumentTemplateAccessor other) {
            super(base, other);
        }
        
        @Override
        public Object copy(TemplateContext newPrototype) {
            // newPrototype is cast to BorderFormat, so a context of any other type throws
            // ClassCastException here.
            return new DocumentTemplateAccessor((BorderFormat)newPrototype, this);
        }

        @Override
        public boolean isParentVisible(int attrId) {
            // Works by top byte like the outer class, but keys on control.getFormatType() being 4
            // rather than on the level; the 0x09000000 group is never visible from the parent.
            switch(attrId & 0x7f000000) {
            case 50331648:
                if(control.getFormatType() == 4) {
                    return true;
                }
                break;
            case 67108864:
                if(control.getFormatType() == 4) {
                    return getCell(50331648).isVisibleWithParent(attrId);
                }
                break;
            case 100663296:
                switch (attrId & 0x7ff00000) {
                case 101711872:
                    switch (attrId) {
                    case 101720066:
                    case 101720067:
                        // Ids 101720066 and 101720067 follow the visibility of 101720065, and
                        // 101724162 and 101724163 follow 101724161, which is always visible.
                        return isVisibleId(101720065);
                    case 101724161:
                        return true;
                    case 101724162:
                    case 101724163:
                        return isVisibleId(101724161);
                    default:
                        return false;
                    }
                case 103809024:
                    // In the 0x06300000 subgroup an id is visible from the parent only when one of
                    // bits 8 to 11 is set, so 0x06300105 qualifies but 0x06300005 does not.
                    return ((attrId & 0xf00) != 0);
                default:
                    if (attrId == 100663299) {
                        return (control.getFormatType() == 14);
                    }
                    break;
                }
                return false;
            case 117440512:
                // the same attribute taken from the matching 0x61/0x62/0x63/0x65 subsection
                switch (attrId & 0x7ff00000) {
                case 119537664:
                    // The masks keep the sign bit and the low 20 bits and swap the subsection:
                    // 0x07200005 becomes 0x06100005, which lands in the 0x06000000 group handled
                    // above.
                    return isVisibleWithParent(attrId & 0x800fffff | 0x6100000);
                case 120586240:
                    return isVisibleWithParent(attrId & 0x800fffff | 0x6200000);
                case 121634816:
                    return isVisibleWithParent(attrId & 0x800fffff | 0x6300000);
                case 122683392:
                    return isVisibleWithParent(attrId & 0x800fffff | 0x6500000);
                default:
                    return false;
                }
            case 150994944:
                return false;
            }
            return super.isParentVisible(attrId);
        }

        @Override
        public Object parentValue(int attrId) {
            switch(attrId & 0x7f000000) {
            case 50331648:
                if(control.getFormatType() == 4) {
                    return control.getTemplate().getContext().getStartBound();
                }
                break;
            case 67108864:
                if(control.getFormatType() == 4) {
                    return getCell(50331648).getValueById(attrId);
                }
                break;
            case 100663296:
                switch(attrId & 0x7ff00000) {
                case 101711872:
                    switch (attrId) {
                    case 101720066:
                    case 101720067:
                        return getValueById(101720065);
                    case 101724161:
                        {
                            LengthUnit converter = control.getTemplate().getLayout();
                            // The inherited value is 2 points converted to the layout's unit and
                            // rounded by the same LengthUnit, then boxed as a Float.
                            return new Float(converter.roundValue(converter.fromPoints(2.0F)));
                        }
                    case 101724162:
                    case 101724163:
                        return getValueById(101724161);
                    default:
                        return null;
                    }
                case 103809024:
                    if((attrId & 0xf00) != 0) {
                        // Clearing bits 8 to 11 reads the base id, so 0x06300105 inherits the
                        // value of 0x06300005; with those bits already clear the branch breaks and
                        // returns null.
                        return getValueById(attrId & ~0xf00);
                    }
                    break;
                default:
                    // Only id 100663299 under format type 14 inherits, taking the value of
                    // 135270401; other ids in this group return null.
                    if (attrId == 100663299 && control.getFormatType() == 14) {
                        return getValueById(135270401);
                    }
                    break;
                }
                return null;
            case 117440512:
                // the same attribute taken from the matching 0x61/0x62/0x63/0x65 subsection
                switch (attrId & 0x7ff00000) {
                case 119537664:
                    return getValueById(attrId & 0x800fffff | 0x6100000);
                case 120586240:
                    return getValueById(attrId & 0x800fffff | 0x6200000);
                case 121634816:
                    return getValueById(attrId & 0x800fffff | 0x6300000);
                case 122683392:
                    return getValueById(attrId & 0x800fffff | 0x6500000);
                default:
                    return null;
                }
            case 150994944:
                return null;
            }
            return super.parentValue(attrId);
        }

        @Override
        public boolean isVisibleInChain(int attrId) {
            switch (attrId & 0x7f000000) {
            // Every 0x07000000 id is hidden in the chain, and their parent values come from the
            // remapping in parentValue.
            case 117440512:
                return false;
            }
            return super.isVisibleInChain(attrId);
        }

        @Override
        public int[] getItemDependencies(Option attribute) {
            if (attribute.getCode() == 152043521) {
                // For attribute code 152043521 the result depends on the int at 150994945: 1
                // selects DelimiterConstants.FLAG_TYPES and any other value selects
                // NON_FLAG_TYPES.
                int top = getInt(150994945);
                return (top == 1) ? DelimiterConstants.FLAG_TYPES : DelimiterConstants.NON_FLAG_TYPES;
            }
            else {
                return super.getItemDependencies(attribute);
            }
        }
        
    }
}
