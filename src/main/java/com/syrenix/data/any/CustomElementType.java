package com.syrenix.data.any;

import com.syrenix.api.dsm.DSMElement;
import com.syrenix.api.dsm.DSMElementBase;
import com.syrenix.api.dsm.DSMElementTypeBase;

/**
 * Element type of the custom elements of an any data source.
 */
public final class CustomElementType extends DSMElementTypeBase
{
    public String getTypeName() {
        return "#CUSTOM";
    }

    public int getDepth() {
        return 13;
    }

    public boolean isReadOnly() {
        return true;
    }

    public boolean isAllowedIn(DSMElement parent) {
        // Any DSMElementBase may contain custom elements; other parents and null are rejected.
        return parent instanceof DSMElementBase;
    }
}
