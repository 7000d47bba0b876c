/*
 * Resolves inherited style values for a control from up to three tracked options (a base cell, a
 * total cell and a stored percentage) before falling back to the Registry's own lookup. onInit
 * makes this control the owner of those options, and optionChanged keeps the three fields in step,
 * holding each option only while it has a stored value. isParentVisible, parentValue and
 * parentEntry, with findChild, group a style id by its top bits and consult the percentage, the
 * base cell or its explicit format, and then the total cell. dispatch handles rescale, style
 * import, content import, init and conversion events, rebinding style references by name; the init
 * and content-import events also set the renderContext the lookups use.
 */
package com.syrenix.element;

import java.util.Collection;
import java.util.Iterator;

import com.syrenix.util.ArrayUtil;
import com.syrenix.util.LengthUnit;
import com.syrenix.model.Attribute;
import com.syrenix.model.ValueScope;
import com.syrenix.model.Listener;
import com.syrenix.model.Option;
import com.syrenix.model.Registry;

public class FormulaControl extends Registry implements Listener
{
    /**
     * Holds the option with code 16777216 while it has a stored value, else null; that stored
     * value is read as a NamedStyle wherever the field is used.
     */
    private ConstantElement baseCell = null;
    /**
     * Holds the option with code 50331648 while it has a stored value, else null; its NamedStyle
     * is consulted after the base cell's.
     */
    private ConstantElement totalCell = null;
    /**
     * Holds the option with code 34668546 while it has a stored value; while set, the 34668545
     * value is derived from it as a percentage of the render context's float attribute.
     */
    private TemplateProperty percentValue = null;
    
    /**
     * Also swapped for one lookup by getWithContext and replaced by the init and content-import
     * events; while it is null, the percentage lookups use 10.0 as their base.
     */
    protected TemplateImpl renderContext = null; // set when the control is instantiated or validated
    
    public FormulaControl()
    {
    }
    
    public FormulaControl(TemplateProperty [] fields)
    {
        super(fields);
    }
    
    public FormulaControl(TemplateProperty [] fields, Attribute [] deps)
    {
        super(fields, deps);
    }
    
    public FormulaControl(TemplateProperty [][] rows)
    {
        super(rows);
    }
        
    public FormulaControl(TemplateProperty [][] rows, Attribute [][] groups)
    {
        super(rows, groups);
    }

    /**
     * Field initializers run after super(that) returns, so the copy starts with the three cached
     * options and renderContext null, whatever the superclass constructor did.
     */
    protected FormulaControl(FormulaControl that)
    {
        super(that);
    }
    
    /**
     * Claims ownership of each tracked option present in the registry, using the same codes
     * optionChanged switches on; an id with no item is skipped and its field stays null.
     */
    protected void onInit()
    {
        Option nc;
        if ((nc=getItemById(16777216)) != null)
            nc.setOwner(this);
        if ((nc=getItemById(50331648)) != null)
            nc.setOwner(this);
        if ((nc=getItemById(34668546)) != null)
            nc.setOwner(this);
    }
    
    /**
     * Caches the option in the field for its code only while it has a stored value and clears the
     * field otherwise; other codes are ignored. The casts assume each code's option has the cast
     * type.
     */
    public void optionChanged(Option nc)
    {
        switch (nc.getCode())
        {
            case 16777216:
                baseCell = nc.hasStoredValue() ? (ConstantElement)nc : null;
                break;

            case 50331648:
                totalCell = nc.hasStoredValue() ? (ConstantElement)nc : null;
                break;
            
            case 34668546:
                percentValue = nc.hasStoredValue() ? (TemplateProperty)nc : null;
                break;
        }
    }
    
    public Object clone()
    {
        return new FormulaControl(this);
    }
    
    /**
     * Same result as clone; the context argument is not used.
     */
    public Object copy(TemplateContext ctx)
    {
        return new FormulaControl(this);
    }

    /**
     * Masks are tried in array order and the first one that covers every bit of pair decides: the
     * bits of code under that mask must equal pair. With a mask of 0xF0, pair 0x30 matches code
     * 0x35 but not code 0x45. A zero pair, or one that no mask covers, gives false.
     */
    public boolean matchesPair(int code, int pair)
    {
        if (pair != 0)
        {
            for (int i=0; i < StyleConstants.unitMaskValues.length; i++)
            {
                int mask = StyleConstants.unitMaskValues[i];
                if ((pair & mask) == pair)
                {
                    return (code & mask) == pair;
                }
            }
        }
        return false;
    }

    /**
     * Returns the value under the id only if it is a NamedStyle, so a missing value and a value of
     * another type both give null.
     */
    public final NamedStyle getCell(int style)
    {
        Object val = getValueById(style);
        return (val instanceof NamedStyle) ? (NamedStyle)val : null;
    }
    
    /**
     * Returns true when one of the tracked options supplies the style id, otherwise asks the
     * superclass. The group is the id's top bits: 34668546 & 0x7f000000 = 33554432, so 34668546
     * and 34668545 fall in the 33554432 group.
     */
    public boolean isParentVisible(int style)
    {
        NamedStyle cell;
        switch (style & 0x7f000000)
        {
            // In this group 34668546 is always supplied and 34668545 only while a percentage is
            // stored; other ids, and 34668545 without one, go on to the base cell and then the
            // total cell.
            case 33554432:
                switch (style)
                {
                    case 34668545:
                        if (percentValue != null)
                            return true;
                        break;
                        
                    case 34668546:
                        return true;
                }
                
                if (baseCell != null)
                {                  
                    cell = (NamedStyle)baseCell.getStoredValue();
                    // With an explicit format, the NamedStyle read by id 50331648 answers alone
                    // when there is one; only if that read gives none does the base cell itself
                    // answer.
                    if (cell.hasExplicitFormat())
                    {
                        NamedStyle format = getCell(50331648);
                        if (format != null)
                            return format.isVisibleWithParent(style);
                    }
                    if (cell.isVisibleWithParent(style))
                        return true;
                }
                
                // The total cell counts in this group unless the int under id 1879048192 is 8; in
                // the 67108864 group below it counts with no such test.
                if (totalCell != null && getInt(1879048192) != 8)
                {
                    cell = (NamedStyle)totalCell.getStoredValue();
                    if (cell.isVisibleWithParent(style))
                        return true;
                }
                break;
                
            case 67108864:
                if (totalCell != null)
                {
                    cell = (NamedStyle)totalCell.getStoredValue();
                    if (cell.isVisibleWithParent(style))
                        return true;
                }
                break;
        }
        
        return super.isParentVisible(style);
    }
    
    /**
     * Uses the same sources in the same order as isParentVisible for the 33554432 and 67108864
     * groups, returning the value of the first one that supplies the style, and adds a case for
     * the 16777216 group.
     */
    public Object parentValue(int style)
    {
        NamedStyle cell;
        switch (style & 0x7f000000)
        {
            // For the 16777216 group the render context's global scope is returned while a total
            // cell is set and the int under 1879048192 is not 8.
            case 16777216:
                if (totalCell != null && getInt(1879048192) != 8)
                    return renderContext.getGlobalScope();
                break;
                
            case 33554432:
                switch (style)
                {
                    case 34668545:
                        if (percentValue != null)
                        {
                            // Example: a stored 50 with a context attribute of 10.0 gives 10.0 *
                            // 50 / 100 = 5.0 before ArrayUtil.roundSize. Without a render context
                            // the base is 10.0.
                            float pctg = ((Number)percentValue.getStoredValue()).floatValue();
                            float base = ((renderContext != null) ? renderContext.getFloatAttribute() : 10.0f); 
                            
                            return new Float(ArrayUtil.roundSize(base * pctg / 100.0f));
                        }
                        break;
                        
                    case 34668546:
                    {
                        // Inverse of the 34668545 case, giving the derived value as a percentage
                        // of the same base. Example: getFloat(34668545) of 5.0 with base 10.0
                        // gives 5.0 / 10.0 * 100 = 50 before ArrayUtil.round.
                        float val = getFloat(34668545);
                        float max = ((renderContext != null) ? renderContext.getFloatAttribute() : 10.0f);
                        
                        return new Float(ArrayUtil.round(val / max * 100.0f));
                    }
                }
                
                if (baseCell != null)
                {                  
                    cell = (NamedStyle)baseCell.getStoredValue();
                    if (cell.hasExplicitFormat())
                    {
                        NamedStyle format = getCell(50331648);
                        if (format != null)
                            return format.getValueInContext(style, renderContext);
                        // fall down to next level
                    }
                    if (cell.isVisibleWithParent(style))
                        return cell.getValueInContext(style, renderContext);
                }
                
                if (totalCell != null && getInt(1879048192) != 8)
                {
                    cell = (NamedStyle)totalCell.getStoredValue();
                    if (cell.isVisibleWithParent(style))
                        return cell.getValueInContext(style, renderContext);
                }
                break;
                
            case 67108864:
                if (totalCell != null)
                {
                    cell = (NamedStyle)totalCell.getStoredValue();
                    // In this group the total cell's own value by id is returned, without the
                    // render context used in the group above.
                    if (cell.isVisibleWithParent(style))
                        return cell.getValueById(style);
                }
                break;
        }
        
        return super.parentValue(style);
    }
    
    /**
     * Returns the scope that owns a style's value: this control for the derived and tracked cases,
     * a cell's entry owner, or the Registry's answer.
     */
    protected ValueScope parentEntry(int style)
    {
        ValueScope owner;
        switch (style & 0x7f000000)
        {
            case 16777216:
                if (totalCell != null && getInt(1879048192) != 8)
                    return this;
                break;
                
            case 33554432:
                // Every branch of this inner switch returns, so the 33554432 group never reaches
                // the 67108864 case.
                switch (style)
                {
                    case 34668545:
                        if (percentValue != null)
                            return this;
                        
                        // Without a stored percentage, 34668545 goes to whatever findChild
                        // reports; if that is a NamedStyle in which 34668546 is visible, this
                        // control claims the id when the cell for the style's kind is set (kind 0
                        // needs totalCell, kind 1 needs baseCell), and otherwise the Registry
                        // decides.
                        owner = findChild(style);
                        if (owner instanceof NamedStyle && owner.isVisibleId(34668546))
                        {
                            switch (((NamedStyle)owner).getKind())
                            {
                                case 0:
                                    if (totalCell != null)
                                        return this;
                                    break;

                                case 1:
                                    if (baseCell != null)
                                        return this;
                                    break;
                            }
                            return super.parentEntry(style);
                        }
                        return owner;
                        
                    case 34668546:
                        return this;
                        
                    default:
                        return findChild(style);
                }
                
            case 67108864:
                if (totalCell != null)
                {
                    NamedStyle cell = (NamedStyle)totalCell.getStoredValue();
                    // Only a non-null owner from the total cell is returned; a null falls through
                    // to the Registry.
                    if ((owner = cell.getEntryOwner(style)) != null)
                        return owner;
                }
                break;
        }
        
        return super.parentEntry(style);
    }
    
    /**
     * Walks the same chain as parentValue: the base cell's explicit format, the base cell, then
     * the total cell unless the int under 1879048192 is 8, and finally the Registry. A result from
     * the explicit-format branch is returned as it is, even null, with no further fallback.
     */
    private ValueScope findChild(int style)
    {
        ValueScope p;
        NamedStyle cell;
 
        if (baseCell != null)
        {
            cell = (NamedStyle)baseCell.getStoredValue();
            if (cell.hasExplicitFormat())
            {
                NamedStyle format = getCell(50331648);
                if (format != null)
                    return format.getEntryOwner(style);
            }
            
            if ((p=cell.getEntryOwner(style)) != null)
                return p;
        }

        if (totalCell != null && getInt(1879048192) != 8)
        {
            if ((p=((NamedStyle)totalCell.getStoredValue()).getEntryOwner(style)) != null)
                return p;
        }
        
        return super.parentEntry(style);
    }
    
    /**
     * Reads a value as getValueById does, with the given template as the render context of the
     * lookups that need one (the default style and the base font size).
     */
    public Object getWithContext(int style, TemplateImpl context)
    {
        // The previous context is restored in finally, so an exception from the lookup still
        // leaves renderContext as it was, and nested calls unwind in reverse order.
        TemplateImpl saved = renderContext;
        renderContext = context;
        try
        {
            return getValueById(style);
        }
        finally
        {
            renderContext = saved;
        }
    }

    // ---------- Listener ----------

    public Object defaultValue(Option dep)
    {
        // Dependency code 34603009 defaults to the value under id 219152385; every other
        // dependency gets the Registry's default.
        return dep.getCode() == 34603009 ? getValueById(219152385) : super.defaultValue(dep);
    }

    // -----------------------------------------------
    public void dispatch(int typeId, Object [] args)
    {
        // Each event id fixes how args is cast: 0 takes two LengthUnits, 1 a StyleSheet, 2 and 4 a
        // TemplateImpl, and 9 an Integer and a TemplateImpl. Other ids do nothing.
        switch (typeId)
        {
            case 0:         // rescale
                rescaleItems((LengthUnit)args[0], (LengthUnit)args[1]); 
                break;
                
            case 1:          // import styles
                StyleSheet sheet = (StyleSheet)args[0]; 
                Collection items = getItems();
                for (Iterator it=items.iterator(); it.hasNext();)
                {
                    TemplateProperty nc = (TemplateProperty)it.next();
                    // Only items of type 100 hold style references; items of other types are left
                    // alone.
                    switch (nc.getType())
                    {
                        case 100: 
                            if (nc.hasStoredValue())
                            {
                                NamedStyle s1 = (NamedStyle)nc.getStoredValue(); 
                                String name = s1.getName();
                                int mode = s1.getKind();
                                // Rebinding tries the name and kind first, then the item's linked
                                // object. When both fail, the value is cleared and the name is
                                // kept as the invalid value, which the later import events use to
                                // retry.
                                NamedStyle s2 = sheet.findByNameAndType(name, mode);
                                if (s2 == null)
                                    s2 = sheet.getTyped(s1.getLinkedObject(), mode);    // keep object link when match name not found
                                if (s2 != null)
                                {
                                    nc.setStoredValue(s2);
                                }
                                else
                                {
                                    nc.clearStoredValue();
                                    nc.setInvalidValue(name);
                                }
                            }
                            else
                            {
                                // An unresolved item is retried only when its link is a String,
                                // using the item's getStyleKind as the kind.
                                Object link = nc.getInvalidValue();
                                if (link instanceof String)
                                {
                                    NamedStyle s1 = sheet.findByNameAndType((String)link, ((ConstantElement)nc).getStyleKind());
                                    if (s1 != null)
                                        nc.setStoredValue(s1);
                                }
                            }
                            break;
                    }
                }
                break;
 
            case 2:     // import content
                renderContext = (TemplateImpl)args[0];
                // sheet and items are the variables declared in case 1; Java scopes them to the
                // whole switch, so each later case assigns them before use.
                sheet = renderContext.getSymbolTable();  
                items = getItems();
                for (Iterator it=items.iterator(); it.hasNext();)
                {
                    TemplateProperty nc = (TemplateProperty)it.next();
                    switch (nc.getType())
                    {
                        case 100: 
                            Object name = nc.getInvalidValue();
                            if (name != null) // link to style not found when loading template
                            {
                                // Retries with getTyped, passing the kept invalid value and the
                                // item's style kind; an item that still finds nothing stays
                                // unresolved.
                                NamedStyle s1 = sheet.getTyped(name, ((ConstantElement)nc).getStyleKind());
                                if (s1 != null)
                                    nc.setStoredValue(s1);
                            }
                            break;
                    }
                }       
                break;

            case 4:    // init
                renderContext = (TemplateImpl)args[0];
                sheet = renderContext.getSymbolTable();  
                items = getItems();
                for (Iterator it=items.iterator(); it.hasNext();)
                {
                    TemplateProperty nc = (TemplateProperty)it.next();
                    if (nc.getType() == 100)
                    {
                        if (nc.hasStoredValue())
                        {
                            NamedStyle s1 = (NamedStyle)nc.getStoredValue(); 
                            String name = s1.getName();
                            // Unlike case 1, there is no fallback to the linked object: a miss on
                            // name and kind clears the value and keeps the name.
                            NamedStyle s2 = sheet.findByNameAndType(name, s1.getKind());
                            if (s2 != null)
                            {
                                nc.setStoredValue(s2);
                            }
                            else
                            {
                                nc.clearStoredValue();
                                nc.setInvalidValue(name);
                            }
                        }
                    }
                }
                break;
            
            case 9:
                // The conversion runs only when the Integer in args[0] is 274 or less, and it
                // rounds with the layout unit of the TemplateImpl in args[1].
                if (((Integer)args[0]).intValue() <= 274)
                {
                    LengthUnit u = ((TemplateImpl)args[1]).layout;
                    items = getItems();
                    for (Iterator it=items.iterator(); it.hasNext();)
                    {
                        TemplateProperty nc = (TemplateProperty)it.next();
                        // Only items with limit 2 and a stored number are touched; their code bits
                        // under 0x7ff00000 must match one of the listed groups.
                        if (nc.getLimit() == 2 && nc.hasStoredValue())
                        {
                            switch (nc.getCode() & 0x7ff00000)
                            {
                                case 70254592:
                                case 71303168:
                                case 101711872:
                                case 104857600:
                                case 119537664:
                                case 136314880:
                                case 153092096:
                                case 154140672:
                                case 168820736:
                                case 187695104:
                                case 235929600:
                                case 236978176:
                                case 286261248:
                                    float val = ((Number)nc.getStoredValue()).floatValue();
                                    // The stored number is divided by 1.2 and rounded by the
                                    // layout unit; for example, 12.0 becomes 10.0 before
                                    // roundValue.
                                    nc.setStoredValue(new Float(u.roundValue(val / 1.2F)));
                            }
                        }
                    }
                }
                break;
        }
    }
}
