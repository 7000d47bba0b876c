/*
 * Maps a prefix to its namespace URI through the XML DSM type held by the evaluation context's
 * type registry.
 */
package com.syrenix.xml.functions;

import com.syrenix.api.SyreNixException;
import com.syrenix.api.flexquery.EvalContext;
import com.syrenix.api.flexquery.FlexQueryBase;
import com.syrenix.api.flexquery.FlexQueryException;
import com.syrenix.api.flexquery.FunctionRegistry;
import com.syrenix.api.flexquery.ParamInfo;
import com.syrenix.data.TypeRegistry;
import com.syrenix.xml.XmlConstants;
import com.syrenix.xml.XmlDsmType;

/**
 * Implementation of <code>getNamespaceURI</code> function that obtains namespace URI of prefix.
 */
public final class GetNamespaceURI extends FlexQueryBase {

 /**
  * Creates new instance of the function.
  */
 public GetNamespaceURI() {
  super();
 }
 
 public static void register(FunctionRegistry registry) {
  registry.register(
   "getNamespaceURI",
   new ParamInfo[]{QueryParams.prefixParam},
   XmlConstants.XML_FUNCTION_GROUP,
   new GetNamespaceURI()
  );
 }

 public boolean isConstant(EvalContext evalContext)
 throws FlexQueryException {
  // Reports constant only when the prefix argument is constant and a type registry exists, because
  // evaluate depends on nothing else. BelongsToNS.simplify shows the same pattern of evaluating
  // constant arguments early.
  return arguments[0].isConstant(evalContext) && (evalContext.getTypeRegistry() != null);
 }
 public Object evaluate(EvalContext evalContext)
 throws SyreNixException {
  String prefix = (String) arguments[0].evaluate(evalContext);
  TypeRegistry typeRegistry = (TypeRegistry) evalContext.getTypeRegistry();
  // evaluate needs a type registry, and the registry's DSM type must be an XmlDsmType.
  XmlDsmType dsmType = (XmlDsmType) typeRegistry.getDsmType();
  return dsmType.getNamespaceUri(prefix);
 }
}
