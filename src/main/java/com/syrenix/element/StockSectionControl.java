/*
 * An element whose section choice lives in a StockSectionSelector bound to it, with each lifecycle
 * step handed on to that selector. onEvent and resolve run the superclass first and then the
 * selector, readProperty lets the selector claim a field before the superclass sees it, and
 * writeExtra writes only the selector's fields.
 */
package com.syrenix.element;

import com.syrenix.api.SyreNixException;
import com.syrenix.api.template.TemplateException;
import com.syrenix.data.ElementType;
import com.syrenix.util.Messages;

import java.io.IOException;

public class StockSectionControl extends AltFormulaElement
{
    private StockSectionSelector sectionHandler;
    
    public StockSectionControl()
    {
        sectionHandler = new StockSectionSelector(this);
    }

    private StockSectionControl(StockSectionControl that)
    {
        super(that);
        // The copy gets its own selector, built from the source's and bound to the new instance
        // rather than shared with it.
        sectionHandler = new StockSectionSelector(this, that.sectionHandler);
    }

    protected String describe()
    {
        return Messages.format("Call Stock-Section %1% Control", sectionHandler.toString());
    }
    
    public StockSectionSelector getSectionHandler() 
    {
        return sectionHandler;
    }

    public int getKind()
    {
        return KIND_CALL_STOCK_SECTION_CONTROL;
    }
    
    public BaseElement copy()
    {
        return new StockSectionControl(this);
    }
    
    public boolean accepts(ElementType type) 
    {
        return sectionHandler.matches(type);
    }
 
    public boolean hasTarget()
    {
        // There is a target only when a root rule exists and the selector reports itself valid.
        return (getRootRule() != null && sectionHandler.isValid());
    }

    public void onEvent(int type, Object [] args)
    {
        super.onEvent(type, args);
        sectionHandler.handleEvent(type, args);
    }
    
    public void resolve() throws SyreNixException
    {
        super.resolve();
        sectionHandler.resolve();
    }

    public boolean readProperty(int type, TemplateReader rdr) throws TemplateException, IOException
    {
        return sectionHandler.readField(type, rdr) ? true : super.readProperty(type, rdr);
    }
    
    protected void writeExtra(TemplateWriter wr)
    {
        sectionHandler.write(wr);
    }
}
