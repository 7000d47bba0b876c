/*
 * Pooled iterator that turns an Enumeration of DSMElement objects into ElementContext values. Each
 * value is built against the start context and its document model, and one element is held as
 * lookahead.
 */
package com.syrenix.expression;

import com.syrenix.api.dsm.DSMElement;
import com.syrenix.api.dsm.DSMException;

import java.util.Enumeration;
import java.util.NoSuchElementException;

final class DSMElementIterator extends ElementIterator {

  private ElementContext start;

  private DocumentModel schema;

  private Enumeration elements;

  private ElementContext peeked = null;

  private DSMElementIterator() {
  }

  /**
   * Reuses a pooled instance when one is available; every field is reassigned here, so none
   * carries over from earlier use.
   */
  static DSMElementIterator of(ElementContext start, Enumeration elts) {
    DSMElementIterator ei = (DSMElementIterator)
        EngineServices.iteratorPool.take();

    if (ei == null)
      ei = new DSMElementIterator();

    ei.start = start;
    ei.schema = start.getDocumentModel();
    ei.elements = elts;

    return ei;
  }

  /**
   * Clears all references and returns this iterator to the pool, so it must not be used
   * afterwards.
   */
  public void reset() {
    start = null;
    schema = null;
    elements = null;
    peeked = null;

    EngineServices.iteratorPool.put(this);
  }

  /**
   * Fetches one element ahead into peeked, so the following next call returns that same element.
   */
  public boolean hasNext()
      throws DSMException {
    if (peeked == null)
      peeked = fetch();

    return peeked != null;
  }

  public ElementContext next()
      throws DSMException {
    ElementContext ec = peeked != null ? peeked : fetch();
    peeked = null;

    if (ec == null) throw new NoSuchElementException();

    return ec;
  }

  private ElementContext fetch()
      throws DSMException {
    if (!elements.hasMoreElements())
      return null;

    DSMElement elt = (DSMElement) elements.nextElement();

    return ElementContext.create(schema, elt, start);
  }
}
