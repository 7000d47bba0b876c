/*
 * Base GOMContext in which every accessor returns null except getDSMType, which asks getTemplate()
 * for its DSM type; getTemplate is not defined here. Subclasses override only the members they
 * support, so callers of the other members must handle a null result.
 */
package com.syrenix.api.generator;

import com.syrenix.api.dsm.DSM;
import com.syrenix.api.dsm.DSMElement;
import com.syrenix.api.dsm.DSMType;

/**
 * Abstract Default GOM Context.
 *
 */

public abstract class DefaultGOMContext implements GOMContext
{
    public GOMElement getContextElement ()
    {
        return null;
    }

    public GOMElement getImageMapElement ()
    {
        return null;
    }

    public GOMElement getRootElement ()
    {
        return null;
    }

    // CONTEXT BUILDING

    public GOMContext getParentContext ()
    {
        // The context lookups default to null, so code that walks up parent contexts has to stop
        // on null instead of assuming a chain exists.
        return null;
    }

    public GOMContext getRootContext  ()
    {
        return null;
    }

    public GOMContext getMainContext  ()
    {
        return null;
    }

    // ITERATE SUPPORT

    public GOMIterator getIterator ()
    {
        return null;
    }

    public GOMIterator[] getIterators ()
    {
        // The array getters return null rather than an empty array, so callers must check for null
        // before iterating.
        return null;
    }

    /**
     *  Section Block calling support
     */
    public GOMSectionBlock getSectionBlock ()
    {
        return null;
    }

    public GOMSectionBlock[] getSectionBlocks ()
    {
        return null;
    }

    /**
     *  Stock Section support
     */
    public GOMStockSection getStockSectionCall ()
    {
        return null;
    }

    public GOMStockSection[] getStockSectionCalls ()
    {
        return null;
    }

    public GOMOutputInfo getOutputInfo ()
    {
        return null;
    }

    public ProgressIndicator getProgressIndicator ()
    {
        return null;
    }

    public GOMElement createElement (DSMElement p_el)
    {
        // By default no GOMElement is made for the given DSMElement; a subclass has to override
        // this to build one.
        return null;
    }

    // the DSM type is taken from the context's template
    public DSMType getDSMType ()
    {
        // No null check is made, so if getTemplate() returns null this throws
        // NullPointerException.
        return getTemplate ().getDsmType ();
    }

    public DSM getDataSource ()
    {
        return null;
    }

    public String getText (int p_kind)
    {
        // This default ignores p_kind.
        return null;
    }
}
