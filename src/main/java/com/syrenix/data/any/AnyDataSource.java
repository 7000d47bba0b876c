/*
 * Supplies the DSM instance of an AnyModelType. It holds the model, one root element created at
 * construction, and a stack of spare AnyDataSourceElement objects. getCachedElement reuses one of
 * those before allocating a new element, and an element goes back onto the stack when it is reset.
 */
package com.syrenix.data.any;

import com.syrenix.api.dsm.AbstractDSM;
import com.syrenix.api.dsm.DSMElement;
import com.syrenix.api.dsm.DSMElementBase;
import com.syrenix.api.dsm.DSMType;
import com.syrenix.api.generator.GOMElementType;
import com.syrenix.util.ObjectStack;

/**
 * The DSM instance of {@link AnyModelType}.
 */
public final class AnyDataSource extends AbstractDSM
{
    AnyModelType model;
    private AnyDataSourceInstance element;
    ObjectStack cache = new ObjectStack();

    public AnyDataSource(AnyModelType model) {
        this.model = model;
        element = new AnyDataSourceInstance(this, model.elementType);
    }

    public DSMType getDsmType() {
        return model;
    }

    public DSMElement getRootElement() {
        return element;
    }

    public DSMElementBase getCachedElement() {
        // Reuses a previously reset element when the stack yields one; otherwise it makes a new
        // element bound to this source.
        AnyDataSourceElement cached = (AnyDataSourceElement) cache.pop();
        if (cached != null)
            return cached;
        return new AnyDataSourceElement(this);
    }

    public DSMElement findElement(
        Object o, GOMElementType[] unused_types)
    {
        return o instanceof DSMElement ? (DSMElement) o : null;
    }
}
