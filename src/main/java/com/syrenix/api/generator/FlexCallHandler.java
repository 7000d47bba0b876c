package com.syrenix.api.generator;

import com.syrenix.api.SyreNixException;

/**
 * Interface of the user classes called from templates by their class name (the 'callForName'
 * function). One instance is created per class and data source; it is initialized before its
 * first call and disposed when the generator finishes.
 *
 */

public interface FlexCallHandler
{
    public void initCallHandler (GOMContext p_context) throws SyreNixException;

    public Object execCall (GOMContext p_context, Object[] p_args) throws SyreNixException;

    public void disposeCallHandler ();
}
