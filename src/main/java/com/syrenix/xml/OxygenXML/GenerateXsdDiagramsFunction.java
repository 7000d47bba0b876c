/*
 * Combines start, runDiagrams and finish in one FlexQuery call. It evaluates four arguments,
 * starts the Kit with the options, runs diagram generation for the schema into the output
 * directory, then calls finish before returning TRUE. It returns FALSE without running anything
 * when there is no Kit or start returns false.
 */
package com.syrenix.xml.OxygenXML;

import com.syrenix.api.SyreNixException;
import com.syrenix.api.flexquery.FlexQueryBase;
import com.syrenix.api.flexquery.ParamInfo;
import com.syrenix.api.flexquery.EvalContext;
import com.syrenix.api.generator.GOMContext;
import com.syrenix.xml.XmlConstants;

import java.util.Map;
import java.util.Vector;

/**
 * FlexQuery function <code>oxygenGenerateXSDDiagrams</code>: starts the
 * OxygenXML integration with the given options, generates the diagrams
 * of the given schema and waits for the generation to finish.
 */
final class GenerateXsdDiagramsFunction extends FlexQueryBase {
  static void registerGenerateXsdDiagrams(com.syrenix.api.flexquery.FunctionRegistry qr) {
    qr.register("oxygenGenerateXSDDiagrams", new ParamInfo[] {
        new ParamInfo("xsdURI", STRING_CLASS),
        new ParamInfo("outDir", STRING_CLASS),
        new ParamInfo("components", VECTOR_CLASS),
        new ParamInfo("options", MAP_CLASS),
        },
        3, XmlConstants.XML_FUNCTION_GROUP,
        new GenerateXsdDiagramsFunction());
  }

  public Object evaluate(EvalContext qc)
      throws SyreNixException {
    GOMContext ctx = (GOMContext) qc.getContext();
    Kit handler = (Kit) ctx.getDSMType().getImageProvider();
    // All arguments are evaluated before the handler check and outside the try block, so their
    // errors occur even without a Kit and are not wrapped.
    String xsdURI = (String) this.arguments[0].evaluate(qc);
    String outDir = (String) this.arguments[1].evaluate(qc);
    Vector components = (Vector) this.arguments[2].evaluate(qc);
    Map options = (Map) this.arguments[3].evaluate(qc);
    try {
      if (handler != null && handler.start(ctx, options)) {
        handler.runDiagrams(xsdURI, outDir, components);
        // finish runs only if runDiagrams returns normally; its result is ignored and TRUE is
        // returned.
        handler.finish();
        return Boolean.TRUE;
      }
      else
        return Boolean.FALSE;
    }
    catch (SyreNixException ex) {
      throw ex;
    }
    catch (Exception ex) {
      throw new SyreNixException(ex);
    }
  }
}
