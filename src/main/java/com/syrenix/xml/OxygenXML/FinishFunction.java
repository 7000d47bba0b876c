/*
 * Registers a parameterless FlexQuery function that returns TRUE only when a Kit is present and
 * its finish call returns true, and FALSE otherwise. A SyreNixException from finish propagates as
 * is, and other exceptions are wrapped.
 */
package com.syrenix.xml.OxygenXML;

import com.syrenix.api.SyreNixException;
import com.syrenix.api.flexquery.FlexQueryBase;
import com.syrenix.api.flexquery.ParamInfo;
import com.syrenix.api.flexquery.EvalContext;
import com.syrenix.api.generator.GOMContext;
import com.syrenix.xml.XmlConstants;

/**
 * FlexQuery function <code>oxygenFinish</code>: waits for all running
 * OxygenXML tasks to finish.
 */
final class FinishFunction extends FlexQueryBase {
  static void registerFinish(com.syrenix.api.flexquery.FunctionRegistry qr) {
    qr.register("oxygenFinish", (ParamInfo[]) null,
        XmlConstants.XML_FUNCTION_GROUP,
        new FinishFunction());
  }

  public Object evaluate(EvalContext qc)
      throws SyreNixException {
    // A null image provider short-circuits to FALSE, so finish is never called.
    Kit handler = (Kit)
        ((GOMContext) qc.getContext()).getDSMType().getImageProvider();
    try {
      return handler != null
          && handler.finish()
          ? Boolean.TRUE : Boolean.FALSE;
    }
    catch (SyreNixException ex) {
      throw ex;
    }
    catch (Exception ex) {
      throw new SyreNixException(ex);
    }
  }
}
