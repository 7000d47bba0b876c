/*
 * Looks up an XML document in the active XmlDocumentSet by URI, optionally narrowed by a key, and
 * returns it wrapped as a generator element.
 */
package com.syrenix.xml.functions;

import com.syrenix.api.SyreNixException;
import com.syrenix.api.flexquery.EvalContext;
import com.syrenix.api.flexquery.FunctionRegistry;
import com.syrenix.api.flexquery.ParamInfo;
import com.syrenix.api.generator.GOMContext;
import com.syrenix.api.generator.GeneratorFunction;
import com.syrenix.xml.XmlConstants;
import com.syrenix.xml.XmlDocumentModel;
import com.syrenix.xml.XmlDocumentSet;

/**
 * Implementation of <code>findXMLDocument</code> function.
 */
public final class FindXMLDocument extends GeneratorFunction {

 /**
  * Creates new instance of the function.
  */
 public FindXMLDocument() {
  super();
 }

 public static void register(FunctionRegistry registry) {
  registry.register(
   "findXMLDocument",
   new ParamInfo[][] {{QueryParams.xmlURIParam}, { QueryParams.xmlURIParam, QueryParams.keyParam }},
   XmlConstants.XML_FUNCTION_GROUP,
   new FindXMLDocument()
  );
 }

 public Object evaluate(EvalContext evalContext)
 throws SyreNixException {
  
  String xmlURI = evaluateString(evalContext, 0).trim();
  // A URI that is empty after trimming returns null at once, before the data source is touched.
  if (xmlURI.length() == 0) {
   return null;
  }
  GOMContext context = (GOMContext) evalContext.getGenContext();
  XmlDocumentSet dset = (XmlDocumentSet) context.getDataSource();
  // With a second argument the evaluated key is passed to findDocumentWithKey; otherwise only the
  // URI is used, through findDocument.
  XmlDocumentModel doc = (argumentCount > 1) ? dset.findDocumentWithKey(xmlURI, evaluateArgument(evalContext, 1)) : dset.findDocument(xmlURI);
  return context.createElement(doc);
 }
}
