/*
 * Registers a key for the document that owns an element, taking either the generator's current
 * context element or a given element. The outcome is returned as an Integer produced by
 * ArrayUtil.toInteger.
 */
package com.syrenix.xml.functions;

import com.syrenix.api.SyreNixException;
import com.syrenix.api.flexquery.EvalContext;
import com.syrenix.api.flexquery.FlexQueryBase;
import com.syrenix.api.flexquery.FunctionRegistry;
import com.syrenix.api.flexquery.ParamInfo;
import com.syrenix.api.generator.GOMContext;
import com.syrenix.api.generator.GOMElement;
import com.syrenix.util.ArrayUtil;
import com.syrenix.xml.DSMElementSource;
import com.syrenix.xml.XmlConstants;
import com.syrenix.xml.XmlDocumentModel;

/**
 * Implementation of <code>markXMLDocument</code> function.
 */
public final class MarkXMLDocument extends FlexQueryBase {

 /**
  * Creates new instance of the function.
  */
 public MarkXMLDocument() {
  super();
 }

 public static void register(FunctionRegistry registry) {
  registry.register(
   "markXMLDocument",
   new ParamInfo[][] {{QueryParams.keyParam}, { QueryParams.elementParam, QueryParams.keyParam }},
   XmlConstants.XML_FUNCTION_GROUP,
   new MarkXMLDocument()
  );
 }

 public Object evaluate(EvalContext evalContext)
 throws SyreNixException {

  GOMElement element;
  Object key;
  
  // With one argument that argument is the key; with two, the element comes first and the key
  // second.
  if (argumentCount == 1) {
   GOMContext context = (GOMContext) evalContext.getGenContext();
   element = context.getContextElement();
   key = arguments[0].evaluate(evalContext);
  }
  else {
   element = (GOMElement) arguments[0].evaluate(evalContext);
   key = arguments[1].evaluate(evalContext);
  }
  // The document is reached through the element's DSMElementSource, so a non-null element must be
  // backed by one.
  XmlDocumentModel doc = (element != null) ? ((DSMElementSource) element.getDSMElement()).getDocument() : null;
  // A null element, or a source with no document, returns ArrayUtil.NOT_FOUND and registers
  // nothing.
  if (doc == null) {
   return ArrayUtil.NOT_FOUND;
  }
  // The key is passed unconverted as an element id to the document's own index, and the hit is
  // wrapped by ArrayUtil.toInteger.
  return ArrayUtil.toInteger(doc.getModel().registerDocument(doc, key));
 }
}
