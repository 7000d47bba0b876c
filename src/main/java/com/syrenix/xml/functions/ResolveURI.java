/*
 * Resolves a URI, optionally against a context URI, by calling resolveSystemId on the context
 * object of the active data source's schema.
 */
package com.syrenix.xml.functions;

import com.syrenix.api.SyreNixException;
import com.syrenix.api.flexquery.EvalContext;
import com.syrenix.api.flexquery.FlexQueryBase;
import com.syrenix.api.flexquery.FunctionRegistry;
import com.syrenix.api.flexquery.ParamInfo;
import com.syrenix.api.generator.GOMContext;
import com.syrenix.xml.XmlConstants;
import com.syrenix.xml.XmlDocumentSet;
import com.syrenix.xml.XmlDsmType;

/**
 * Implementation of <code>resolveURI</code> function. 
 */
public final class ResolveURI extends FlexQueryBase {
 
 /**
  * Creates new instance of the function.
  */
 public ResolveURI() {
  super();
 }

 public static void register(FunctionRegistry registry) {
  ParamInfo uri = new ParamInfo("uri", STRING_CLASS);
  ParamInfo baseUri = new ParamInfo("contextURI", STRING_CLASS);
  registry.register(
   "resolveURI",
   new ParamInfo[][]{ { uri }, { uri, baseUri } },
   XmlConstants.XML_FUNCTION_GROUP,
   new ResolveURI()
  );
 }

 public Object evaluate(EvalContext evalContext)
 throws SyreNixException {
  String uri = (String) arguments[0].evaluate(evalContext);
  // Without a second argument the context URI passed on is null, so resolveSystemId receives no
  // base from this function.
  String contextURI = (argumentCount > 1) ? (String) arguments[1].evaluate(evalContext) : null;
  GOMContext context = (GOMContext) evalContext.getGenContext();
  XmlDocumentSet dset = (XmlDocumentSet) context.getDataSource();
  // The schema is taken from the XmlDocumentSet, so this function works only while an XML document
  // set is the generator's data source.
  XmlDsmType schema = dset.getSchema();
  return schema.getContext().resolveSystemId(uri, contextURI);
 }
}
