/*
 * Wraps a map-based DSM element and ties it to a JavadocDsm that setContext supplies; getDSM and
 * getElementType read that context, so they only work between setContext and reset, which clears
 * it and returns the instance to customElementPool.
 */
package com.syrenix.javadoc.element;

import com.syrenix.api.dsm.DSM;
import com.syrenix.api.dsm.DSMElementType;
import com.syrenix.api.dsm.MapDSMElement;

public final class CustomElement extends MapDSMElement
{
  private JavadocDsm         context;

  void setContext(JavadocDsm context)
  {
    this.context = context;
  }

  @Override
  public void reset()
  {
    super.reset();
    this.context = null;
    JavadocDsm.customElementPool.release(this);
  }

  public DSM getDSM()
  {
    return context;
  }

  public DSMElementType getElementType()
  {
    return context.customElement;
  }
}
