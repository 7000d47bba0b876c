package com.syrenix.api.generator;

import com.syrenix.api.dsm.DSMAttr;
import com.syrenix.api.dsm.DSMException;

/**
 * GOM Attribute: an attribute of a GOM element.
 *
 */

public interface GOMAttribute
{
    public Class CLASS = GOMAttribute.class;
    public Class ARRAY = GOMAttribute[].class;

    public DSMAttr getDSMAttr ();

    public String getName ();
    public String getDisplayName ();
    public int getValueType ();

    public Object getValue (GOMContext p_ctx) throws GeneratorException, DSMException;
    public Object[] getValues (GOMContext p_ctx) throws GeneratorException, DSMException;
}
