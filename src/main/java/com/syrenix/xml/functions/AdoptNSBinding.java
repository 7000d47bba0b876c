/*
 * Returns Boolean.TRUE when matchesAttribute on the DSM element source behind a given element
 * reports a match for the given prefix and namespace URI, and Boolean.FALSE otherwise.
 */
package com.syrenix.xml.functions;

import com.syrenix.api.SyreNixException;
import com.syrenix.api.flexquery.EvalContext;
import com.syrenix.api.flexquery.FlexQueryBase;
import com.syrenix.api.flexquery.FunctionRegistry;
import com.syrenix.api.flexquery.ParamInfo;
import com.syrenix.api.generator.GOMElement;
import com.syrenix.xml.DSMElementSource;
import com.syrenix.xml.XmlConstants;

/**
 * Implementation of <code>adoptNSBinding</code> function that passes a binding of
 * a prefix to a namespace URI to the given element.
 */
public final class AdoptNSBinding extends FlexQueryBase {

 /**
  * Creates new instance of the function.
  */
 public AdoptNSBinding() {
  super();
 }

 public static void register(FunctionRegistry registry) {
  registry.register(
   "adoptNSBinding",
   new ParamInfo[] {QueryParams.elementParam,QueryParams.prefixParam,QueryParams.namespaceURIParam},
   XmlConstants.XML_FUNCTION_GROUP,
   new AdoptNSBinding()
  );
 }
 
 public Object evaluate(EvalContext evalContext)
 throws SyreNixException {
  GOMElement element = (GOMElement) arguments[0].evaluate(evalContext);
  // A null element, or an element without a DSM source, yields FALSE, and in those cases the
  // prefix and URI arguments are never evaluated.
  if (element != null) {
   DSMElementSource source = (DSMElementSource) element.getDSMElement();
   if (source != null) {
    // Both strings are trimmed first, so whitespace around the prefix or the URI does not change
    // the outcome.
    return source.matchesAttribute(
     ((String) arguments[1].evaluate(evalContext)).trim (),
     ((String) arguments[2].evaluate(evalContext)).trim ()
    ) ? Boolean.TRUE : Boolean.FALSE;
   }
  }
  return Boolean.FALSE;
 }
}
