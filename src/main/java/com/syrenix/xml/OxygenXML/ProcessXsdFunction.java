package com.syrenix.xml.OxygenXML;

import com.syrenix.api.SyreNixException;
import com.syrenix.api.flexquery.FlexQueryBase;
import com.syrenix.api.flexquery.ParamInfo;
import com.syrenix.api.flexquery.EvalContext;
import com.syrenix.api.generator.GOMContext;
import com.syrenix.xml.XmlConstants;

import java.util.Vector;

/**
 * FlexQuery function <code>oxygenProcessXSD</code>: runs OxygenXML
 * to generate the diagrams of the given schema.
 */
final class ProcessXsdFunction extends FlexQueryBase {
  /**
   * Registers oxygenProcessXSD(xsdURI, outDir, components).
   */
  static void registerProcessXsd(com.syrenix.api.flexquery.FunctionRegistry qr) {
    qr.register("oxygenProcessXSD", new ParamInfo[] {
        new ParamInfo("xsdURI", STRING_CLASS),
        new ParamInfo("outDir", STRING_CLASS),
        new ParamInfo("components", VECTOR_CLASS),
        },
        XmlConstants.XML_FUNCTION_GROUP,
        new ProcessXsdFunction());
  }

  /**
   * FALSE when there is no handler or the integration was not started. With several threads, TRUE
   * only means the task was launched, and its errors surface later. Other exceptions are wrapped
   * in SyreNixException.
   */
  public Object evaluate(EvalContext qc)
      throws SyreNixException {
    Kit handler = (Kit)
        ((GOMContext) qc.getContext()).getDSMType().getImageProvider();
    String xsdURI = (String) this.arguments[0].evaluate(qc);
    String outDir = (String) this.arguments[1].evaluate(qc);
    Vector components = (Vector) this.arguments[2].evaluate(qc);
    try {
      return handler != null
          && handler.runDiagrams(xsdURI, outDir, components)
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
