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

    public GOMElement getContextElement ();
    public GOMIterator getParentIterator ();

    public Object[] getItems ();
    public int getNumItems ();
    public Object getCurrentItem ();
    public int getItemNo ();
    public boolean isFirstItem ();
    public boolean isLastItem ();
    public Object getPreviousItem ();
    public Object getNextItem ();
    public Object getItemAt (int p_pos);
}
