/*
 * Registers a one-argument FlexQuery function that passes the options map and generation context
 * to the Kit's start. It returns TRUE only when a Kit exists and start returns true. Unlike the
 * other functions here it has no try block, so exceptions from start are not wrapped.
 */
package com.syrenix.xml.OxygenXML;

import com.syrenix.api.SyreNixException;
import com.syrenix.api.flexquery.FlexQueryBase;
import com.syrenix.api.flexquery.ParamInfo;
import com.syrenix.api.flexquery.EvalContext;
import com.syrenix.api.generator.GOMContext;
import com.syrenix.xml.XmlConstants;

import java.util.Map;

/**
 * FlexQuery function <code>oxygenStart</code>: starts the OxygenXML
 * integration with the given options.
 */
final class StartFunction extends FlexQueryBase {
  static void registerStart(com.syrenix.api.flexquery.FunctionRegistry qr) {
    qr.register("oxygenStart", new ParamInfo[] {
        new ParamInfo("options", MAP_CLASS),
        },
        XmlConstants.XML_FUNCTION_GROUP,
        new StartFunction());
  }

  public Object evaluate(EvalContext qc)
      throws SyreNixException {
    GOMContext ctx = (GOMContext) qc.getContext();
    Kit handler = (Kit) ctx.getDSMType().getImageProvider();
    Map options = (Map) this.arguments[0].evaluate(qc);
    return handler != null && handler.start(ctx, options) ? Boolean.TRUE : Boolean.FALSE;
  }
}
