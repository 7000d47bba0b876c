/*
 * Iterates over an Enumeration of DSMElement values and wraps each one as an ElementNode built
 * from the owning element's DSM context, with that element as parent. A one-node lookahead lets
 * hasMore answer without losing the node that nextNode later returns. Instances are pooled: of
 * takes one from GeneratorEngine.pathCache or creates it, and reset clears it and puts it back, so
 * an iterator must not be used after reset.
 */
package com.syrenix.generator.element;

import com.syrenix.api.dsm.DSMElement;
import com.syrenix.api.dsm.DSMException;

import java.util.Enumeration;
import java.util.NoSuchElementException;

final class DSMElementIterator extends NodeSequence
{
    private ElementNode m_element;

    private Enumeration m_elements;

    private DsmContext m_context;

    /**
     * Node fetched ahead by hasMore and not yet returned; null when nothing is buffered.
     */
    private ElementNode m_forward = null;

    //-------------------------------------------------------------------------

    private DSMElementIterator()
    {
    }

    static DSMElementIterator of(ElementNode element, Enumeration values)
    {
        DSMElementIterator result =
            (DSMElementIterator) GeneratorEngine.pathCache.poll();

        if (result == null)
        {
            result = new DSMElementIterator();
        }

        result.m_element = element;
        result.m_context = element.getDsmContext();
        result.m_elements = values;

        return result;
    }

    public void reset()
    {
        this.m_element = null;
        this.m_context = null;
        this.m_elements = null;
        if (this.m_forward != null)
        {
            // A buffered node that was never handed out is released before the iterator goes back
            // to the pool.
            this.m_forward.release();
        }
        this.m_forward = null;
        GeneratorEngine.pathCache.put(this);
    }

    public boolean hasMore() throws DSMException
    {
        if (m_forward == null)
        {
            m_forward = fetchNext();
        }

        return m_forward != null;
    }

    public ElementNode nextNode() throws DSMException
    {
        ElementNode current =
            m_forward != null ? m_forward : fetchNext();

        m_forward = null;

        if (current != null)
        {
            return current;
        }

        // Reached when the enumeration is exhausted.
        throw new NoSuchElementException();
    }

    private ElementNode fetchNext() throws DSMException
    {
        if (m_elements.hasMoreElements() == false)
        {
            return null;
        }

        DSMElement candidate = (DSMElement) m_elements.nextElement();

        return ElementNode.create(m_context, candidate, m_element);
    }
}
