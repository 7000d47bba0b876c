/*
 * Tells whether an element's DSM source accepts an attribute name. The one-argument form checks
 * the generator's current context element, and the two-argument form checks the given element.
 */
package com.syrenix.xml.functions;

import com.syrenix.api.SyreNixException;
import com.syrenix.api.flexquery.EvalContext;
import com.syrenix.api.flexquery.FlexQueryBase;
import com.syrenix.api.flexquery.FunctionRegistry;
import com.syrenix.api.flexquery.ParamInfo;
import com.syrenix.api.generator.GOMContext;
import com.syrenix.api.generator.GOMElement;
import com.syrenix.xml.DSMElementSource;
import com.syrenix.xml.XmlConstants;

/**
 * Implementation of <code>hasXMLAttribute</code> function that checks for existence of attribute by name.
 */
public final class HasXMLAttribute extends FlexQueryBase {

 /**
  * Creates new instance of the function.
  */
 public HasXMLAttribute() {
  super();
 }

 public static void register(FunctionRegistry registry) {
  registry.register(
   "hasXMLAttribute",
   new ParamInfo[][] {{QueryParams.attrNameParam},{QueryParams.elementParam, QueryParams.attrNameParam}},
   XmlConstants.XML_FUNCTION_GROUP,
   new HasXMLAttribute()
  );
 }

 public Object evaluate(EvalContext evalContext)
 throws SyreNixException {

  GOMElement element;
  String attrName;
  
  // The argument order depends on the form: with one argument it is the name, while with two the
  // element comes first and the name second.
  if (argumentCount == 1) {
   element  = ((GOMContext) evalContext.getGenContext()).getContextElement();
   attrName = (String) arguments[0].evaluate(evalContext);
  }
  else {
   element  = (GOMElement) arguments[0].evaluate(evalContext);
   attrName = (String) arguments[1].evaluate(evalContext);
  }
  // A null element yields FALSE without consulting any DSM source.
  return ((element != null) && ((DSMElementSource) element.getDSMElement()).acceptsName(attrName)) ? Boolean.TRUE : Boolean.FALSE;
 }
}
