package com.syrenix.javadoc.doclet;

import com.syrenix.api.dsm.MapDSMElement;
import com.syrenix.api.dsm.DSM;
import com.syrenix.api.dsm.DSMElementType;

/**
 * DocDocument is the document element of the Javadoc
 * model.
 */      
public final class DocDocument extends MapDSMElement
{
    /**
     * DSM this document belongs to.
     */      
    private JavadocDsm model;

    /**
     * Associates this document with the given DSM.
     */      
    void setModel(JavadocDsm model)
    {
        this.model = model;
    }

    /**
     * Cleanup the instance and release it into pool.
     */      
    public void reset()
    {
        // Order matters: state is cleared before the instance returns to queryPool, so the pool
        // keeps no DSM reachable. Until setModel is called again, getContext returns null and
        // getElementType fails.
        super.reset();
        this.model = null;
        JavadocDsm.queryPool.release(this);
    }

    /**
     * Returns parent DSM.
     */      
    public DSM getDSM()
    {
        return model;
    }

    /**
     * Returns default element type of the document's
     * model.
     */      
    public DSMElementType getElementType()
    {
        return model.defaultElementKind;     
    }
}
