package com.syrenix.api.generator;

import com.syrenix.api.dsm.DSMElement;
import com.syrenix.api.dsm.DSMElementType;
import com.syrenix.api.dsm.DSMException;

/**
 * GOM Element: a DSM element as the generator sees it.
 *
 */

public interface GOMElement
{
    public Class CLASS = GOMElement.class;
    public Class ARRAY = GOMElement[].class;

    public DSMElement getDSMElement ();
    public DSMElementType getDSMElementType ();
    public GOMElementType getElementType () throws DSMException;

    public String getName ();
    public Object getId ();

    // element value

    public Object getValue (GOMContext p_ctx) throws GeneratorException, DSMException;
    public Object[] getValues (GOMContext p_ctx) throws GeneratorException, DSMException;

    // attributes

    public boolean hasAttribute (String p_name);
    public GOMAttribute getAttribute (String p_name) throws DSMException;
    public Object getAttributeValue (GOMContext p_ctx, String p_name) throws GeneratorException, DSMException;
    public Object[] getAttributeValues (GOMContext p_ctx, String p_name) throws GeneratorException, DSMException;

    // element tree

    public GOMElement getParent () throws DSMException;
    public GOMElement[] getAncestors () throws DSMException;
    public GOMElement getPredecessor ();
    public GOMElement[] getPredecessors ();

    // user properties

    public Object putProperty (String p_name, Object p_value);
    public Object getProperty (String p_name);
    public boolean hasProperty (String p_name);
    public Object removeProperty (String p_name);

    public GOMImageMapArea[] getImageMapAreas () throws DSMException;
}
