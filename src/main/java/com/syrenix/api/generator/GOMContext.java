package com.syrenix.api.generator;

import com.syrenix.api.dsm.DSMElement;
import com.syrenix.api.template.TemplateParamContext;

/**
 * GOM Context: the state of the generator as seen by the FlexQuery expressions of a template
 * (the current element, the iterators, section blocks and stock-section calls that enclose it).
 *
 */

public interface GOMContext extends TemplateParamContext
{
    public Class CLASS = GOMContext.class;

    public GOMElement getContextElement ();
    public GOMElement getImageMapElement ();
    public GOMElement getRootElement ();

    // CONTEXT BUILDING

    public GOMContext getParentContext ();
    public GOMContext getRootContext ();
    public GOMContext getMainContext ();

    // ITERATE SUPPORT

    public GOMIterator getIterator ();
    public GOMIterator[] getIterators ();

    public GOMSectionBlock getSectionBlock ();
    public GOMSectionBlock[] getSectionBlocks ();

    public GOMStockSection getStockSectionCall ();
    public GOMStockSection[] getStockSectionCalls ();

    public GOMOutputInfo getOutputInfo ();
    public ProgressIndicator getProgressIndicator ();

    /**
     * Returns the GOM element that wraps the given DSM element.
     */
    public GOMElement createElement (DSMElement p_el);
}
