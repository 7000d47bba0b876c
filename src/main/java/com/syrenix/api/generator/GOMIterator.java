package com.syrenix.api.generator;

/**
 * GOM Iterator: an iteration over the items (elements, attributes, values) of an iterator
 * section, as it is seen by the expressions inside it.
 *
 */

public interface GOMIterator
{
    public Class CLASS = GOMIterator.class;
    public Class ARRAY = GOMIterator[].class;

    public GOMIterator getParentIterator ();
    public Object getItemAt (int p_pos);
}
