/*
 * Registers a FlexQuery function with no declared parameters that returns TRUE only when a Kit is
 * present and its checkErrors call returns true. A SyreNixException from that call passes through
 * unchanged, and any other exception is wrapped in one.
 */
package com.syrenix.xml.OxygenXML;

import com.syrenix.api.SyreNixException;
import com.syrenix.api.flexquery.FlexQueryBase;
import com.syrenix.api.flexquery.ParamInfo;
import com.syrenix.api.flexquery.EvalContext;
import com.syrenix.api.generator.GOMContext;
import com.syrenix.xml.XmlConstants;

/**
 * FlexQuery function <code>oxygenCheckErrors</code>: rethrows the
 * exception of a failed OxygenXML task, if there is one.
 */
final class CheckErrorsFunction extends FlexQueryBase {
  static void registerCheckErrors(com.syrenix.api.flexquery.FunctionRegistry qr) {
    qr.register("oxygenCheckErrors", (ParamInfo[]) null,
        XmlConstants.XML_FUNCTION_GROUP,
        new CheckErrorsFunction());
  }

  public Object evaluate(EvalContext qc)
      throws SyreNixException {
    // The Kit is taken from the image provider of the context's DSM type, and a null provider
    // yields FALSE without calling checkErrors.
    Kit handler = (Kit)
        ((GOMContext) qc.getContext()).getDSMType().getImageProvider();
    try {
      return handler != null
          && handler.checkErrors()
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
