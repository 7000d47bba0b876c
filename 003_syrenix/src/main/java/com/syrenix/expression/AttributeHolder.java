/*
 * A pooled StockIterator over Attribute items. obtainFrom and obtainFor take a holder from
 * EngineServices.attributeHolderPool or create one, then begin a nested iteration from the given
 * iterator, optionally with one child attribute. advance releases the Attribute items to their
 * pool and end returns the holder itself. getValue reads the current attribute's full value using
 * the render state as context.
 */
package com.syrenix.expression;

import com.syrenix.api.dsm.DSMException;
import com.syrenix.api.generator.GOMAttribute;
import com.syrenix.api.generator.GeneratorException;

public class AttributeHolder extends StockIterator {
  private AttributeHolder() {
  }

  static AttributeHolder obtainFrom (StockIterator it) {
    AttributeHolder h = (AttributeHolder) EngineServices.attributeHolderPool.obtain ();
    if (h == null) {
      h = new AttributeHolder ();
    }
    h.beginNested (it);
    return h;
  }

  static AttributeHolder obtainFor (StockIterator iter, Attribute child) {
    AttributeHolder h = (AttributeHolder) EngineServices.attributeHolderPool.obtain ();
    if (h == null) {
      h = new AttributeHolder ();
    }
    h.beginNestedWith (iter, child);
    return h;
  }

  @Override
  void advance() {
    if (items != null) {
      for (int i = numItems; --i >= 0;) {
        ((Attribute) items[i]).release();
      }
      items = null;
    }
  }

  @Override
  void end () {
    super.end ();
    EngineServices.attributeHolderPool.release (this);
  }

  @Override
  Attribute getChildRenderer() {
    return (Attribute) currentItem;
  }

  @Override
  public GOMAttribute getAttr() {
    return (GOMAttribute) currentItem;
  }

  @Override
  public Object getValue() throws GeneratorException {
    try {
      return ((Attribute) currentItem).getFullValue(renderState);
    } catch (DSMException e) {
      // The DSMException is wrapped, so callers only see GeneratorException.
      throw new GeneratorException(e);
    }
  }
}
