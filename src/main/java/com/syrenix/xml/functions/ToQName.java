/*
 * Converts any value to a QName: a QName or null is returned unchanged, and anything else is
 * turned into a string with toString and parsed by the active XmlDocumentSet.
 */
package com.syrenix.xml.functions;

import com.syrenix.api.flexquery.EvalContext;
import com.syrenix.api.flexquery.FunctionRegistry;
import com.syrenix.api.flexquery.ParamInfo;
import com.syrenix.api.generator.GOMContext;
import com.syrenix.xml.DSMElementSource;
import com.syrenix.xml.QName;
import com.syrenix.xml.XmlConstants;
import com.syrenix.xml.XmlDocumentSet;
import com.syrenix.api.flexquery.FlexQueryBase;
import com.syrenix.api.SyreNixException;

/**
 * Implementation of <code>toQName</code> function that converts an object to QName.
 */
public final class ToQName extends FlexQueryBase {

 /**
  * Creates new instance of the function.
  */
 public ToQName() {
  super();
 }

 public static void register(FunctionRegistry registry) {
  registry.register(
   "toQName",
   new ParamInfo[]{QueryParams.objParam},
   XmlConstants.XML_FUNCTION_GROUP,
   new ToQName()
  );
 }
 
 public Object evaluate(EvalContext evalContext)
 throws SyreNixException {

  Object obj = arguments[0].evaluate(evalContext);
  if ((obj instanceof QName) || (obj == null)) {
   return obj;
  }
  String key = obj.toString();
  // Prefixes in the string are resolved against the DSM source of the generator's current context
  // element, so a context element must be present for non-QName input.
  GOMContext context = (GOMContext) evalContext.getGenContext();
  XmlDocumentSet dset = (XmlDocumentSet) context.getDataSource();
  return dset.parseQName(key, (DSMElementSource) context.getContextElement().getDSMElement());
 }
 
}
