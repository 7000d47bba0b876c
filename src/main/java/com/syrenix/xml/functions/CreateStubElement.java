/*
 * Registers StubXMLElement, which asks the active XmlDocumentSet for a new default element and
 * wraps it as a generator element through the GOMContext.
 */
package com.syrenix.xml.functions;

import com.syrenix.api.SyreNixException;
import com.syrenix.api.flexquery.EvalContext;
import com.syrenix.api.flexquery.FunctionRegistry;
import com.syrenix.api.flexquery.ParamInfo;
import com.syrenix.api.generator.GOMContext;
import com.syrenix.api.generator.GeneratorFunction;
import com.syrenix.xml.XmlConstants;
import com.syrenix.xml.XmlDocumentSet;

/**
 * Implementation of <code>StubXMLElement</code> function that creates default stub element.
 */
public final class CreateStubElement extends GeneratorFunction {

 /**
  * Creates new instance of the function.
  */
 public CreateStubElement() {
  super();
 }

 public static void register(FunctionRegistry registry) {
  // The null signature sits beside a one-element signature, but evaluate reads no argument, so a
  // passed element has no effect on the stub produced.
  registry.register(
   "StubXMLElement",
   new ParamInfo[][] {null,{ QueryParams.contextElementParam }},
   2,
   XmlConstants.XML_FUNCTION_GROUP,
   new CreateStubElement()
  );
 }

 public Object evaluate(EvalContext evalContext)
 throws SyreNixException {
  GOMContext context = (GOMContext) evalContext.getGenContext();
  XmlDocumentSet docSet = (XmlDocumentSet) context.getDataSource();
  return context.createElement(docSet.createElement());
 }
}
