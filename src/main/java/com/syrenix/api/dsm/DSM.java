package com.syrenix.api.dsm;

import com.syrenix.api.flexquery.FlexQueryContext;
import com.syrenix.api.generator.GOMElementType;

/**
 * A DSM hands out its root element, its query contexts and custom elements, and is loaded before
 * use.
 */
public interface DSM
{
    public static Class CLASS = DSM.class;


    public String getName();

    public DSMType getDsmType();

    public DSMElement getRootElement();

    public DSMElement findElement(Object data, GOMElementType[] params);

    /**
     * AbstractDSM answers with a new one-element array holding the DSM itself.
     */
    public FlexQueryContext[] getContexts();

    /**
     * Creates a MapDSMElement element for the DSM
     * @return a new MapDSMElement
     * @throws DSMException if MapDSMElement cannot be created for the associated DSM
     */
    public MapDSMElement createElement() throws DSMException;

    /**
     * AbstractDSM gives an empty close that declares no exception.
     */
    public void close() throws DSMException;
}
