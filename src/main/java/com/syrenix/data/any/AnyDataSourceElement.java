/*
 * Generic element of an AnyDataSource; its DSM is the owning source and its type is the model's
 * CustomElementType.
 */
package com.syrenix.data.any;

import com.syrenix.api.dsm.DSM;
import com.syrenix.api.dsm.DSMElementBase;
import com.syrenix.api.dsm.DSMElementType;

/**
 * A {@link DSMElementBase} implementation.
 */
public final class AnyDataSourceElement extends DSMElementBase
{
    private AnyDataSource owner;

    public AnyDataSourceElement(AnyDataSource owner) {
        this.owner = owner;
    }

    public void reset() {
        super.reset();
        // Returns this element to the owner's stack, from which getCachedElement may hand it out
        // again.
        owner.cache.push(this);
    }

    public DSM getDSM() {
        return owner;
    }

    public DSMElementType getElementType() {
        return owner.model.customType;
    }
}
