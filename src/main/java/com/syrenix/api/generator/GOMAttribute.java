package com.syrenix.api.generator;

import com.syrenix.api.dsm.DSMAttr;

/**
 * GOM Attribute: an attribute of a GOM element.
 *
 */

public interface GOMAttribute
{
    public Class CLASS = GOMAttribute.class;

    public DSMAttr getDSMAttr ();
}
