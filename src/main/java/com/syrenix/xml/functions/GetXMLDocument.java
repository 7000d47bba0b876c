/*
 * Returns, wrapped as a generator element, the XML document that owns either the generator's
 * current context element or a given element.
 */
package com.syrenix.xml.functions;

import com.syrenix.api.SyreNixException;
import com.syrenix.api.flexquery.EvalContext;
import com.syrenix.api.flexquery.FunctionRegistry;
import com.syrenix.api.flexquery.ParamInfo;
import com.syrenix.api.generator.GOMContext;
import com.syrenix.api.generator.GOMElement;
import com.syrenix.api.generator.GeneratorFunction;
import com.syrenix.xml.DSMElementSource;
import com.syrenix.xml.XmlConstants;
import com.syrenix.xml.XmlDocumentModel;

/**
 * Implementation of <code>getXMLDocument</code> function.
 */
public final class GetXMLDocument extends GeneratorFunction {

 /**
  * Creates new instance of the function.
  */
 public GetXMLDocument() {
  super();
 }

 public static void register(FunctionRegistry registry) {
  // The null signature is the no-argument form, which evaluate detects through argumentCount == 0
  // and answers using the context element.
  registry.register(
   "getXMLDocument",
   new ParamInfo[][] {null,{ QueryParams.elementParam }},
   XmlConstants.XML_FUNCTION_GROUP,
   new GetXMLDocument()
  );
 }

 public Object evaluate(EvalContext evalContext)
 throws SyreNixException {
  
  GOMContext context = (GOMContext) evalContext.getGenContext();
  GOMElement element = (argumentCount == 0) ? context.getContextElement() : (GOMElement) arguments[0].evaluate(evalContext);
  // A null element gives a null document, which is still handed to createElement rather than
  // returned directly.
  XmlDocumentModel doc = (element != null) ? ((DSMElementSource) element.getDSMElement()).getDocument() : null;
  return context.createElement(doc);
 }
}
