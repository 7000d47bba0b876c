package com.syrenix.data.any;

import com.syrenix.api.dsm.DSMElementBase;
import com.syrenix.api.dsm.DSMElementType;

/**
 * The root element of an {@link AnyDataSource}: an element of the model's root type with no
 * value, attributes or children of its own.
 */
final class AnyDataSourceInstance extends DSMElementBase
{
    AnyDataSourceInstance(AnyDataSource owner, DSMElementType type) {
        super(owner);
        setElementType(type);
    }
}
