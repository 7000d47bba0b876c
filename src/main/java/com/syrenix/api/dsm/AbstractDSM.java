/*
 * Default DSM parts: no name, no labels, a close that does nothing, a createElement that throws
 * DSMException, and a context list holding only this object, which is itself a FlexQueryContext.
 */
package com.syrenix.api.dsm;

import com.syrenix.api.flexquery.FlexQueryContext;

/**
 * Simple abstract implementation of the DSM interface.
 */
public abstract class AbstractDSM implements DSM, FlexQueryContext
{
    public String getName()
    {
        return null;
    }


    public FlexQueryContext[] getContexts()
    {
        return new FlexQueryContext[] { this };
    }


    public MapDSMElement createElement() throws DSMException
    {
        throw new DSMException("#CUSTOM elements are not supported !");
    }


    public void close()
    {
    }


    public String getLabel(int labelIndex)
    {
        return null;
    }
}
