/*
 * Interface for a DSM element as the generator sees it: the wrapped DSM element, its type, name,
 * id, attributes and parent; attribute values are read within a GOMContext.
 */
package com.syrenix.api.generator;

import com.syrenix.api.dsm.DSMElement;
import com.syrenix.api.dsm.DSMException;

/**
 * GOM Element: a DSM element as the generator sees it.
 *
 */

public interface GOMElement
{
    /**
     * GeneratorFunction passes CLASS to FlexQueryBase as the result class of its queries.
     */
    public Class CLASS = GOMElement.class;
    public Class ARRAY = GOMElement[].class;

    public DSMElement getDSMElement ();
    public GOMElementType getElementType () throws DSMException;

    public String getName ();
    public Object getId ();

    // attributes

    public boolean hasAttribute (String p_name);
    public GOMAttribute getAttribute (String p_name) throws DSMException;
    /**
     * Unlike getAttribute, this takes the generator context and may also throw GeneratorException.
     */
    public Object getAttributeValue (GOMContext p_ctx, String p_name) throws GeneratorException, DSMException;
    public Object[] getAttributeValues (GOMContext p_ctx, String p_name) throws GeneratorException, DSMException;

    public GOMElement getParent () throws DSMException;
}
