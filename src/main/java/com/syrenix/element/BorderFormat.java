package com.syrenix.element;

import com.syrenix.data.ElementType;
import com.syrenix.model.Option;
import com.syrenix.util.ArrayUtil;

/**
 * Abstract base class of controls placed within a style set.
 */
public abstract class BorderFormat extends BaseElement {
    
    /**
     * Parent style set of the control
     */
    private OptionGroup styleSet = null;
    
    /**
     * Kind rows, indexed by the value of {@link #getTypeCode()}.
     */
    private static final int[][] kindTable = {
      Constants.DEFAULT_KINDS,
      Constants.DEFAULT_KINDS,
      Constants.DEFAULT_KINDS,
      Constants.CONTROL_KINDS,
      Constants.DEFAULT_KINDS,
      Constants.DEFAULT_KINDS,
      Constants.DEFAULT_KINDS,
      Constants.DEFAULT_KINDS,
      Constants.CONTROL_KINDS,
      Constants.DEFAULT_KINDS,
      Constants.DEFAULT_KINDS,
      Constants.DEFAULT_KINDS,
      Constants.DEFAULT_KINDS,
      Constants.SPECIAL_KINDS,
      Constants.DEFAULT_KINDS,
      Constants.DEFAULT_KINDS,
      Constants.DEFAULT_KINDS,
      Constants.DEFAULT_KINDS,
      Constants.DEFAULT_KINDS,
      Constants.DEFAULT_KINDS,
      Constants.DEFAULT_KINDS,
    };


    /**
     * format is built first because the border items below are added to it. createAccessor runs
     * before a subclass's own fields are initialized, so overrides may only keep the control
     * reference.
     */
    public BorderFormat() {
        format = createState();
        
        // register style attributes
        int count = StyleConstants.insideBorderKeys.length;
        // Counts down, so items are added in reverse order of BORDER_IDS. Each border gets three
        // ids, base | 1, base | 2 and base | 3, which stay distinct only while the low two bits of
        // base are clear.
        while(--count >= 0) {
            int base = StyleConstants.insideBorderKeys[count];
            String stylePrefix = StyleConstants.insideBorderNames[count];
                
            format.addItem(new TemplateProperty(
                    base | 1,
                    stylePrefix + ".style",
                    PropertyValues.borderStyleValues, PropertyValues.borderStyleNames,
                    102,
                    Option.FLAG_NOTIFY));
            format.addItem(new TemplateProperty(
                    base | 2,
                    stylePrefix + ".thickness",
                    PropertyValues.borderThicknessValues, PropertyValues.borderThicknessNames,
                    Option.FLAG_NOTIFY));
            format.addItem(new TemplateProperty(
                    base | 3,
                    stylePrefix + ".color",
                    8,
                    Option.FLAG_NOTIFY));
        }
    }

    /**
     * Copy constructor.
     */
    protected BorderFormat(BorderFormat src) {
        // styleSet is not copied; the copy has no parent until setParent is called.
        super(src);
    }
    
    /**
     * Removes this control from its parent style set.
     */
    public void removeFromParent() {
        // Requires a parent style set; before setParent this throws NullPointerException.
        styleSet.getControls().remove(this);
    }
    
    /**
     * Returns the position index of the control within the parent style set.
     * 
     * @return the position index
     */
    public int getIndexInParent() {
        // Returns -1 when the list does not hold this control.
        return styleSet.getControls().indexOf(this);
    }
    
    /**
     * Moves the control to the given position within the parent style set.
     * 
     * @param position the position index to set
     */
    public void setPosition(int position) {
        // Only a control still in the list is reinserted, and position then counts within the list
        // without this control.
        if (styleSet.getControls().remove(this)) {
            styleSet.insertControl(position, this);
        }
    }
    
    /**
     * Returns the width of the control.
     * 
     * @return the width
     */
    public float getWidth() {
        // Width and height are the adjacent ids 303038465 and 303038466. applyDimensions,
        // clearDimensions and resetDimensions use the same pair.
        return this.format.getFloat(303038465);
    }

    /**
     * Sets the width of the control without checking its allowed values.
     * 
     * @param width the width to set
     */
    public void setWidth(float width) {
        format.setFloatValueById(303038465, width);
    }

    /**
     * Returns the height of the control.
     * 
     * @return the height
     */
    public float getHeight() {
        return format.getFloat(303038466);
    }

    /**
     * Sets the height of the control without checking its allowed values.
     * 
     * @param height the height to set
     */
    public void setHeight(float height) {
        format.setFloatValueById(303038466, height);
    }
    
    /**
     * Applies specified dimensions to the control.
     * 
     * @param dimensions object wrapping width and height of the control            
     */
    public void applyDimensions(Size dimensions) {
        format.setFloatValueById(303038465, dimensions.width);
        format.setFloatValueById(303038466, dimensions.height);
    }

    /**
     * Refreshes the control's width and height attributes.
     */
    public void clearDimensions() {
        format.refreshItem(303038465);
        
        format.refreshItem(303038466);
    }
    
    /**
     * Resets the control's dimension attributes that hold explicit values.
     * The width is only reset when the format kind is not 14.
     * 
     * @return <code>true</code> if reset happened as a result of this call,
     *  <code>false</code> if no reset has been done
     */
    public boolean resetDimensions() {
        boolean reset = false;
        
        // Under format kind 14 the width is kept and only the height can be reset.
        if (getFormatType() != 14) {
            // The width and height items must be TemplateProperty instances for these casts.
            TemplateProperty width = (TemplateProperty)
                format.getItemById(303038465);
            
            if (width.hasStoredValue()) {
                reset = true;
                width.clearStoredValue();
            }
        }
        
        TemplateProperty height = (TemplateProperty)
            format.getItemById(303038466);
        
        if (height.hasStoredValue()) {
            reset = true;
            height.clearStoredValue();
        }
        
        // True if either dimension was set before the call.
        return reset;
    }

    @Override
    public abstract int getKind();
    
    @Override
    public abstract BaseElement copy();
    
    /**
     * Sets the parent style set of the control from the given group node.
     * 
     * @param parent the parent to set
     */
    @Override
    public void setContainer(Container parent) {
        // The parent must be the control list of a OptionGroup, or ClassCastException is thrown.
        // The group becomes the style set, and the list the context.
        styleSet = (OptionGroup)((ElementBase)parent).getParentContext();

        setParent(parent);
    }

    public Container createBinding() {
        return styleSet != null ? styleSet.getOwner() : null;
    }
    
    /**
     * Returns the parent of the element.
     */
    public ElementBase getParentElement() { return styleSet.getOwner(); }
    
    @Override
    public int getTypeCode() {
        // Without a parent the index is 8, which selects a CONTROL_KINDS row here and an
        // IMAGE_KINDS row in ImageControl. A style set depth must lie in 0 to 20.
        return styleSet != null ? styleSet.getLevel() : 8;
    }

    @Override
    public int[] allowedTypes(int index) {
        return kindTable[index];
    }
    
    @Override
    public int getFormatType() {
        // The format kind is the first entry of the selected row; ImageControl changes it by
        // overriding getKindRow.
        return allowedTypes(getTypeCode())[0];
    }
    
    public int[] getValueRange() {
        // Format kind 14 allows GENERIC_KINDS, and every other kind allows CONTROL_KINDS.
        // ImageControl overrides this with IMAGE_KINDS.
        return getFormatType() == 14
            ? Constants.GENERIC_KINDS : Constants.CONTROL_KINDS;
    }
    
    /**
     * Unsets the kind property when its value is not among the allowed kinds.
     */
    public void clampFormat() {
        Option property = format.getItemById(1912602624);
        // An unset kind is left alone. A set kind outside the allowed list is unset, for example
        // after the parent or format kind changes.
        if (property.hasStoredValue()) {
            int value = ((Integer) property.getStoredValue()).intValue();
            if (ArrayUtil.indexOf(getValueRange(), value) < 0) {
                property.clearStoredValue();
            }
        }
    }
    
    @Override
    public int getLevel() {
        // Under format kind 14 the depth comes from the stored kind item; otherwise it is 8.
        return getFormatType() == 14
                ? format.getInt(1912602624)
                : 8;
    }

    protected FormulaControl createState() {
        return new ControlAccessor(this);
    }
    
    @Override
    public Object getValueById(int itemId) {
        return format.getValueById(itemId);
    }
    
    @Override
    public boolean isVisibleId(int itemId) {
        return format.isVisibleId(itemId);
    }
    
    @Override
    public boolean isVisibleInChain(int itemId) {
        return format.isVisibleInChain(itemId);
    }
    
    @Override
    public boolean isVisibleWithParent(int itemId) {
        return format.isVisibleWithParent(itemId);
    }
    
    @Override
    public boolean accepts(ElementType baseType) {
        return true;
    } 

    @Override
    public void onEvent(int eventId, java.lang.Object[] context) {
        super.onEvent(eventId, context);
        
        // Only event 9 is handled here; the superclass sees every event first.
        if (eventId != 9) {
            return;
        }
        
        TemplateProperty informItem = (TemplateProperty)
            format.getItemById(304087041);
        // Nothing changes while the item is unset; once set, its value must be a Boolean.
        if (informItem.hasStoredValue()) {
            boolean inform = ((Boolean)informItem.getStoredValue()).booleanValue();
            
            // Image controls (type index 13) react to a false value and all other controls to a
            // true one. Each sets a different item.
            if (getKind() == 13) {
                if (!inform) {
                    format.setValueById(187695107,
                            Boolean.TRUE);
                }
            } else {
                if (inform) {
                    format.setIntValueById(38797313, 1);
                }
            }
        }
    }
    
    /**
     * Implements attribute access rules for layout controls.
     */
    protected static class ControlAccessor extends FormulaControl {
        
        /** Control accessed by this accessor */
        protected BorderFormat control;

        /**
         * control must be the BorderFormat that owns this accessor; the rules below read its format
         * kind and style set.
         */
        public ControlAccessor(BorderFormat control) {
            super(StyleConstants.controlPropertySpecs, StyleConstants.controlGroups);
            this.control = control;
        }

        /**
         * Protected constructor to be used within {@link #copyFor(TemplateContext)}.
         * 
         * @param control the control accessed by the copy
         * @param src the accessor to copy
         */
        protected ControlAccessor(BorderFormat control, ControlAccessor src) {
            super(src);
            this.control = control;
        }
        
        @Override
        public Object copy(TemplateContext iterator) {
            // The iterator must be a BorderFormat, or ClassCastException is thrown. The copy is
            // bound to it instead of the source control.
            return new ControlAccessor((BorderFormat)iterator, this);
        }
        
        @Override
        public boolean isParentVisible(int fullId) {
            // Bits 24 to 30 pick the group, and bit 31 is ignored. The cases here must stay in
            // step with getScopeValue.
            switch (fullId & 0x7f000000) {
            case 50331648:
                // Ids in this group get a scope default only under format kind 14.
                if (control.getFormatType() != 14) {
                    return false;
                }
                break;
            case 67108864:
                // a partitioned id refers to the plain item when that is enabled
                if ((fullId & 0x7ff00000) == 69206016 && (fullId & 0xf00) != 0
                        && isVisibleId(fullId & ~0xf00)) {
                    return true;
                }
                // Outside format kind 14 the partitioned fallback above is the only way to a
                // default in this group.
                if (control.getFormatType() != 14) {
                    return false;
                }
                // This single id gets a scope default, whose value getScopeValue reads from
                // 135270401.
                if (fullId == 67108867) {
                    return true;
                }
                break;
            case 134217728:
                // these ids are looked up in the parent style set
                switch (fullId & 0x7ff00000) {
                case 135266304:
                case 136314880:
                    // The id is moved into the style set's range. Bit 31 and bits 0 to 19 are kept
                    // and bits 20 to 30 become 0x72, so 0x8100005 becomes 0x7200005. Both the 0x81
                    // and 0x82 groups map to 0x72.
                    return control.styleSet.isVisibleWithParent(fullId & 0x800fffff | 0x7200000);
                case 137363456:
                    return control.styleSet.isVisibleWithParent(fullId & 0x800fffff | 0x7300000);
                case 138412032:
                    // The 0x7ffff000 test also requires bits 12 to 19 clear, so only ids like
                    // 0x84000nn with partition bits reach the fallback; 0x8400305 falls back to
                    // 0x8400005.
                    if ((fullId & 0x7ffff000) == 138412032 && (fullId & 0xf00) != 0
                            && isVisibleId(fullId & ~0xf00)) {
                        return true;
                    }
                    return control.styleSet.isVisibleWithParent(fullId & 0x800fffff | 0x7400000);
                default:
                    return super.isParentVisible(fullId);
                }
            default:
                break;
            }
            
            return super.isParentVisible(fullId);
        }

        @Override
        public Object parentValue(int fullId) {
            // Mirrors hasScopeDefault: each id that has a scope default there must get its value
            // here.
            switch (fullId & 0x7f000000) {
            case 50331648:
                if (control.getFormatType() != 14) {
                    return null;
                }
                break;
            case 67108864:
                if ((fullId & 0x7ff00000) == 69206016 && (fullId & 0xf00) != 0) {
                    int simpleId = fullId & ~0xf00;
                    if (isVisibleId(simpleId)) {
                        return getValueById(simpleId);
                    }
                }
                if (control.getFormatType() != 14) {
                    return null;
                }
                if (fullId == 67108867) {
                    return getValueById(135270401);
                }
                break;
            case 134217728:
                switch (fullId & 0x7ff00000) {
                case 135266304:
                case 136314880:
                    return control.styleSet.getValueById(fullId & 0x800fffff | 0x7200000);
                case 137363456:
                    return control.styleSet.getValueById(fullId & 0x800fffff | 0x7300000);
                case 138412032:
                    if ((fullId & 0x7ffff000) == 138412032 && (fullId & 0xf00) != 0) {
                        int simpleId = fullId & ~0xf00;
                        if (isVisibleId(simpleId)) {
                            return getValueById(simpleId);
                        }
                    }
                    return control.styleSet.getValueById(fullId & 0x800fffff | 0x7400000);
                default:
                    return super.parentValue(fullId);
                }
            default:
                break;
            }
            
            return super.parentValue(fullId);
        }
        
        @Override
        public boolean isVisibleInChain(int fullId) {
            // Four composite ids, each enabled unless its overriding item is enabled. These checks
            // must agree with the order in getRawValue.
            if ((fullId & 0x7f000000) == 134217728) {
                switch (fullId & 0x7fffff00) {
                case 138416384:
                    if (isVisibleId(138413569)) {
                        return false;
                    }
                    return isVisibleId(138412289) || isVisibleId(138412033);

                case 138416640:
                    if (isVisibleId(138413569)) {
                        return false;
                    }
                    return isVisibleId(138412545) || isVisibleId(138412033);

                case 138416896:
                    if (isVisibleId(138413313)) {
                        return false;
                    }
                    // The last two also count as enabled when the style set enables the matching
                    // item anywhere.
                    return isVisibleId(138412801) || isVisibleId(138412033)
                            || control.styleSet.isVisibleInChain(121639680);

                case 138417152:
                    if (isVisibleId(138413313)) {
                        return false;
                    }
                    return isVisibleId(138413057) || isVisibleId(138412033)
                            || control.styleSet.isVisibleInChain(121639936);

                default:
                    break;
                } // switch
            }
            
            return super.isVisibleInChain(fullId);
        }
        
        @Override
        public Object getOverrideValue(int fullId) {
            // Composite ids are redirected to the first enabled candidate, where the checked id is
            // the candidate plus 1. The low byte is kept, so 0x8401007 with only 0x8400101 enabled
            // becomes 0x8400107.
            switch (fullId & 0x7f000000) {
            case 134217728:
                // pick the first enabled item of the group, keeping the low byte
                switch (fullId & 0x7fffff00) {
                case 138416384: {
                    int itemId;
                    if (isVisibleId(138413569)) {
                        itemId = 138413568;
                    } else if (isVisibleId(138412289)) {
                        itemId = 138412288;
                    } else if (isVisibleId(138412033)) {
                        itemId = 138412032;
                    } else {
                        // With nothing enabled, the first candidate is used.
                        itemId = 138413568;
                    }
                    fullId = itemId | fullId & 0xff;
                    break;
                }
                case 138416640: {
                    int itemId;
                    if (isVisibleId(138413569)) {
                        itemId = 138413568;
                    } else if (isVisibleId(138412545)) {
                        itemId = 138412544;
                    } else if (isVisibleId(138412033)) {
                        itemId = 138412032;
                    } else {
                        itemId = 138413568;
                    }
                    fullId = itemId | fullId & 0xff;
                    break;
                }
                case 138416896: {
                    int itemId;
                    if (isVisibleId(138413313)) {
                        itemId = 138413312;
                    } else if (isVisibleId(138412801)) {
                        itemId = 138412800;
                    } else if (isVisibleId(138412033)) {
                        itemId = 138412032;
                    } else if (control.styleSet.isVisibleInChain(121639680)) {
                        // Here the style set is asked before falling back.
                        itemId = 138412800;
                    } else {
                        itemId = 138413312;
                    }
                    fullId = itemId | fullId & 0xff;
                    break;
                }
                case 138417152: {
                    int itemId;
                    if (isVisibleId(138413313)) {
                        itemId = 138413312;
                    } else if (isVisibleId(138413057)) {
                        itemId = 138413056;
                    } else if (isVisibleId(138412033)) {
                        itemId = 138412032;
                    } else if (control.styleSet.isVisibleInChain(121639936)) {
                        itemId = 138413056;
                    } else {
                        itemId = 138413312;
                    }
                    fullId = itemId | fullId & 0xff;
                    break;
                }
                default:
                    break;
                } // switch
                // Other ids in this group are read unchanged.
                return getValueById(fullId);
            // These ids are computed from the control and are never stored.
            case 1879048192:
            case 1962934272:
                return ArrayUtil.toInteger(control.getFormatType());
            case 1895825408:
                return ArrayUtil.toInteger(control.getTypeCode());
            case 1912602624:
                return ArrayUtil.toInteger(control
                        .getValueRange()[0]);
            default:
                return null;
            } // switch
        }
        
        @Override
        public Object defaultValue(Option item) {
            // The default comes from the template context, so the control needs a template by
            // then.
            if (item.getCode() == 50331648) {
                return control
                        .getTemplate().getContext().getStartBound();
            }
            
            return super.defaultValue(item);
        }

        @Override
        public int[] getItemDependencies(Option item) {
            // The choices offered for the kind item match what clampFormat keeps.
            if (item.getCode() == 1912602624) {
                return control.getValueRange();
            }
            
            return super.getItemDependencies(item);
        }
    }
}
