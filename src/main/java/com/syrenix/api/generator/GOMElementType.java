package com.syrenix.api.generator;

import com.syrenix.api.dsm.DSMElementType;

/**
 * GOM Element Type: an element type of the template's data model.
 *
 */

public interface GOMElementType
{
    public Class CLASS = GOMElementType.class;
    public Class ARRAY = GOMElementType[].class;

    public DSMElementType getDSMElementType ();

    public String getName ();
    public String getGlobalName ();
    public String getDisplayName ();
    public String getPrintName ();
    public boolean isLocal ();

    public String getSmallIconName ();
    public String getBigIconName ();
}
